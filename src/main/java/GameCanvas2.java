import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends GameCanvas {
    public static boolean initialised = true;
    public static boolean sound = true;
    public static boolean paused = false;
    public static int lastMenuItem = 0;
    public static long[] frameTimers = new long[5];
    public static boolean dirty = false;

    public static MidiPlayer resourceCache = new MidiPlayer();
    public static int selectedIndex = -1;
    public static int lastTickKey = -1;
    public static GameCanvas2 instance;
    public Graphics graphics;

    public DeviceImage background = new DeviceImage();
    public Graphics baseGraphics;

    public static int language = 0;
    public byte[] flags = new byte[34];

    public int keyLeft = 0;
    public int keyRight = 0;
    public int keyUp = 0;
    public int keyDown = 0;
    public int keyFire = 0;
    public int deathTimer = 0;
    public int keyNum1 = 0;
    public int keyBack = 0;
    public int keyBack2 = 0;
    public int fuel = 0;
    public int comboCount = 0;
    public int energy = 0;
    public int key2Pressed = 0;
    public int distance = 0;
    public int key0Pressed = 0;
    public boolean canJump = true;
    public int keyHoldFrames = 0;

    public static int currentScreen = 0;
    public boolean timerStarted = false;

    private Timer timer;
    private TickTask animation;
    public int nextScreen = 34;
    public int initPending = 1;
    public int cursorTimer;
    public int mode = 1;
    public int fadeTimer = 0;
    public Alert alert = null;
    public RecordStore recordStore = null;
    public byte[] saveData = new byte[220];
    private Random random;
    public int blink = 0;

    private DeviceImage bgImage = null;
    private DeviceImage fontLarge = null;
    private DeviceImage fontDefault = new DeviceImage(196618);
    private DeviceImage fontMenu = null;
    private DeviceImage barImage = null;
    private DeviceImage fontTitle = null;
    public int loopIndex;
    public int dataPos;
    private DeviceImage hudSprite;
    private DeviceImage[] levelTiles = new DeviceImage[6];
    private DeviceImage[] iconSprites = new DeviceImage[28];
    private DeviceImage[] row1Sprites = new DeviceImage[6];
    private DeviceImage[] row2Sprites = new DeviceImage[6];
    private DeviceImage[] row3Sprites = new DeviceImage[6];

    private DeviceImage activeSprite1;
    private DeviceImage activeSprite2;
    private DeviceImage activeSprite3;
    private DeviceImage activeSprite4;
    private DeviceImage activeSprite5;
    private DeviceImage activeSprite6;
    private DeviceImage activeTile;
    private DeviceImage ringSprite;
    private int drawX2;
    private int drawY;
    private int baseY;
    private int canvasHeight;
    public int frame;
    private DeviceImage arrowImage;
    private DeviceImage tempImage;
    public byte[] entityX = new byte[354];
    public int[] entityY = new int[354];
    public byte[] entityType = new byte[355];
    public byte[] entityParam = new byte[354];
    public int[] entityVelX = new int[354];
    public int[] entityState = new int[354];

    public int levelId;
    public int cursorY;
    public int frameCounter;
    public int[] buttonStates = new int[]{0, 0, 0, 0, 0, 0};
    public int keyPressed;

    public byte savedChoice = 0;
    public int lastCommand;
    public int minutes;
    public int seconds;
    public int lastKey;

    public short[] levelWidths = new short[21];
    public short[] levelOffsets = new short[21];
    public DataInputStream dataStream;
    public byte[] levelData;

    public boolean firstFrame = true;

    private DeviceImage brandLayer = new DeviceImage();
    private int brandIndex = 0;
    private long lastLoadTime = System.currentTimeMillis();
    private boolean loadingBrand = true;
    private boolean hasSaveGame = false;
    private DeviceImage fontExtra;
    public boolean flagPending = false;

    public int leftChoice;
    public int menuY;
    public int hoverIndex;
    public int lineSpacing;
    public int cursorX;
    public int request;

    public int fadeLevel = 0;
    public Graphics graphics2;
    public int pressed = 0;
    public int hideRings;

    public int freezeTimer = 0;

    public int cursorX2 = 0;
    public int animStep = 0;
    public boolean ignoreLeft = false;
    public boolean ignoreRight = false;
    public boolean flagK = false;
    public boolean canTrigger = false;
    public int shakeTimer = 0;
    public int gridWidth;
    public int gridHeight;
    public int cellSize;
    public int boxWidth;
    public int boxHeight;
    public int boxX;
    public int alt;
    public int playerState;
    public int delayTimer = 0;
    public int jumpTimer;
    public int idleCount;
    public int deadFlag;
    public int letterCount;
    public int cameraTop;
    public int bonusCount;
    public int aboutTicks;
    public int coinCount;
    public int bonus;
    public int fadeTicks;
    public int coinGoal;
    public int messageTimer;
    public String captionText;
    public int alpha;
    public int barLength;
    public int levelIndex = 0;
    public int frameSkip = 0;
    public int levelRow = 0;

    public int lapTime;
    public int checkpointX;
    public int checkpointY;
    public int checkpointA;
    public int bestTime;
    public int checkpointC;
    public int aimLocked;
    public int bossHealth;
    public int invulnTimer;
    public int bonusTimer;
    public int attackTimer;
    public int attackIndex;
    public int armDx;
    public int armDy;
    public int armDx2;
    public int armDy2;
    public int angle;
    public int angleStep;
    public int radius;
    public int damageSum;
    public int damageStep;

    public int projX;
    public int projY;
    public boolean needRedraw = true;
    /**
     * Sine at 22.5-degree steps scaled by 256, e.g. 256 * sin 45 = 181. The last four entries
     * repeat the first four, so index + 4 reads the cosine without wrapping for indices up to 15.
     */
    public int[] sinTable = new int[]{0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 0, 98, 181, 237};
    public int soundId = 0;

    public static int spareCount = 0;

    public byte[] cellTypes = new byte[]{2, 3, 3, 3, 3, 1, 1, 3, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2};
    public int endState;
    public int endCountdown;
    private DeviceImage cachedImage;
    public byte[] levelTable;
    private static final byte[] stageTableZero = new byte[]{0, 0, 0, 0, 1, 1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0, 1, 1, 5, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 6, 0, 5, 1, 7, 0, 0, 0, 0, 0, 1, 1, 5, 0, 6, 0, 0, 0, 7, 5, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0};
    private static final byte[] stageTableOne = new byte[]{0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4, 2, 3, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 7, 1, 0, 5, 1, 0, 0, 6, 4, 2, 7, 0, 1, 0, 0, 1, 0, 0, 3, 0, 7, 0, 0, 7, 1, 4, 1, 0, 0, 0, 0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4};
    private static final byte[] stageTableTwo = new byte[]{0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0, 3, 6, 6, 0, 2, 7, 7, 0, 1, 2, 1, 0, 0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0};
    private static final byte[] stageTableThree = new byte[]{0, 0, 6, 0, 1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0, 3, 1, 5, 0, 0, 6, 0, 0, 1, 1, 7, 0, 6, 0, 2, 0, 1, 7, 3, 0, 0, 0, 4, 0, 1, 1, 5, 0, 0, 2, 6, 0, 7, 3, 1, 0, 0, 0, 6, 0, 1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0};
    private static final byte[] stageTableFour = new byte[]{0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0, 5, 7, 6, 0, 0, 2, 7, 0, 1, 3, 2, 0, 0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0};
    private static final byte[] stageTableFive = new byte[]{1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7, 6, 5, 2, 5, 5, 7, 3, 5, 1, 4, 5, 1, 1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7};
    public int[] enemyMinRow = new int[]{0, 0, 0, 0, 0, 0};
    public int[] enemyMaxRow = new int[]{26, 21, 24, 26, 21, 24};
    public int[] enemyHalfWidth = new int[]{7, 9, 11, 7, 8, 7};

    public int[] spawnData = new int[]{0, 0, 10, 0, 0, 0, 4, 38, 2, 0, -4, 0, 20, 3, 0, 0, 0, 50, 4, 1, 4, 0, 40, 5, 0, 0, 0, 50, 6, 1,
            -4, 0, 20, 7, 0, 0, 0, 50, 2, 1, 0, 4, 50, 9, 2, -4, 0, 20, 10, 2, 4, 0, 40, 11, 2, -4, 0, 40, 10, 2, -2, 4,
            40, 13, 3, 2, 0, 80, 14, 3, -8, 6, 20, 15, 3, 2, 0, 80, 16, 3, -8, -6, 10, 17, 3, 0, 0, 160, 18, 4, -8, -6,
            10, 13, 3, 0, 4, 38, 20, 0, 4, 0, 20, 21, 0, 0, 0, 50, 22, 5, -4, 0, 40, 23, 0, 0, 0, 50, 24, 5, 4, 0, 20,
            25, 0, 0, 0, 50, 26, 5, -4, 0, 20, 27, 0, 0, 8, 16, 28, 0, 0, -4, 32, 29, 0, 16, 0, 10, 30, 0, 0, 8, 16, 31,
            0, 0, -4, 32, 32, 0, -16, 0, 10, 33, 0, 16, 0, 5, 34, 0, 0, 8, 16, 35, 0, 0, -4, 32, 36, 0, 4, 0, 20, 37, 0,
            0, 0, 50, 38, 5, -4, 0, 40, 39, 0, 4, 0, 20, 40, 0, 0, 0, 50, 41, 5, -4, 0, 20, 42, 0, 0, 0, 50, 43, 5, 4,
            0, 40, 44, 0, 0, 8, 16, 45, 0, 0, -4, 32, 46, 0, -16, 0, 10, 47, 0, 0, 8, 16, 48, 0, 0, -4, 32, 49, 0, 16,
            0, 10, 50, 0, -16, 0, 5, 51, 0, 0, 8, 16, 52, 0, 0, -4, 32, 53, 0, -4, 0, 20, 54, 0, 0, 0, 50, 55, 5, 4, 0,
            40, 56, 0, -4, 0, 20, 57, 0, 0, 0, 50, 58, 5, -4, 0, 20, 59, 0, 4, 0, 40, 60, 0, 0, 0, 50, 61, 5, -4, 0, 20,
            62, 0, 0, 8, 16, 63, 0, 0, -4, 32, 64, 0, 16, 0, 5, 65, 0, -16, 0, 10, 66, 0, 0, 8, 16, 67, 0, 0, -4, 32,
            68, 0, 16, 0, 10, 69, 0, 0, 8, 16, 70, 0, 0, -4, 32, 21, 0, 0, 4, 45, 72, 6, -2, 0, 40, 73, 6, 2, 0, 80, 74,
            6, -2, 0, 80, 75, 6, 0, 2, 40, 76, 6, 2, 0, 80, 77, 6, 0, -2, 40, 78, 6, -2, 0, 80, 73, 6, 0, 4, 50, 80, 7,
            2, 0, 40, 81, 7, 0, 0, 50, 82, 7, -8, 4, 20, 83, 7, 0, -2, 40, 84, 7, 0, 0, 50, 85, 7, 8, 4, 20, 86, 7, 0,
            -2, 40, 87, 7, 0, 0, 50, 88, 7, -4, -2, 20, 89, 7, 0, 0, 50, 90, 7, -4, 2, 20, 91, 7, 0, 0, 50, 92, 7, 4,
            -2, 20, 93, 7, 0, 0, 50, 94, 7, 4, 2, 20, 81, 7};

    public int[] attackTypes = new int[]{1, 12, 8, 19, 71, 79, 79};

    public int demoMode = 2;
    public String appVersion = ((MIDlet) Shell.instance).getAppProperty("MIDlet-Version");
    public String langCode = "1";
    public String upSell = ((MIDlet) Shell.instance).getAppProperty("ms-upSell");
    public String upSellUrl = ((MIDlet) Shell.instance).getAppProperty("ms-upSellUrl");
    public String skipPos = ((MIDlet) Shell.instance).getAppProperty("ms-skPos");
    public String demoMode2 = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");
    public static String buyUrl = ((MIDlet) Shell.instance).getAppProperty("ms-demoUrl");
    public static String audioFlag = ((MIDlet) Shell.instance).getAppProperty("ms-vodaDemo");
    public static String vfLink = ((MIDlet) Shell.instance).getAppProperty( "VF_LINK" );

    static {
        // A VF_LINK property replaces the demo URL and switches the operator demo flag on.
        if (vfLink != null) {
            audioFlag = "1";
            buyUrl = vfLink;
        } else {
            audioFlag = ((MIDlet) Shell.instance).getAppProperty("ms-vodaDemo");
        }
    }

    public int hasMusic = 1;
    public int upsellOption = 0;
    public int demoOption = 0;
    /**
     * Set to 1 from the ms-skPos property in the constructor; nonzero swaps the roles of the two
     * soft keys.
     */
    public int soundOn = 0;
    public int[] frameIndices;
    public int levelGroup = 1;
    public byte[] iconTypes = new byte[]{0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 3, 3, 3, 1, 4};
    public int baseOffX = 0;
    public int baseOffY = 0;
    public int drawOffX = 0;
    public int blocked = 0;
    public int[] iconIndexMap = new int[]{21, 9, 11, 10, 12, 14, 13, 7, 191, 193, 192};
    public static boolean needsRepaint = false;
    public static Image backBuffer = null;
    public static Graphics backGraphics = null;

    public int drawX;
    public static String[] messages;

    public int[] dummy = new int[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 5, 2, 4, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5, 8, 4, 4, 4, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 5, 4, 3, 3, 4, 5, 5, 3, 3, 4, 6, 5, 6, 2, 1, 5, 1, 2, 2, 2, 1};
    public int[] glyphWidths = new int[55];
    public String[] textLines = new String[100];
    public int lineTotal;
    public int charsDrawn;
    public int charLimit;
    public int lastLine;
    public int pressTimer = 0;
    public int labelX;
    public int listHeight;
    public int remainderHeight = 0;
    public int panelY;
    public int panelHeight;
    public int clearTicks;
    public int deadTimer;
    public int pendingIconX;
    public int secondIconX;
    public int pendingIconY;
    public int pendingIconKind;
    public int secondIconY;
    public int secondIconKind;
    public int scaledScroll;
    public int bandY;
    public int bandOffset;
    public int bandIndex;

    public int tileX;
    public int spriteType;
    public int bubbleAlpha;
    public int hillIndex;
    public int hitIndex;
    public int yOffset;
    public int iconType;
    public int extraIconType;
    public int iconAdjust;

    public int doneCount;
    public int barLen;
    public int barX;
    public int barY;
    public int barMaxLen;
    public boolean penaltyPending = false;
    public int demoLevel = 0;
    public int textPos;
    public int lastChar;

    public char[] charBuffer;

    public int startY;
    public int textLength;
    public int coinsHeld;
    public int coinsBonus;
    public int hintTimer;
    public int backScreen;
    public String wordBuffer = "";
    public int wrapParts = 0;
  public int columnIndex;
  public int menuScrollB;
    public int savedLanguage;
    public int allClear = 0;

    public int maxLevelRow = 0;
    public int hasBonus;
    public int focusedKey = -1;
    public int bonusTime;
    public int extraCount;

    public int entityTypeCur;
    public int attackPhase;
    public int deltaX;
    public int deltaY;
    public int spare;
    public int ref;

    public int offset;
    public int shotDamage;
    public int newEntityIndex;
    public int lastTileX;
    public int scrollWraps;

    public int spriteCount;

    public int charCode;
    public int mappedChar;
  public String charString;
  public int cellIndex;
  public int cellType;

    // With swapped soft keys this key runs the current request, otherwise it acts as fire.
    public final void onLeftSoftKey(int active) {
        if (soundOn != 0) {
            if (request == 2) {
                keyBack2 = 1;
            }
            if (request == 4) {
                nextScreen = 13;
            }
            if (request == 5) {
                // Same skip of zero entries as onRightSoftKey, with the same need for a later
                // nonzero entry.
                while (frameIndices[levelGroup * 5 + 4] == 0) {
                    levelGroup++;
                }
                keyFire = 1;
                lastLine = 0;
                charLimit = 0;
            }
            if (request == 6) {
                nextScreen = 1;
            }
            if (request == 7) {
                deathTimer = 1;
            }
            // Returns so the screen-2 jump is final. Unlike the other branch, this one ignores the
            // active flag.
            if (request == 10 || currentScreen == 12) {
                nextScreen = 2;
                return;
            }
        } else if (active != 0) {
            keyFire = 1;
        }
    }

    public final void onRightSoftKey(int command) {
        if (soundOn != 0) {
            // With swapped soft keys this key only fires when cursorX is nonzero; otherwise it
            // does nothing.
            if (cursorX != 0) {
                keyFire = 1;
                return;
            }
        } else {
            if (command == 2) {
                keyBack2 = 1;
            }
            if (command == 4) {
                nextScreen = 13;
            }
            if (command == 5) {
                // Skips groups whose fifth entry is 0. This assumes a nonzero entry exists at or
                // after levelGroup, or the index runs past frameIndices.
                while (frameIndices[levelGroup * 5 + 4] == 0) {
                    levelGroup++;
                }
                // Set before the marker checks, so the screen reads 23 even when no marker below
                // matches and nextScreen keeps its value.
                currentScreen = 23;
                int base = levelGroup * 5;
                // Negative fifth entries are screen markers: -1 goes to 2, -2 to 9, -3 to 5, and
                // -6 to 20 with the group reset to 0.
                if (frameIndices[base + 4] == -1) {
                    nextScreen = 2;
                }
                if (frameIndices[base + 4] == -2) {
                    nextScreen = 9;
                }
                if (frameIndices[base + 4] == -3) {
                    nextScreen = 5;
                }
                if (frameIndices[base + 4] == -6) {
                    levelGroup = 0;
                    nextScreen = 20;
                }
            }
            if (command == 6) {
                nextScreen = 1;
            }
            if (command == 7) {
                deathTimer = 1;
            }
            // The currentScreen test applies whatever the command is, so on screen 12 this key
            // always leads to screen 2.
            if (command == 10 || currentScreen == 12) {
                nextScreen = 2;
            }
        }
    }

    /**
     * Clears the per-press key latches. keyHoldFrames and key0Pressed are not touched.
     */
    public final void resetKeys() {
        keyNum1 = 0;
        keyBack = 0;
        keyLeft = 0;
        keyUp = 0;
        keyFire = 0;
        keyDown = 0;
        keyRight = 0;
        keyBack2 = 0;
        fuel = 0;
        comboCount = 0;
        energy = 0;
        key2Pressed = 0;
        distance = 0;
    }

    /**
     * Screens 10 and 11 redraw the centred splash, 19 redraws the menu font, and 0, 34 and 17 are
     * left alone. Screen 7 only waits and replays sound 2. Any other screen is saved and replaced
     * by pause screen 7.
     */
    public final void pause() {
        sound = true;
        cursorX2 = 0;
        animStep = 0;
        mode = 0;
        if (currentScreen != 10 && currentScreen != 11) {
            if (currentScreen == 19) {
                fontMenu = new DeviceImage(196615);
                if (fontMenu != null) {
                    clearScreen(255, 255, 255);
                    fontMenu.draw(graphics2, baseY >> 1, canvasHeight >> 1, 3);
                }
                return;
            }
            if (currentScreen != 0 && currentScreen != 34 && currentScreen != 17) {
                if (currentScreen != 7) {
                    if (currentScreen == 9) {
                        keyFire = 0;
                        cursorTimer = 5;
                        // Levels form rows of three. For example, frameSkip 2 and levelRow 4 give
                        // levelIndex 14, row 4 (gridWidth) and column 2 (gridHeight).
                        levelIndex = frameSkip + levelRow * 3;
                        gridWidth = levelIndex / 3;
                        gridHeight = levelIndex - gridWidth * 3;
                        cellSize = gridWidth;
                        // cellSize follows the row but is capped at 5.
                        if (cellSize > 5) {
                            cellSize = 5;
                        }
                        nextScreen = 9;
                        setupLevelGrid();
                    }
                    if (currentScreen == 5) {
                        menuY = 5;
                    }
                    // Remember where to return once the pause screen is left.
                    leftChoice = currentScreen;
                    menuY = nextScreen;
                    // Screens 2, 4, 5, 21, 8, 16 and 12 resume through screen 15 and screen 1
                    // through 13. Any other screen resumes to the nextScreen it had.
                    if (leftChoice != 2 && leftChoice != 4 && leftChoice != 5 && leftChoice != 21 && leftChoice != 8
                            && leftChoice != 16 && leftChoice != 12) {
                        if (leftChoice == 1) {
                            menuY = 13;
                        }
                    } else {
                        menuY = 15;
                    }
                    // cursorX and request are kept so the interrupted screen can restore its
                    // cursor and pending request.
                    hoverIndex = cursorX;
                    lineSpacing = request;
                    nextScreen = 7;
                    currentScreen = 7;
                    // Blocks the calling thread for one second before the sound and key reset.
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ignored) {}
                    if (currentScreen != 34 && currentScreen != 10 && currentScreen != 11 && currentScreen != 19) {
                        playSound(2, 0, 0);
                        soundId = -1;
                    }
                    initPending = 1;
                    // Clears latched keys so a press made before the pause does not act on the
                    // pause screen.
                    resetKeys();
                    System.currentTimeMillis();
                    return;
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception ignored) {}
                soundId = -1;
                playSound(2, 0, 0);
                return;
            }
            return;
        }
        fontDefault = new DeviceImage(196618);
        if (fontDefault != null) {
            clearScreen(255, 255, 255);
            fontDefault.draw(graphics2, baseY >> 1, canvasHeight >> 1, 3);
        }
    }

    public GameCanvas2() {
        // Missing JAD properties come back as null from getAppProperty, so each gets a default
        // before any equals call. appVersion, upSellUrl and buyUrl are left as read and may stay
        // null.
        if (langCode == null) {
            langCode = "1";
        }
        if (upSell == null) {
            upSell = "0";
        }
        if (skipPos == null) {
            skipPos = "0";
        }
        if (demoMode2 == null) {
            demoMode2 = "0";
        }
        if (audioFlag == null) {
            audioFlag = "0";
        }
        instance = this;
        // baseY holds the canvas width; the pause and background code halve or size against it.
        baseY = getWidth();
        canvasHeight = getHeight();
        getKeyCode(8);
        getKeyCode(1);
        getKeyCode(6);
        getKeyCode(2);
        getKeyCode(5);
        arrowImage = new DeviceImage("/font.png");
        // Running x offsets of each glyph in the font strip.
        int glyphX = 0;
        for (int index = 0; index < 55; index++) {
            glyphWidths[index] = glyphX;
            glyphX += dummy[index + 10];
        }
        try {
            // If brand0.png fails to load, hasSaveGame turns true and startup with a set language
            // goes to screen 10 instead of 29.
            brandLayer.load("/brand" + brandIndex + ".png");
        } catch (Exception ignored) {
            hasSaveGame = true;
        }
        random = new Random();
        // Defaults are written before openStore and loadSettings, which may replace them;
        // fadeTimer is copied from saveData[1] afterwards.
        saveData[0] = 0;
        saveData[1] = 1;
        saveData[3] = 0;
        saveData[4] = 1;
        saveData[5] = 0;
        openStore(1);
        loadSettings();
        initAudio();
        // Must come before initSoftKeys so the soft keys are set up with the swap already known.
        if (skipPos.equals("1")) {
            soundOn = 1;
        }
        initSoftKeys();
        loadFonts();
        fadeTimer = saveData[1];
        // With a language already chosen, the start screen is picked here. Otherwise nextScreen
        // keeps its initial 34 and lang.dat is read only when langCode is not "1".
        if (language != 0) {
            setLanguage(language);
            if (!hasSaveGame) {
                nextScreen = 29;
                return;
            }
            nextScreen = 10;
            return;
        }
        if (langCode.equals("1")) {
            return;
        }
        loadLanguageFile("lang.dat");
    }

    /**
     * Sized to the width and height taken in the constructor; baseGraphics is only valid after
     * this call.
     */
    public final void createBackground() {
        background.create(baseY, canvasHeight);
        baseGraphics = background.getGraphics();
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn until a back buffer graphics exists. 20 is Graphics.TOP |
        // Graphics.LEFT, so the buffer lands at the top-left corner.
        if (backGraphics != null) {
            graphics.drawImage(backBuffer, 0, 0, 20);
        }
    }

}
