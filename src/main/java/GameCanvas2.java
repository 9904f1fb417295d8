/*
 * Drives a MIDP game as a screen state machine: paint2 runs each frame, loading images when
 * nextScreen differs from currentScreen, then calling the update method and the draw method for
 * currentScreen, which draw into the off-screen image. paint2 then copies that image to the back
 * buffer that paint shows. Key callbacks mostly set flag fields that update methods read and
 * clear. Play uses up to 354 entities in parallel arrays, filled from map.bin by resetLevel and
 * moved by updateGameplay and updateEntities. Progress, records and settings live in the 220-byte
 * saveData, kept as record 1 of a record store, and text comes from string files.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas2 extends GameCanvas {
    /**
     * Set until the first main-menu frame, which clears it and calls Shell.markActive once.
     */
    public static boolean initialised = true;
    /**
     * Master switch for handleEvent(int, int, int): while it is false, no sound call is made
     * there. enterScreen sets it back to true.
     */
    public static boolean sound = true;
    /**
     * Read by updateGameplay when it picks the music id: when true, the music is requested even
     * while the boss fight runs (bonusTimer not -1).
     */
    public static boolean paused = false;
    /**
     * Holds the levelIndex just finished; updateResults compares it with 20 to decide whether the
     * bonus row has just been completed.
     */
    public static int lastMenuItem = 0;
    /**
     * Only slot 0 is written: each loading screen stores its initPending stage there, offset by 0,
     * 10 or 20 to tell loadFonts, loadMapResources and loadSpriteSheets apart.
     */
    public static long[] frameTimers = new long[5];
    /**
     * Set by startVictory and cleared when the level grid or the level intro is set up; while it
     * is true, updateGameplay requests sound 101 instead of the zone music.
     */
    public static boolean dirty = false;

    public static MidiPlayer resourceCache = new MidiPlayer();
    /**
     * selectedIndex counts how many times drawScene saw the clock value change; lastTickKey holds
     * the last seen seconds + 60 * minutes. updateHighScoreEntry resets both to -1.
     */
    public static int selectedIndex = -1;
    public static int lastTickKey = -1;
    /**
     * Set by the constructor; repaintNow reaches the canvas through it.
     */
    public static GameCanvas2 instance;
    /**
     * Graphics of the back buffer, set by paint2 each frame; only the final copy of background
     * goes through it.
     */
    public Graphics graphics;

    /**
     * Off-screen image that every screen draws into through graphics2; createBackground gives it
     * its pixels.
     */
    public DeviceImage background = new DeviceImage();
    /**
     * Set only by createBackground. paint2 copies it into graphics2, so createBackground must have
     * run before paint2 draws anything.
     */
    public Graphics baseGraphics;

    /**
     * 0 means no language chosen yet; 1 and 2 select pt.dat and es.dat in loadDataFile. The value
     * is stored in saveData[3].
     */
    public static int language = 0;
    /**
     * Cursor row per menu, indexed by the id passed to handleOptionMenu: for example 2 is the main
     * menu, 3 the language list, 13 the pause menu and 15 the options menu.
     */
    public byte[] flags = new byte[34];

    /**
     * Each key flag is 1 while its key is held and 0 after release, set by handleEvent(int, int);
     * update methods also clear them to use a press only once.
     */
    public int keyUp = 0;
    public int keyDown = 0;
    public int keyLeft = 0;
    public int keyRight = 0;
    public int keyFire = 0;
    /**
     * Set to 1 by exit command 7, by the exit confirmation and by the back key on the demo start
     * screen.
     */
    public int deathTimer = 0;
    public int keySoftLeft = 0;
    public int keySoftRight = 0;
    public int keyBack = 0;
    public int keyStar = 0;
    public int keyPound = 0;
    public int keyNum1 = 0;
    public int keyNum2 = 0;
    public int keyNum3 = 0;
    /**
     * Shared by keys 7, 9 and 0; resetKeys leaves it alone.
     */
    public int key0Pressed = 0;
    /**
     * Cleared by a jump started with '1' or '3' and set again when either key is released, so
     * holding the key gives one jump.
     */
    public boolean canJump = true;
    /**
     * Zero after each key release. While it is 0 a cursor move waits 5 frames; once it is 1 (after
     * the first move on the records and level grid screens, or after fire in handleOptionMenu),
     * held keys step every frame until release.
     */
    public int keyHoldFrames = 0;

    /**
     * Id of the screen being run; paint2 switches to nextScreen whenever the two differ.
     */
    public static int currentScreen = 0;
    /**
     * updateLevelIntro and updateLevelLost act once when it is true and reset it to false; both
     * set it false just before scheduling the 2-second TickTask.
     */
    public boolean timerFired = false;

    private Timer timer;
    private TickTask animation;
    /**
     * Screen to show next; 34, the first language list, is the start unless the constructor picks
     * another.
     */
    public int nextScreen = 34;
    /**
     * 1 means the current screen has not run its setup yet; paint2 sets it on each screen change.
     * Loading screens and updateLevelIntro reuse it as a stage counter.
     */
    public int initPending = 1;
    /**
     * Frames left before menus accept input again; loading screens use it as a progress value
     * counted down by 24 per frame.
     */
    public int cursorTimer;
    /**
     * 0 is silent; 1 and 2 select which sound categories play (see cellTypes). It is saved in
     * saveData[0].
     */
    public int soundMode = 1;
    /**
     * 0 or 1, toggled in the options and pause menus and saved in saveData[1].
     */
    public int vibration = 0;
    public Alert alert = null;
    public RecordStore recordStore = null;
    /**
     * Persistent state: [0] soundMode, [1] vibration, [3] language, [5] set after finishing level
     * 17, [10..30] one state per level (0 locked, 1 open, 2 cleared), and from [31] three scores
     * per level in three bytes each, so 31 + 21 * 9 fills exactly 220.
     */
    public byte[] saveData = new byte[220];
    private Random random;
    public int blink = 0;

    private DeviceImage bgImage = null;
    private DeviceImage fontLarge = null;
    /**
     * Loaded at construction because loading screen 10 draws it from its first frame.
     */
    private DeviceImage fontDefault = new DeviceImage(196618);
    private DeviceImage fontMenu = null;
    private DeviceImage barImage = null;
    private DeviceImage fontTitle = null;
    public int loopIndex;
    public int dataPos;
    private DeviceImage hudSprite;
    /**
     * Six zone sheets, loaded once in loadSpriteSheets stage 2 and chosen by zone when a play
     * screen starts.
     */
    private DeviceImage[] levelTiles = new DeviceImage[6];
    /**
     * Story images indexed by storyTable value; each is loaded the first time a story screen needs
     * it and then kept.
     */
    private DeviceImage[] iconSprites = new DeviceImage[28];
    /**
     * Per-zone background sheets: the first row is drawn full-screen, the second as 64-pixel tile
     * bands and the third as an extra layer; paint2 loads them on demand.
     */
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
    private int canvasWidth;
    private int canvasHeight;
    public int frame;
    private DeviceImage arrowImage;
    private DeviceImage tempImage;
    /**
     * Entity slots in parallel arrays. entityX is a byte on the 0..127 logical width and
     * entityType -1 marks a free slot. entityType has one spare entry because drawSpike reads the
     * type of the following slot.
     */
    public byte[] entityX = new byte[354];
    public int[] entityY = new int[354];
    public byte[] entityType = new byte[355];
    public byte[] entityParam = new byte[354];
    /**
     * Horizontal offset added when drawing, or the sweep position for moving kinds; entityState is
     * a per-kind timer or phase, and for flying coins a vertical speed.
     */
    public int[] entityVelX = new int[354];
    public int[] entityState = new int[354];

    /**
     * Level whose map data loadLevelObjects reads; updateLevelIntro copies levelIndex into it.
     */
    public int levelId;
    /**
     * Running y for the text layout helpers: drawCenteredLine, drawLabel and drawLine add 24 after
     * each line, and advanceLine adds 6.
     */
    public int cursorY;
    /**
     * Current x while drawLetters lays out a line, and a plain counter in resetLevel.
     */
    public int frameCounter;
    /**
     * Toggles: [0] adds the extra main-menu row that opens screen 18, [1] stops the clock and
     * loads only 35 objects with 50 coins, [2] is the unlock preset in use, [4] lets '#' win the
     * level, [5] makes contact harmless and blinks the retries icon.
     */
    public int[] buttonStates = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Result of handleOptionMenu or handleConfirm for this frame: -1 nothing, -2 cursor moved,
     * otherwise the row chosen.
     */
    public int menuChoice;

    /**
     * Main-menu row chosen last; updateMainMenu puts the cursor back on it.
     */
    public byte savedChoice = 0;
    /**
     * Clock sub-tick: updateGameplay adds 2 per frame and advances seconds when it passes 40, so
     * one second lasts 21 frames.
     */
    public int lastCommand;
    public int minutes;
    public int seconds;
    /**
     * Sum of all levelWidths, set in loadFonts stage 4 and used to size levelData.
     */
    public int levelDataLength;

    /**
     * levelWidths holds each level's byte count in map.bin (two bytes per object), and
     * levelOffsets holds where each level starts.
     */
    public short[] levelWidths = new short[21];
    public short[] levelOffsets = new short[21];
    public DataInputStream dataStream;
    public byte[] levelData;

    /**
     * paint2 clears it at the end of every frame; updateLevelIntro sets it when it schedules the
     * start timer.
     */
    public boolean firstFrame = true;

    private DeviceImage brandLayer = new DeviceImage();
    /**
     * Index of the next splash image /brand<n>.png to load; lastLoadTime paces the loads 2 seconds
     * apart.
     */
    private int brandIndex = 0;
    private long lastLoadTime = System.currentTimeMillis();
    private boolean loadingBrand = true;
    /**
     * True when /brand0.png could not be loaded at construction; the screens that would open
     * splash screen 29 then go straight to loading screen 10.
     */
    private boolean hasSaveGame = false;
    private DeviceImage fontExtra;
    public boolean flagPending = false;

    /**
     * Screen left when enterScreen paused into screen 7, and the screen that updateInterruption
     * goes to when play resumes.
     */
    public int savedScreen;
    public int resumeScreen;
    /**
     * Soft-key commands in force before the interruption, restored on resume.
     */
    public int savedLeftSoftKey;
    public int savedRightSoftKey;
    /**
     * Soft-key command codes: 0 none, 1..6 drawn as icons, and above 6 drawn as text through
     * iconIndexMap. The key handlers act on 2 back, 4 pause, 5 next story page, 6 resume, 7 exit
     * and 10 main menu.
     */
    public int leftSoftKey;
    public int rightSoftKey;

    /**
     * Set when the title screen first runs. Before that, choosing a language continues to the
     * sound question instead of the options menu.
     */
    public int setupDone = 0;
    /**
     * Target of all drawing helpers; paint2 points it at baseGraphics each frame.
     */
    public Graphics graphics2;
    /**
     * Row offset of the large font in arrowImage; drawTitle resets it to 0.
     */
    public int pressed = 0;
    /**
     * Frames of protection after losing coins; the player sprite blinks while it is nonzero and
     * scatterCoins refuses further hits.
     */
    public int playerBlink;

    /**
     * Nonzero while a hint overlay is shown; updateGameplay then freezes play and lets only fire
     * and scrolling through.
     */
    public int messageOpen = 0;

    /**
     * Level-0 hints: Shown latches so each text appears once per attempt, Armed is set by
     * resetLevel on level 0 and cleared when the hint is dismissed, and Open records which hint
     * the overlay shows.
     */
    public int hint71Shown = 0;
    public int hint70Shown = 0;
    public boolean hint71Open = false;
    public boolean hint70Open = false;
    public boolean hint71Armed = false;
    public boolean hint70Armed = false;
    /**
     * When nonzero, drawScene prints cameraTop at the bottom of the screen.
     */
    public int shakeTimer = 0;
    /**
     * mapRow is levelIndex / 3, mapColumn is levelIndex % 3, and zone is mapRow capped at 5.
     */
    public int mapRow;
    public int mapColumn;
    public int zone;
    /**
     * Player position in logical units: x is clamped to 0..127 and y uses the same vertical units
     * as entityY; the screen y is y - cameraTop.
     */
    public int playerX;
    public int playerY;
    /**
     * Horizontal speed in -10..10, applied at half rate and moved 1 toward 0 each frame.
     */
    public int speedX;
    /**
     * 1 when facing right; the sprite id then moves to its odd neighbour.
     */
    public int facingRight;
    /**
     * 0 start, 1 airborne, 2 finishing climb, 3 and 4 a short landing sequence back into 1, 5
     * falling after a loss, 6 carried by an entity after the level is won.
     */
    public int playerState;
    /**
     * Frames during which movement input is ignored; 999 while being carried.
     */
    public int delayTimer = 0;
    /**
     * Nonzero once the extra jump is used in the current bounce; resetPlayerState clears it.
     */
    public int jumping;
    /**
     * Set by enterIdleState at the level start; in states 3 and 4 drawScene moves the sprite 4
     * lower while it is 0.
     */
    public int idleCount;
    /**
     * 1 after being hit, until the next bounce; it blocks jumping and further hits.
     */
    public int deadFlag;
    /**
     * Vertical speed, positive downward, capped at 7 by gravity.
     */
    public int speedY;
    /**
     * Top of the view in entity units. It follows the player upward and never goes below 0;
     * cameraStart keeps its starting value for the progress bar and the background.
     */
    public int cameraTop;
    public int cameraStart;
    public int respawnTicks;
    /**
     * coinCount counts collected coins, bonus the retries left, points the score, and coinGoal the
     * coin count that earns the next retry (50, 100, ...).
     */
    public int coinCount;
    public int bonus;
    public int points;
    public int coinGoal;
    /**
     * Frames the caption stays, blinking, at y 48.
     */
    public int messageTimer;
    public String captionText;
    /**
     * Phase of the spinning coin drawn at the finish object, in 0..255 with values above 127
     * mirrored.
     */
    public int alpha;
    /**
     * Chooses between two source rows of the coin sheet: 0 uses row 104 and 1 uses row 76.
     */
    public int barLength;
    /**
     * levelIndex is the chosen level 0..20, laid out as levelRow * 3 + levelColumn in the grid.
     */
    public int levelIndex = 0;
    public int levelColumn = 0;
    public int levelRow = 0;

    /**
     * 0 until a checkpoint is touched; 1 makes resetLevel restart from the checkpoint fields.
     */
    public int lapTime;
    /**
     * Checkpoint restart point and the clock values (seconds, minutes and sub-tick) saved when it
     * was touched.
     */
    public int checkpointX;
    public int checkpointY;
    public int checkpointA;
    public int bestTime;
    public int checkpointC;
    /**
     * Frames after a hit during which the boss ignores contact; drawScene blinks the boss
     * meanwhile.
     */
    public int aimLocked;
    /**
     * Boss health, from 512 down to 0.
     */
    public int bossHealth;
    /**
     * Set to 2 when a falling player bounces off the boss; drawScene draws the boss 4 lower while
     * it is positive.
     */
    public int invulnTimer;
    /**
     * Boss phase: -1 none, 0 setup, 1 attack pattern, 2 defeated countdown, 3 rising away.
     */
    public int bonusTimer;
    /**
     * attackTimer counts down the frames of the current step, and attackIndex is that step's row
     * in attackTable.
     */
    public int attackTimer;
    public int attackIndex;
    /**
     * Offsets of the boss arms' ends in logical units, drawn by drawTargetMarker and tested by
     * checkHitZone.
     */
    public int armDx;
    public int armDy;
    public int armDx2;
    public int armDy2;
    /**
     * angle is in 256ths of a turn; angleStep and radius drive the swinging and circling phases.
     */
    public int angle;
    public int angleStep;
    public int radius;
    /**
     * Falling offset added to the arm markers after the boss is beaten: damageStep grows by 1 per
     * frame and damageSum by damageStep.
     */
    public int damageSum;
    public int damageStep;

    /**
     * Boss position at twice the logical resolution; the entity slot gets half of it.
     */
    public int projX;
    public int projY;
    /**
     * The clock advances only while this is true; it is cleared when the boss is beaten and set
     * again by drawResults.
     */
    public boolean needRedraw = true;
    /**
     * Sine of 16 steps around a circle scaled by 256; the four repeated entries let index + 4 read
     * the cosine of any index 0..15 without wrapping.
     */
    public int[] sinTable = new int[]{0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 0, 98, 181, 237};
    /**
     * Sound requested by screens and play; handleEvent case 1 reads it. Values of 100 and up are
     * shifted down by 96 to index cellTypes.
     */
    public int soundId = 0;

    public static int soundTimer = 0;

    /**
     * Category per sound, at entry soundId - 1 after the shift. Type 1 plays only in soundMode 1,
     * type 2 only in soundMode 2, and type 3 in both.
     */
    public byte[] cellTypes = new byte[]{2, 3, 3, 3, 3, 1, 1, 3, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * endState 0 running, 1 won, 2 lost; endCountdown counts the frames before the result screen
     * opens.
     */
    public int endState;
    public int endCountdown;
    private DeviceImage cachedImage;
    /**
     * Stage table for the current zone, chosen by resetLevel.
     */
    public byte[] levelTable;
    /**
     * Four entries per 64-pixel background band; drawScene multiplies each entry by 64 to pick the
     * source row in the tile sheet.
     */
    private static final byte[] stageTableZero = new byte[]{0, 0, 0, 0, 1, 1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0, 1, 1, 5, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 6, 0, 5, 1, 7, 0, 0, 0, 0, 0, 1, 1, 5, 0, 6, 0, 0, 0, 7, 5, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0};
    private static final byte[] stageTableOne = new byte[]{0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4, 2, 3, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 7, 1, 0, 5, 1, 0, 0, 6, 4, 2, 7, 0, 1, 0, 0, 1, 0, 0, 3, 0, 7, 0, 0, 7, 1, 4, 1, 0, 0, 0, 0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4};
    private static final byte[] stageTableTwo = new byte[]{0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0, 3, 6, 6, 0, 2, 7, 7, 0, 1, 2, 1, 0, 0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0};
    private static final byte[] stageTableThree = new byte[]{0, 0, 6, 0, 1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0, 3, 1, 5, 0, 0, 6, 0, 0, 1, 1, 7, 0, 6, 0, 2, 0, 1, 7, 3, 0, 0, 0, 4, 0, 1, 1, 5, 0, 0, 2, 6, 0, 7, 3, 1, 0, 0, 0, 6, 0, 1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0};
    private static final byte[] stageTableFour = new byte[]{0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0, 5, 7, 6, 0, 0, 2, 7, 0, 1, 3, 2, 0, 0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0};
    private static final byte[] stageTableFive = new byte[]{1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7, 6, 5, 2, 5, 5, 7, 3, 5, 1, 4, 5, 1, 1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7};
    /**
     * Per zone, the hit box of enemy kind 7: deltaY must lie in enemyMinRow..enemyMaxRow - 1 and
     * deltaX strictly within ±enemyHalfWidth.
     */
    public int[] enemyMinRow = new int[]{0, 0, 0, 0, 0, 0};
    public int[] enemyMaxRow = new int[]{26, 21, 24, 26, 21, 24};
    public int[] enemyHalfWidth = new int[]{7, 9, 11, 7, 8, 7};

    /**
     * Boss steps, five ints each: dx and dy per frame in half units, duration in frames, index of
     * the next step, and the arm phase 0..7 that drives armDy or setPolarOffset.
     */
    public int[] attackTable = new int[]{0, 0, 10, 0, 0, 0, 4, 38, 2, 0, -4, 0, 20, 3, 0, 0, 0, 50, 4, 1, 4, 0, 40, 5, 0, 0, 0, 50, 6, 1,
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

    /**
     * First attackTable step for each mapRow 0..6.
     */
    public int[] attackTypes = new int[]{1, 12, 8, 19, 71, 79, 79};

    /**
     * 0 no sound, 1 and 2 offer one sound row in the menus, 3 offers two. A failed track load sets
     * it to 0.
     */
    public int audioSupport = 2;
    /**
     * Application properties read once; a missing one is null, and the constructor turns most of
     * them into "0".
     */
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

    /**
     * languageOption 1 adds the language row to the options menu; upsellOption and demoOption add
     * rows to the main menu.
     */
    public int languageOption = 1;
    public int upsellOption = 0;
    public int demoOption = 0;
    /**
     * 1 when ms-skPos is "1": the soft-key labels and commands trade sides.
     */
    public int softKeysSwapped = 0;
    /**
     * Five ints per story group: up to three image ids, a message index, and the follow-on code.
     */
    public int[] storyTable;
    public int storyGroup = 1;
    /**
     * Placement of each story image: 0 top-left, 1 and 2 in the left and right corners just above
     * the text panel, 3 centred above the panel, 4 at the left with its bottom at canvasHeight -
     * panelHeight.
     */
    public byte[] iconTypes = new byte[]{0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 3, 3, 3, 1, 4};
    /**
     * Slide-in offset for menus: set to ±canvas size on entry, copied into drawOffX and drawOffY
     * for the frame, and shrunk by paint2.
     */
    public int baseOffX = 0;
    public int baseOffY = 0;
    public int drawOffX = 0;
    public int drawOffY = 0;
    /**
     * Message index for text soft keys, indexed by command: 7 shows messages[7], and 8 to 10 show
     * messages 191, 193 and 192.
     */
    public int[] iconIndexMap = new int[]{21, 9, 11, 10, 12, 14, 13, 7, 191, 193, 192};
    /**
     * One-shot request for paint2 to run enterScreen instead of a frame.
     */
    public static boolean needsRepaint = false;
    public static Image backBuffer = null;
    public static Graphics backGraphics = null;

    /**
     * Left x of the last drawText call; drawLabel places the selection marker just before it.
     */
    public int drawX;
    public static String[] messages;

    /**
     * Small-font widths indexed by character code - 32, after codes from 65 up are shifted down by
     * 5; entry 0 is the space.
     */
    public int[] smallCharWidths = new int[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 5, 2, 4, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5, 8, 4, 4, 4, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 5, 4, 3, 3, 4, 5, 5, 3, 3, 4, 6, 5, 6, 2, 1, 5, 1, 2, 2, 2, 1};
    /**
     * x of each small glyph in the strip, built by the constructor.
     */
    public int[] glyphWidths = new int[55];
    /**
     * Wrapped lines from wrapText; lineTotal is the index of the last one.
     */
    public String[] textLines = new String[100];
    public int lineTotal;
    /**
     * Typewriter cap: drawSmallText stops when charsDrawn reaches charLimit and then sets lastLine
     * to 1; 9999 means no cap.
     */
    public int charsDrawn;
    public int charLimit;
    public int lastLine;
    /**
     * Counts down by 1 each frame modulo 256; its low two bits animate the selection marker.
     */
    public int pressTimer = 0;
    public int labelX;
    public int listHeight;
    /**
     * Side-border height left over after full 104-pixel pieces.
     */
    public int remainderHeight = 0;
    /**
     * Top of the story text panel and its height.
     */
    public int panelY;
    public int panelHeight;
    /**
     * Frames left for the sparkle shown when the coin count reaches 50 on the results screen.
     */
    public int clearTicks;
    /**
     * Retries left when the lost screen opened; 0 or below shows the retry menu.
     */
    public int deadTimer;
    /**
     * Queue filled by setPendingIcon: pendingIconX holds the sprite id (-1 when empty),
     * pendingIconY the x and pendingIconKind the y; the second set works the same way.
     */
    public int pendingIconX;
    public int secondIconX;
    public int pendingIconY;
    public int pendingIconKind;
    public int secondIconY;
    public int secondIconKind;
    /**
     * Background scroll in pixels and the derived band position, recomputed by drawScene.
     */
    public int scaledScroll;
    public int bandY;
    public int bandOffset;
    public int bandIndex;

    public int tileX;
    public int spriteType;
    /**
     * Also reused by paint2, drawScene and updateGameplay as a loop counter.
     */
    public int bubbleAlpha;
    public int hillIndex;
    public int hitIndex;
    public int yOffset;
    public int iconType;
    public int extraIconType;
    public int iconAdjust;

    /**
     * doneCount counts cleared bonus levels; the bar fields place the progress bar in drawScene.
     */
    public int doneCount;
    public int barLen;
    public int barX;
    public int barY;
    public int barMaxLen;
    /**
     * When true, '0' or key 109 adds 10 coins and '*' opens the won screen; the next press of any
     * other key clears it.
     */
    public boolean penaltyPending = false;
    /**
     * Number of rows placed above the upsell row in demo modes: 1 for demo "1" and 2 for demo "2".
     */
    public int demoLevel = 0;
    /**
     * Read position in charBuffer and the delimiter after the last word read; lastChar is 0 after
     * the final word.
     */
    public int textPos;
    public int lastChar;

    public char[] charBuffer;

    /**
     * Wrap width in pixels for wrapText, despite being named like a y position.
     */
    public int startY;
    public int textLength;
    /**
     * First wrapped line shown, and how many lines fit the panel.
     */
    public int scrollLine;
    public int visibleLines;
    /**
     * Message index used as the heading of drawTextScreen.
     */
    public int hintMessage;
    /**
     * Screen that called wrapText; the help screen returns to it.
     */
    public int backScreen;
    public String wordBuffer = "";
    public int wrapParts = 0;
  /**
   * Cursor in the records view: recordsRow is the level row and recordsColumn the level within it.
   */
  public int recordsColumn;
  public int recordsRow;
    /**
     * Language on entry to the language screen; nonzero shows the localised heading and the back
     * key.
     */
    public int savedLanguage;
    /**
     * 1 when all 18 normal levels are cleared; the seventh grid row, levels 18..20, is then shown.
     */
    public int allClear = 0;

    /**
     * Last selectable grid row: 5, or 6 once all normal levels are cleared.
     */
    public int maxLevelRow = 0;
    /**
     * 1 when the latest score entered the level's record table; drawInfoPanel then blinks message
     * 60.
     */
    public int hasBonus;
    /**
     * Record entry to blink: row * 9 + column * 3 + rank, or -1.
     */
    public int focusedKey = -1;
    /**
     * coinsShown counts up to coinCount on the results screen; timeBonus is 18000 minus 100 per
     * second played, floored at 0.
     */
    public int coinsShown;
    public int timeBonus;

    /**
     * Scratch values shared by the entity loops.
     */
    public int entityTypeCur;
    public int attackPhase;
    public int deltaX;
    public int deltaY;
    public int spare;
    public int ref;

    /**
     * Player x relative to the carrying entity in state 6.
     */
    public int offset;
    public int shotDamage;
    /**
     * Slot filled by the last spawnEntity, or -1 when all slots were taken.
     */
    public int newEntityIndex;
    /**
     * lastTileX and scrollWraps extend the one-byte map row to any height (see spawnTile).
     */
    public int lastTileX;
    public int scrollWraps;

    /**
     * Number of entity slots the per-frame loops scan; the finish sequence raises it to all 354.
     */
    public int spriteCount;

    public int charCode;
    public int mappedChar;
  public String charString;
  public int cellIndex;
  public int cellType;

    // With swapped soft keys this key runs the command of rightSoftKey, otherwise it acts as fire.
    public final void onLeftSoftKey(int active) {
        // The swapped branch mirrors onRightSoftKey's unswapped one, except that command 5 only
        // sets keyFire and restarts the typewriter instead of leaving the story page directly.
        if (softKeysSwapped != 0) {
            if (rightSoftKey == 2) {
                keyBack = 1;
            }
            if (rightSoftKey == 4) {
                nextScreen = 13;
            }
            if (rightSoftKey == 5) {
                // Skips story groups whose follow-on entry is 0, as onRightSoftKey does.
                while (storyTable[storyGroup * 5 + 4] == 0) {
                    storyGroup++;
                }
                // lastLine and charLimit at 0 restart the typewriter for the page.
                keyFire = 1;
                lastLine = 0;
                charLimit = 0;
            }
            if (rightSoftKey == 6) {
                nextScreen = 1;
            }
            if (rightSoftKey == 7) {
                deathTimer = 1;
            }
            // On the title screen (12) any command leads to the main menu.
            if (rightSoftKey == 10 || currentScreen == 12) {
                nextScreen = 2;
                return;
            }
        } else if (active != 0) {
            keyFire = 1;
        }
    }

    /**
     * Runs the command shown on the right soft key; command is rightSoftKey as keyPressed passes
     * it. When the keys are swapped this physical key takes the left role instead and only acts as
     * fire.
     */
    public final void onRightSoftKey(int command) {
        if (softKeysSwapped != 0) {
            // With swapped soft keys this key only fires when leftSoftKey is nonzero; otherwise it
            // does nothing.
            if (leftSoftKey != 0) {
                keyFire = 1;
                return;
            }
        } else {
            if (command == 2) {
                keyBack = 1;
            }
            if (command == 4) {
                nextScreen = 13;
            }
            if (command == 5) {
                // Skips groups whose fifth entry is 0. This assumes a nonzero entry exists at or
                // after storyGroup, or the index runs past storyTable.
                while (storyTable[storyGroup * 5 + 4] == 0) {
                    storyGroup++;
                }
                // currentScreen 23 has no update or draw branch; setting it makes paint2 treat the
                // next frame as a screen change, so setup runs again even when nextScreen stays 22
                // for the next group.
                currentScreen = 23;
                int base = storyGroup * 5;
                if (storyTable[base + 4] == -1) {
                    nextScreen = 2;
                }
                if (storyTable[base + 4] == -2) {
                    nextScreen = 9;
                }
                if (storyTable[base + 4] == -3) {
                    nextScreen = 5;
                }
                // -6 restarts the story at group 0 and shows the ending screen.
                if (storyTable[base + 4] == -6) {
                    storyGroup = 0;
                    nextScreen = 20;
                }
            }
            if (command == 6) {
                nextScreen = 1;
            }
            if (command == 7) {
                deathTimer = 1;
            }
            if (command == 10 || currentScreen == 12) {
                nextScreen = 2;
            }
        }
    }

    /**
     * Clears every held-key flag except key0Pressed. paint2 calls it on each screen change so a
     * key pressed for one screen does not act on the next.
     */
    public final void resetKeys() {
        keySoftLeft = 0;
        keySoftRight = 0;
        keyUp = 0;
        keyLeft = 0;
        keyFire = 0;
        keyRight = 0;
        keyDown = 0;
        keyBack = 0;
        keyStar = 0;
        keyPound = 0;
        keyNum1 = 0;
        keyNum2 = 0;
        keyNum3 = 0;
    }

    /**
     * Restores the game after a notify or a needsRepaint request. Loading screens 10, 11 and 19
     * redraw their image; screens 0, 34 and 17 reload saved settings; screen 7 only stops sound;
     * other screens pause into interruption screen 7 after recording where to resume.
     */
    public final void enterScreen() {
        // Sound is re-enabled and the hint latches reset, so hints can show again after the pause.
        sound = true;
        hint71Shown = 0;
        hint70Shown = 0;
        // soundMode 0 keeps everything silent until applySettings restores the saved mode.
        soundMode = 0;
        if (currentScreen != 10 && currentScreen != 11) {
            if (currentScreen == 19) {
                fontMenu = new DeviceImage(196615);
                if (fontMenu != null) {
                    fillScreen(255, 255, 255);
                    fontMenu.draw(graphics2, canvasWidth >> 1, canvasHeight >> 1, 3);
                }
                return;
            }
            if (currentScreen != 0 && currentScreen != 34 && currentScreen != 17) {
                if (currentScreen != 7) {
                    // Interrupting the level intro restarts the level: its index and zone are
                    // recomputed and resetLevel is called before pausing.
                    if (currentScreen == 9) {
                        keyFire = 0;
                        cursorTimer = 5;
                        // Levels form rows of three. For example, levelColumn 2 and levelRow 4 give
                        // levelIndex 14, row 4 (mapRow) and column 2 (mapColumn).
                        levelIndex = levelColumn + levelRow * 3;
                        mapRow = levelIndex / 3;
                        mapColumn = levelIndex - mapRow * 3;
                        zone = mapRow;
                        // zone follows the row but is capped at 5.
                        if (zone > 5) {
                            zone = 5;
                        }
                        nextScreen = 9;
                        resetLevel();
                    }
                    if (currentScreen == 5) {
                        resumeScreen = 5;
                    }
                    // Remember where to return once the pause screen is left.
                    savedScreen = currentScreen;
                    resumeScreen = nextScreen;
                    // Menus 2, 4, 5, 21, 8, 16 and 12 resume to the options menu 15, gameplay 1
                    // resumes to the pause menu 13, and other screens resume to the screen that
                    // was pending.
                    if (savedScreen != 2 && savedScreen != 4 && savedScreen != 5 && savedScreen != 21 && savedScreen != 8
                            && savedScreen != 16 && savedScreen != 12) {
                        if (savedScreen == 1) {
                            resumeScreen = 13;
                        }
                    } else {
                        resumeScreen = 15;
                    }
                    // leftSoftKey and rightSoftKey are kept so the interrupted screen can restore
                    // its soft keys.
                    savedLeftSoftKey = leftSoftKey;
                    savedRightSoftKey = rightSoftKey;
                    // Both ids are set to 7 so paint2 sees no change; the setup flag is set
                    // directly further down instead.
                    nextScreen = 7;
                    currentScreen = 7;
                    // Blocks the calling thread for one second before stopping the sound.
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ignored) {}
                    if (currentScreen != 34 && currentScreen != 10 && currentScreen != 11 && currentScreen != 19) {
                        // Event 2 calls MidiPlayer.play(0, 1); soundId -1 keeps later play
                        // requests in case 1 from starting a sound.
                        handleEvent(2, 0, 0);
                        soundId = -1;
                    }
                    initPending = 1;
                    resetKeys();
                    return;
                }
                // Screen 7 was already showing, so only the sound is stopped.
                try {
                    Thread.sleep(1000L);
                } catch (Exception ignored) {}
                soundId = -1;
                handleEvent(2, 0, 0);
                return;
            }
            // Screens 0, 34 and 17 have no resume screen, so the saved settings stay in effect.
            applySettings();
            return;
        }
        // Loading screens 10 and 11 reload the default loading image and draw it at the centre.
        fontDefault = new DeviceImage(196618);
        if (fontDefault != null) {
            fillScreen(255, 255, 255);
            fontDefault.draw(graphics2, canvasWidth >> 1, canvasHeight >> 1, 3);
        }
    }

    /**
     * Fills missing application properties, reads the canvas size, builds font metrics, loads
     * saved data and settings, and picks the first screen: with a saved language its strings load
     * and play goes to splash 29 or loading 10; otherwise nextScreen stays 34.
     */
    public GameCanvas2() {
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
        // Width and height are read once; every layout computation uses these copies.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        getKeyCode(FIRE);
        getKeyCode(UP);
        getKeyCode(DOWN);
        getKeyCode(LEFT);
        getKeyCode(RIGHT);
        // arrowImage is the strip holding the fonts, arrows, panel borders and soft-key icons; the
        // draw helpers show parts of it through clipping.
        arrowImage = new DeviceImage("/font.png");
        // Running x offsets of each glyph in the font strip.
        int glyphX = 0;
        for (int index = 0; index < 55; index++) {
            // For example glyphWidths[0] is 0 and glyphWidths[1] is 3, the width in
            // smallCharWidths[10].
            glyphWidths[index] = glyphX;
            glyphX += smallCharWidths[index + 10];
        }
        try {
            // Loading /brand0.png here also serves as a probe: if it fails, hasSaveGame becomes
            // true and the splash screen is skipped later.
            brandLayer.loadFromPath("/brand" + brandIndex + ".png");
        } catch (Exception ignored) {
            hasSaveGame = true;
        }
        random = new Random();
        // Defaults are written before loadSaveData and loadSettings, which may replace them;
        // vibration is copied from saveData[1] afterwards.
        saveData[0] = 0;
        saveData[1] = 1;
        saveData[3] = 0;
        saveData[4] = 1;
        saveData[5] = 0;
        // loadSaveData replaces the defaults with the stored record, or stores them as a new
        // record when none exists; loadSettings then fills an empty progress table.
        loadSaveData();
        loadSettings();
        // applySettings copies saveData[0] and saveData[1] into soundMode and vibration.
        applySettings();
        // Set before any screen, so the soft keys are set up with the swap already known.
        if (skipPos.equals("1")) {
            softKeysSwapped = 1;
        }
        initStoryTable();
        // initPending is still 1, so this runs loadFonts' first stage now: fontDefault is ensured,
        // cursorTimer becomes 200 and the stage moves to 2. paint2 resets the stage again when
        // screen 10 opens.
        loadFonts();
        vibration = saveData[1];
        // A stored language skips the language list; the splash follows unless hasSaveGame says
        // its image is missing.
        if (language != 0) {
            loadDataFile(language);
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
        // Any langCode other than "1" loads lang.dat without showing the language list.
        loadStrings("lang.dat");
    }

    /**
     * Creates the off-screen image at canvas size and keeps its Graphics; all screens draw into it
     * through graphics2.
     */
    public final void createBackground() {
        background.createBlank(canvasWidth, canvasHeight);
        baseGraphics = background.getGraphics();
    }

    /**
     * Shows the back buffer with anchor 20 (TOP | LEFT). Before paint2 has created the buffer,
     * backGraphics is null and nothing is drawn.
     */
    public final void paint(Graphics graphics) {
        if (backGraphics != null) {
            graphics.drawImage(backBuffer, 0, 0, 20);
        }
    }

    
    /**
     * Runs one frame: handles a screen change and its image loading, runs the current screen's
     * update and draw methods into the off-screen image, draws the soft-key labels and copies
     * everything to the back buffer.
     */
    public final void paint2(final Graphics gr)
    {
        // The back buffer is created lazily on the first frame.
        if (GameCanvas2.backBuffer == null)
        {
            GameCanvas2.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            GameCanvas2.backGraphics = GameCanvas2.backBuffer.getGraphics();
        }
        final Graphics backBuf = GameCanvas2.backGraphics;
        // A pending needsRepaint request replaces this whole frame with enterScreen.
        if (GameCanvas2.needsRepaint)
        {
            GameCanvas2.needsRepaint = false;
            this.enterScreen();
            return;
        }
        this.graphics = backBuf;
        this.graphics2 = this.baseGraphics;
        // pressTimer counts down and wraps from 0 to 255 through the mask.
        --this.pressTimer;
        this.pressTimer &= 0xFF;
        // The loop body runs exactly once; bubbleAlpha is only reused as its counter.
        for (this.bubbleAlpha = 0; this.bubbleAlpha < 1; ++this.bubbleAlpha)
        {
            // Screen change: load the images the new screen needs
            if (GameCanvas2.currentScreen != this.nextScreen)
            {
                this.resetKeys();
                GameCanvas2.currentScreen = this.nextScreen;
                this.initPending = 1;
                this.cursorTimer = 10;
                switch (GameCanvas2.currentScreen)
                {
                    case 1:
                    case 6:
                    case 9:
                    case 14:
                    case 24:
                    {
                        // zone indexes arrays of length 6, so it must stay in 0..5. Sprite ids
                        // are 131072 + 3 * zone plus 1, 2 and 0 for the three rows. For
                        // example, zone 2 gives 131079, 131080 and 131078. Sprites are loaded
                        // once and then reused from the arrays. activeTile is taken as stored and
                        // is not loaded here.
                        this.activeTile = this.levelTiles[this.zone];
                        if (this.row1Sprites[this.zone] == null)
                        {
                            this.row1Sprites[this.zone] = new DeviceImage(131073 + 3 * this.zone);
                        }
                        if (this.row2Sprites[this.zone] == null)
                        {
                            this.row2Sprites[this.zone] = new DeviceImage(131074 + 3 * this.zone);
                        }
                        if (this.row3Sprites[this.zone] == null)
                        {
                            this.row3Sprites[this.zone] = new DeviceImage(131072 + 3 * this.zone);
                        }
                        this.activeSprite1 = this.row1Sprites[this.zone];
                        this.activeSprite2 = this.row2Sprites[this.zone];
                        this.activeSprite3 = this.row3Sprites[this.zone];
                        break;
                    }
                    case 20:
                    case 22:
                    {
                        // Each story group uses five entries of storyTable, starting at group *
                        // 5. For group 0 the icons load only when language is 2. In every other
                        // case the switch breaks, and the active icon sprites keep their earlier
                        // values.
                        int slot = this.storyGroup * 5;
                        if (this.storyGroup == 0 && GameCanvas2.language == 1)
                        {
                            slot = 5;
                        }
                        if (this.storyGroup == 0 && GameCanvas2.language != 2)
                        {
                            break;
                        }
                        // Slot 0 always loads; slots 1 and 2 load only when nonzero.
                        // iconSprites[0] is never filled, so an empty slot leaves its active
                        // sprite null, and drawIcon returns early for id 0.
                        if ((this.iconSprites[this.storyTable[slot]] == null))
                        {
                            // Story image n uses image id 65536 + n - 1.
                            this.iconSprites[this.storyTable[slot]] = new DeviceImage(65536 + (this.storyTable[slot] - 1));
                        }
                        if ((this.iconSprites[this.storyTable[slot + 1]] == null) && ((this.storyTable[slot + 1]) != 0))
                        {
                            this.iconSprites[this.storyTable[slot + 1]] = new DeviceImage(65536 + (this.storyTable[slot + 1] - 1));
                        }
                        if ((this.iconSprites[this.storyTable[slot + 2]] == null) && ((this.storyTable[slot + 2]) != 0))
                        {
                            this.iconSprites[this.storyTable[slot + 2]] = new DeviceImage(65536 + (this.storyTable[slot + 2] - 1));
                        }
                        this.activeSprite4 = this.iconSprites[this.storyTable[slot]];
                        this.activeSprite5 = this.iconSprites[this.storyTable[slot + 1]];
                        this.activeSprite6 = this.iconSprites[this.storyTable[slot + 2]];
                        break;
                    }
                }
            }
            // Update dispatch: at most one branch runs per id, and ids such as 0 and 23 have none.
            if (GameCanvas2.currentScreen == 1)
            {
                this.updateGameplay();
            }
            if (GameCanvas2.currentScreen == 2)
            {
                this.updateMainMenu();
            }
            if (GameCanvas2.currentScreen == 3)
            {
                this.updateLanguageMenu();
            }
            if (GameCanvas2.currentScreen == 34)
            {
                this.updateFirstLanguage();
            }
            if (GameCanvas2.currentScreen == 4)
            {
                this.updateRecords();
            }
            if (GameCanvas2.currentScreen == 5)
            {
                this.updateLevelGrid();
            }
            if (GameCanvas2.currentScreen == 9)
            {
                this.updateLevelIntro();
            }
            if (GameCanvas2.currentScreen == 6)
            {
                this.updateLevelLost();
            }
            if (GameCanvas2.currentScreen == 7)
            {
                this.updateInterruption();
            }
            if (GameCanvas2.currentScreen == 8)
            {
                this.updateExitConfirm();
            }
            if (GameCanvas2.currentScreen == 10)
            {
                this.loadFonts();
            }
            if (GameCanvas2.currentScreen == 11)
            {
                this.loadMapResources();
            }
            if (GameCanvas2.currentScreen == 12)
            {
                this.updateTitle();
            }
            if (GameCanvas2.currentScreen == 13)
            {
                this.updatePauseMenu();
            }
            if (GameCanvas2.currentScreen == 14)
            {
                this.updateLevelWon();
            }
            if (GameCanvas2.currentScreen == 15)
            {
                this.updateOptionsMenu();
            }
            if (GameCanvas2.currentScreen == 16)
            {
                this.updateHelpText();
            }
            if (GameCanvas2.currentScreen == 17)
            {
                this.updateSoundQuestion();
            }
            if (GameCanvas2.currentScreen == 18)
            {
                this.updateOptions();
            }
            if (GameCanvas2.currentScreen == 19)
            {
                this.loadSpriteSheets();
            }
            if (GameCanvas2.currentScreen == 20)
            {
                this.updateEnding();
            }
            if (GameCanvas2.currentScreen == 21)
            {
                this.updateResetConfirm();
            }
            if (GameCanvas2.currentScreen == 22)
            {
                this.updateStory();
            }
            if (GameCanvas2.currentScreen == 24)
            {
                this.updateResults();
            }
            if (GameCanvas2.currentScreen == 26)
            {
                this.updateQuitConfirm();
            }
            if (GameCanvas2.currentScreen == 27)
            {
                this.updateUpSell();
            }
            if (GameCanvas2.currentScreen == 28)
            {
                this.updateBrowser();
            }
            if (GameCanvas2.currentScreen == 29)
            {
                this.updateSplashLoad();
            }
            if (GameCanvas2.currentScreen == 31)
            {
                this.updateHighScoreEntry();
            }
            if (GameCanvas2.currentScreen == 32)
            {
                this.updateLinkScreen();
            }
            if (GameCanvas2.currentScreen == 33)
            {
                this.updateSettingsMenu();
            }
        }
        // The slide offset applies to this frame's drawing only; it is cleared again before the
        // soft keys are drawn.
        this.drawOffX = this.baseOffX;
        this.drawOffY = this.baseOffY;
        if (GameCanvas2.currentScreen == 1)
        {
            this.drawScene();
        }
        if (GameCanvas2.currentScreen == 2)
        {
            this.buildMainMenu();
        }
        if (GameCanvas2.currentScreen == 3)
        {
            this.buildLanguageMenu();
        }
        if (GameCanvas2.currentScreen == 34)
        {
            this.buildLanguageMenuDefault();
        }
        if (GameCanvas2.currentScreen == 5)
        {
            this.drawLevelGrid();
        }
        if (GameCanvas2.currentScreen == 4)
        {
            this.drawRecords();
        }
        if (GameCanvas2.currentScreen == 9)
        {
            this.drawLevelIntro();
        }
        if (GameCanvas2.currentScreen == 6)
        {
            this.drawLevelLost();
        }
        if (GameCanvas2.currentScreen == 7)
        {
            this.drawInterruption();
        }
        if (GameCanvas2.currentScreen == 8)
        {
            this.drawExitConfirm();
        }
        if (GameCanvas2.currentScreen == 10)
        {
            this.drawProgressC();
        }
        if (GameCanvas2.currentScreen == 11)
        {
            this.drawProgressA();
        }
        if (GameCanvas2.currentScreen == 12)
        {
            this.drawTitle();
        }
        if (GameCanvas2.currentScreen == 13)
        {
            this.drawPauseMenu();
        }
        if (GameCanvas2.currentScreen == 14)
        {
            this.drawLevelWon();
        }
        if (GameCanvas2.currentScreen == 15)
        {
            this.drawOptionsMenu();
        }
        if (GameCanvas2.currentScreen == 16)
        {
            this.drawTextScreen();
        }
        if (GameCanvas2.currentScreen == 17)
        {
            this.drawSoundQuestion();
        }
        if (GameCanvas2.currentScreen == 19)
        {
            this.drawProgressB();
        }
        if (GameCanvas2.currentScreen == 20)
        {
            this.drawEnding();
        }
        if (GameCanvas2.currentScreen == 21)
        {
            this.drawResetConfirm();
        }
        if (GameCanvas2.currentScreen == 22)
        {
            this.drawStory();
        }
        if (GameCanvas2.currentScreen == 24)
        {
            this.drawResults();
        }
        if (GameCanvas2.currentScreen == 26)
        {
            this.drawQuitConfirm();
        }
        if (GameCanvas2.currentScreen == 27)
        {
            this.drawTextScreen();
        }
        if (GameCanvas2.currentScreen == 28)
        {
            this.buildScoreMenu();
        }
        if (GameCanvas2.currentScreen == 29)
        {
            this.drawLogo();
        }
        if (GameCanvas2.currentScreen == 31)
        {
            this.buildCreditsMenu();
        }
        if (GameCanvas2.currentScreen == 32)
        {
            this.drawStartScreen();
        }
        if (GameCanvas2.currentScreen == 33)
        {
            this.drawTextScreen();
        }
        // The slide offset shrinks to two thirds each frame with integer division: 240 becomes
        // 160, 106, 70, 46, 30, 20, 13, 8, 5, 3, 2, 1 and then 0.
        this.baseOffX = this.baseOffX * 2 / 3;
        this.baseOffY = this.baseOffY * 2 / 3;
        this.drawOffX = 0;
        this.drawOffY = 0;
        // Soft key labels, swapped when softKeysSwapped is set
        int left = this.leftSoftKey;
        int right = this.rightSoftKey;
        if (this.softKeysSwapped != 0)
        {
            left = this.rightSoftKey;
            right = this.leftSoftKey;
        }
        // Commands above 6 show their text through iconIndexMap; 1..6 show a 26 x 22 icon taken
        // from x 28 * (command - 1), y 136 of arrowImage.
        if (left > 6)
        {
            this.drawText(1, this.canvasHeight - 14 - 2, GameCanvas2.messages[this.iconIndexMap[left]], 0);
        }
        else if (left > 0)
        {
            this.drawClipped(this.arrowImage, 1, this.canvasHeight - 22 - 1, 26, 22, 28 * (left - 1), 136);
        }
        if (right > 6)
        {
            this.drawText(0, this.canvasHeight - 14 - 2, GameCanvas2.messages[this.iconIndexMap[right]], 2);
        }
        else if (right > 0)
        {
            this.drawClipped(this.arrowImage, this.canvasWidth - 26 - 1, this.canvasHeight - 22 - 1, 26, 22, 28 * (right - 1), 136);
        }
        // The clip left by earlier drawing is reset before the whole off-screen image is copied to
        // the back buffer.
        this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        this.background.draw(this.graphics, 0, 0, 20);
        this.firstFrame = false;
    }

    
    /**
     * Requests a repaint and waits for it to be serviced, through the canvas instance.
     */
    public static final void repaintNow()
    {
        GameCanvas2.instance.repaint();
        GameCanvas2.instance.serviceRepaints();
    }

    
    /**
     * Draws text in the 14-pixel large font. align 0 places it at x, 1 and 3 centre it with x as a
     * shift, 2 right-aligns it x pixels from the right edge, and 4 centres it on x.
     */
    private void drawText(int x, int y, final String s, final int align)
    {
        final int len = s.length();
        final char[] chars = s.toCharArray();
        int textWidth = 0;
        for (int k = 0; k < len; ++k)
        {
            if (chars[k] < 102)
            {
                textWidth += 14;
            }
            if (chars[k] == 'I')
            {
                textWidth -= 2;
            }
            if (chars[k] == '!')
            {
                textWidth -= 2;
            }
            if (chars[k] == ' ')
            {
                textWidth -= 8;
            }
        }
        if (align == 1)
        {
            x += this.canvasWidth - textWidth >> 1;
        }
        if (align == 2)
        {
            x = this.canvasWidth - 1 - x - textWidth;
        }
        if (align == 3)
        {
            x = (this.canvasWidth - textWidth >> 1) + x;
        }
        if (align == 4)
        {
            x -= textWidth >> 1;
        }
        x += this.drawOffX;
        y += this.drawOffY;
        // drawLabel reads this to place its marker.
        this.drawX = x;
        // A line break splits the text into two centred lines
        for (int i = 0; i < len; ++i)
        {
            if (chars[i] == '\n')
            {
                String line1 = "";
                String line2 = "";
                for (int j = 0; j < i; ++j)
                {
                    line1 = line1 + chars[j];
                }
                for (int j = i + 1; j < len; ++j)
                {
                    line2 = line2 + chars[j];
                }
                // The halves are drawn at cursorY, not y, and centred, so callers rely on cursorY
                // being the current line; cursorY ends 24 lower.
                this.drawText(0, this.cursorY, line1, 1);
                this.cursorY += 24;
                this.drawText(0, this.cursorY, line2, 1);
                return;
            }
        }
        for (int i = 0; i < len; ++i)
        {
            int code;
            if ((code = chars[i]) > 32)
            {
                if (code < 102)
                {
                    // Map the character to its cell in the 28-column font sheet
                    code -= 13;
                    if (code > 49)
                    {
                        code -= 5;
                    }
                    int rowY = this.pressed;
                    // Example: 'A' (65) gives 52, then 47, then 19, which is column 19 of the
                    // first row. Results of 28 or more after this step move to the second row, 14
                    // pixels down.
                    code -= 28;
                    if (code >= 28)
                    {
                        code -= 28;
                        rowY += 14;
                    }
                    // The clip limits drawing to one 14 x 14 cell, and the whole strip is drawn
                    // shifted so the wanted cell lands there.
                    this.graphics2.setClip(x, y, 14, 14);
                    this.arrowImage.draw(this.graphics2, x - code * 14, y - rowY, 20);
                }
                else
                {
                    // Accent marks drawn over the previous letter
                    if (code != 107)
                    {
                        // Accents 102..106 step back 14 so they land over the previous letter, and
                        // the 14 added at the end restores x, so they take no width. Code 107
                        // draws under the current position and adds no width either.
                        x -= 14;
                    }
                    if (code == 102)
                    {
                        this.drawClipped(this.arrowImage, x + 2, y - 6, 11, 6, 376, 118 + this.pressed);
                    }
                    if (code == 103)
                    {
                        this.drawClipped(this.arrowImage, x + 4, y - 3, 9, 4, 376, 124 + this.pressed);
                    }
                    if (code == 104)
                    {
                        this.drawClipped(this.arrowImage, x + 4, y - 6, 8, 6, 376, 128 + this.pressed);
                    }
                    if (code == 105)
                    {
                        this.drawClipped(this.arrowImage, x + 4, y - 6, 7, 7, 376, 134 + this.pressed);
                    }
                    if (code == 106)
                    {
                        this.drawClipped(this.arrowImage, x + 4, y - 6, 7, 7, 376, 141 + this.pressed);
                    }
                    if (code == 107)
                    {
                        this.drawClipped(this.arrowImage, x + 5, y + 13, 6, 8, 376, 148 + this.pressed);
                    }
                }
            }
            if (code == 32)
            {
                x -= 8;
            }
            if (code != 107)
            {
                x += 14;
            }
            if (chars[i] == 'I')
            {
                x -= 2;
            }
        }
    }

    
    /**
     * Returns the small-font width at double scale: each character below 102 adds its width plus
     * 1, then the sum is doubled. For example "A" is code 60 after the shift, width 4, so it
     * measures 10; a space measures 12.
     */
    private int measureText(final String s)
    {
        final int len = s.length();
        final char[] chars = s.toCharArray();
        int textWidth = 0;
        for (int k = 0; k < len; ++k)
        {
            int code;
            if ((code = chars[k]) < 102)
            {
                if (code >= 65)
                {
                    code -= 5;
                }
                textWidth += this.smallCharWidths[code - 32];
                ++textWidth;
            }
        }
        return textWidth <<= 1;
    }

    
    /**
     * Draws text in the small font at double size with a shadow, using the same alignment codes as
     * drawText, and stops where the charLimit cap is reached.
     */
    private void drawSmallText(int x, int y, final String s, final int align)
    {
        int xAdvance = 0;
        final int len = s.length();
        final char[] chars = s.toCharArray();
        int textWidth = 0;
        for (int k = 0; k < len; ++k)
        {
            int code;
            if ((code = chars[k]) < 102)
            {
                if (code >= 65)
                {
                    code -= 5;
                }
                textWidth += this.smallCharWidths[code - 32];
                ++textWidth;
            }
        }
        // A trailing space is left out of the width used for alignment, apart from its 1-pixel
        // gap.
        if (len > 1 && chars[len - 1] == ' ')
        {
            textWidth -= this.smallCharWidths[0];
        }
        textWidth <<= 1;
        if (align == 1)
        {
            x += this.canvasWidth - textWidth >> 1;
        }
        if (align == 2)
        {
            x = this.canvasWidth - 1 - x - textWidth;
        }
        if (align == 3)
        {
            x = (this.canvasWidth - textWidth >> 1) + x;
        }
        if (align == 4)
        {
            x -= textWidth >> 1;
        }
        x += this.drawOffX;
        y += this.drawOffY;
        for (int i = 0; i < len; ++i)
        {
            int code;
            if ((code = chars[i]) < 102)
            {
                // Stop once the character limit is reached
                if (this.charsDrawn >= this.charLimit)
                {
                    this.lastLine = 1;
                    return;
                }
                if (code >= 65)
                {
                    code -= 5;
                }
                // Each glyph advances twice its table width, plus a 2-pixel gap added after the
                // draw.
                xAdvance = this.smallCharWidths[code - 32] << 1;
                if (code > 32)
                {
                    // Shadow first, then the glyph itself
                    this.graphics2.setClip(x + 2, y + 2, xAdvance, 16);
                    // glyphWidths is built from smallCharWidths[10] on, so code - 42 here matches
                    // code - 32 in the width table. The shadow copy sits 2 pixels down-right and
                    // comes from y 159 of the strip; the glyph itself comes from y 30.
                    this.arrowImage.draw(this.graphics2, x + 2 - (this.glyphWidths[code - 42] << 1), y + 2 - 159, 20);
                    this.graphics2.setClip(x, y, xAdvance, 16);
                    this.arrowImage.draw(this.graphics2, x - (this.glyphWidths[code - 42] << 1), y - 30, 20);
                }
                xAdvance += 2;
                ++this.charsDrawn;
            }
            else
            {
                // Accents step back by the previous letter's advance and draw over it; 107 draws
                // under the next letter without moving.
                if (code != 107)
                {
                    x -= xAdvance;
                }
                if (code == 102)
                {
                    this.drawClipped(this.arrowImage, x + 2, y - 4 + 2, 9, 4, 390, 125);
                    this.drawClipped(this.arrowImage, x, y - 4, 9, 4, 406, 0);
                }
                if (code == 103)
                {
                    this.drawClipped(this.arrowImage, x + 1 + 2, y - 2 + 2, 6, 2, 390, 130);
                    this.drawClipped(this.arrowImage, x + 1, y - 2, 6, 2, 406, 5);
                }
                if (code == 104)
                {
                    this.drawClipped(this.arrowImage, x + 2, y - 4 + 2, 6, 4, 390, 133);
                    this.drawClipped(this.arrowImage, x, y - 4, 6, 4, 406, 8);
                }
                if (code == 105)
                {
                    this.drawClipped(this.arrowImage, x + 2, y - 5 + 2, 5, 5, 390, 138);
                    this.drawClipped(this.arrowImage, x, y - 5, 5, 5, 406, 13);
                }
                if (code == 106)
                {
                    this.drawClipped(this.arrowImage, x + 2, y - 5 + 2, 5, 5, 390, 144);
                    this.drawClipped(this.arrowImage, x, y - 5, 5, 5, 406, 19);
                }
                if (code == 107)
                {
                    this.drawClipped(this.arrowImage, x + 2 + 2, y + 14 + 2, 4, 6, 390, 150);
                    this.drawClipped(this.arrowImage, x + 2, y + 14, 4, 6, 406, 25);
                }
            }
            if (code != 107)
            {
                x += xAdvance;
            }
        }
    }

    
    /**
     * Draws one centred line in the title font, whose widths and strip offsets come from
     * GameCanvas.charWidths and GameCanvas.spriteOffsets; frameCounter carries x across the line.
     */
    private void drawLetters(int y, final String s)
    {
        int yDeflect = 0;
        int letterW = 0;
        final int len = s.length();
        final char[] chars = s.toCharArray();
        int totalWidth = 0;
        for (int k = 0; k < len; ++k)
        {
            int code;
            if ((code = chars[k]) < 102)
            {
                // The four shifts fold the character codes into the compact index range of the
                // width table; the drawing loop repeats them.
                if (code >= 95)
                {
                    code -= 4;
                }
                if (code >= 65)
                {
                    code -= 7;
                }
                if (code >= 48)
                {
                    code -= 4;
                }
                if (code >= 43)
                {
                    code -= 10;
                }
                totalWidth += GameCanvas.charWidths[code - 32];
                ++totalWidth;
            }
        }
        // The starting x centres the measured width on the canvas.
        this.frameCounter = this.canvasWidth - totalWidth >> 1;
        for (int k = 0; k < len; ++k)
        {
            int code;
            if ((code = chars[k]) == 46)
            {
                this.drawClipped(this.arrowImage, this.frameCounter, y + 22 - 7, 7, 7, 242, 85);
            }
            else if (code < 102)
            {
                // Glyphs for codes below 78 sit at y 48 of the strip and the rest at y 70.
                yDeflect = 48;
                if (code >= 78)
                {
                    yDeflect = 70;
                }
                if (code >= 95)
                {
                    code -= 4;
                }
                if (code >= 65)
                {
                    code -= 7;
                }
                if (code >= 48)
                {
                    code -= 4;
                }
                if (code >= 43)
                {
                    code -= 10;
                }
                letterW = GameCanvas.charWidths[code - 32];
                if (code > 32)
                {
                    this.graphics2.setClip(this.frameCounter, y, letterW, 22);
                    this.arrowImage.draw(this.graphics2, this.frameCounter - GameCanvas.spriteOffsets[code - 33], y - yDeflect, 20);
                }
                ++letterW;
            }
            else
            {
                // Accents step back by the last letter's width and draw over it, as in drawText.
                if (code != 107)
                {
                    this.frameCounter -= letterW;
                }
                if (code == 102)
                {
                    this.drawClipped(this.arrowImage, this.frameCounter, y - 7, 17, 8, 359, 103);
                }
                if (code == 103)
                {
                    this.drawClipped(this.arrowImage, this.frameCounter, y - 7, 14, 6, 359, 111);
                }
                if (code == 104)
                {
                    this.drawClipped(this.arrowImage, this.frameCounter + 1, y - 7, 13, 8, 359, 117);
                }
                if (code == 105)
                {
                    this.drawClipped(this.arrowImage, this.frameCounter + 2, y - 7, 10, 10, 359, 125);
                }
                if (code == 106)
                {
                    this.drawClipped(this.arrowImage, this.frameCounter + 3, y - 7, 10, 10, 359, 135);
                }
                if (code == 107)
                {
                    this.drawClipped(this.arrowImage, this.frameCounter + 4, y + 19, 9, 11, 359, 145);
                }
            }
            if (code != 107)
            {
                this.frameCounter += letterW;
            }
        }
    }

    
    /**
     * Draws a title-font line at cursorY and moves 24 down.
     */
    private void drawLine(final String s)
    {
        this.drawLetters(this.cursorY, s);
        this.cursorY += 24;
    }

    
    /**
     * Fills the whole canvas with one colour, resetting the clip first.
     */
    private void fillScreen(final int r, final int g, final int b)
    {
        this.graphics2.setColor(r, g, b);
        this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        this.graphics2.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    }

    
    /**
     * Starts a full-screen page: advances frame, fills with blue and, when arg is 1, draws
     * barImage centred. cursorY ends at 40 either way.
     */
    private void showLoading(final int arg)
    {
        ++this.frame;
        this.fillScreen(66, 150, 253);
        if (arg == 1)
        {
            this.barImage.draw(this.graphics2, this.canvasWidth >> 1, this.canvasHeight >> 1, 3);
            this.cursorY = 10;
        }
        this.cursorY = 10;
        this.cursorY += 30;
    }

    
    /**
     * Title screen: background, a blinking two-line prompt, a small label at the bottom left and,
     * in demo modes, message 179 near the top right. Nothing is drawn until bgImage is loaded.
     */
    private void drawTitle()
    {
        if (this.bgImage != null)
        {
            ++this.frame;
            this.fillScreen(62, 155, 247);
            this.bgImage.draw(this.graphics2, this.canvasWidth >> 1, this.canvasHeight >> 1, 3);
            // Bit 2 of frame shows the prompt for 4 frames and hides it for the next 4.
            if ((this.frame & 4) == 0)
            {
                this.drawText(3, this.canvasHeight * 80 / 100, GameCanvas2.messages[33], 1);
                this.drawText(3, this.canvasHeight * 80 / 100 + 14, GameCanvas2.messages[34], 1);
            }
            this.pressed = 0;
            this.charsDrawn = 0;
            this.charLimit = 9999;
            this.drawSmallText(2, this.canvasHeight - 20, ";ACME", 0);
            // The label appears only when the ms-demoMode application property is "1" or "2". For
            // a 5-char message, x is canvasWidth - 84 + 18, which is canvasWidth - 66.
            if ("1".equals(this.demoMode2) || "2".equals(this.demoMode2))
            {
                this.drawSmallText(this.canvasWidth - (GameCanvas2.messages[179].length() + 1) * 14 + (GameCanvas2.messages[179].length() - 2) * 6, 10, GameCanvas2.messages[179], 0);
            }
        }
    }

    
    /**
     * The three loading screens share one bar: screen 10 fills 0..25, screen 11 fills 25..50 and
     * screen 19 fills 50..110, since cursorTimer falls from 200, 200 and 480 by 24 per frame.
     */
    private void drawProgressA()
    {
        this.drawProgressBar(50 - this.cursorTimer / 8);
    }

    
    /**
     * The loading image is drawn once and dropped; later frames only redraw the bar over it.
     */
    private void drawProgressB()
    {
        if (this.fontMenu != null)
        {
            this.fillScreen(255, 255, 255);
            this.fontMenu.draw(this.graphics2, this.canvasWidth >> 1, this.canvasHeight >> 1, 3);
            this.fontMenu = null;
        }
        this.drawProgressBar(110 - this.cursorTimer / 8);
    }

    
    private void drawProgressC()
    {
        if (this.fontDefault != null)
        {
            this.fillScreen(255, 255, 255);
            this.fontDefault.draw(this.graphics2, this.canvasWidth >> 1, this.canvasHeight >> 1, 3);
        }
        this.drawProgressBar(25 - this.cursorTimer / 8);
    }

    
    /**
     * Draws a 112 x 4 frame at the bottom centre, a 110-pixel track inside it, and n pixels of
     * fill from the track's left end.
     */
    private void drawProgressBar(final int n)
    {
        this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        this.graphics2.setColor(0, 0, 100);
        this.graphics2.fillRect((this.canvasWidth >> 1) - 55, this.canvasHeight - 5, 112, 4);
        this.graphics2.setColor(63, 40, 127);
        this.graphics2.fillRect((this.canvasWidth >> 1) - 54, this.canvasHeight - 4, 110, 2);
        this.graphics2.setColor(239, 144, 16);
        this.graphics2.fillRect((this.canvasWidth >> 1) - 54, this.canvasHeight - 4, n, 2);
    }

    
    /**
     * Draws a centred menu row; the highlighted row gets an animated marker at its left, using
     * sprite frames 113..116 chosen by pressTimer.
     */
    private void drawLabel(final boolean highlight, final String s)
    {
        this.labelX = 0;
        if (highlight)
        {
            this.drawText(this.labelX, this.cursorY, s, 1);
            // Animated selection marker left of the text
            int frameNo = this.pressTimer & 0x3;
            frameNo += 113;
            // spriteData holds four ints per sprite, so frameNo << 2 reads the marker width, which
            // is halved to centre it.
            this.drawSpriteAt(this.arrowImage, this.drawX - 14 - (super.spriteData[frameNo << 2] >> 1) + 5, this.drawOffY + this.cursorY - 1, frameNo);
        }
        else
        {
            this.drawText(this.labelX, this.cursorY, s, 1);
        }
        this.cursorY += 24;
    }

    
    private void drawCenteredLine(final String s)
    {
        this.drawText(0, this.cursorY, s, 1);
        this.cursorY += 24;
    }

    
    private void advanceLine()
    {
        this.cursorY += 6;
    }

    
    /**
     * Draws a bordered panel: a 33-pixel top strip, a body of listHeight - 30 and a 10-pixel
     * bottom strip, so 78 gives a 48-pixel body. It also sets cursorY, which the following text
     * lines use.
     */
    public final void drawPanel(final int listHeight)
    {
        this.cursorY = this.canvasHeight - 14 - this.listHeight >> 1;
        this.listHeight = listHeight;
        final int panelX = 2 + this.drawOffX;
        int panelY = this.drawOffY + this.cursorY;
        panelY -= 6;
        final int innerWidth = this.canvasWidth - 4 - 10;
        this.listHeight -= 38;
        panelY -= 3;
        this.listHeight += 8;
        // The body is filled first; the strips and borders are clipped pieces of arrowImage drawn
        // over its edges.
        this.graphics2.setColor(186, 177, 80);
        this.graphics2.fillRect(panelX + 10, panelY + 33, innerWidth, this.listHeight);
        this.drawClipped(this.arrowImage, panelX, panelY, innerWidth, 33, 0, 92);
        this.drawClipped(this.arrowImage, panelX + innerWidth, panelY, 10, 33, 307, 92);
        // Side borders are tiled in 104-pixel pieces
        if (this.listHeight < 104)
        {
            this.drawClipped(this.arrowImage, panelX, panelY + 33, 10, this.listHeight, 407, 70);
            this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33, 10, this.listHeight, 407, 70);
        }
        else if (this.listHeight < 208)
        {
            this.drawClipped(this.arrowImage, panelX, panelY + 33, 10, 104, 407, 70);
            this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33, 10, 104, 407, 70);
            // Example: a body of 150 draws one 104-pixel piece and then a 47-pixel remainder (46 +
            // 1).
            this.remainderHeight = this.listHeight - 104;
            this.drawClipped(this.arrowImage, panelX, panelY + 33 + 104, 10, this.remainderHeight + 1, 407, 70);
            this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33 + 104, 10, this.remainderHeight + 1, 407, 70);
        }
        else if (this.listHeight < 312)
        {
            this.drawClipped(this.arrowImage, panelX, panelY + 33, 10, 104, 407, 70);
            this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33, 10, 104, 407, 70);
            this.drawClipped(this.arrowImage, panelX, panelY + 33 + 104, 10, 104, 407, 70);
            this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33 + 104, 10, 104, 407, 70);
            this.remainderHeight = this.listHeight - 208;
            this.drawClipped(this.arrowImage, panelX, panelY + 33 + 208, 10, this.remainderHeight + 2, 407, 70);
            this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33 + 208, 10, this.remainderHeight + 2, 407, 70);
        }
        this.drawClipped(this.arrowImage, panelX, panelY + 33 + this.listHeight, innerWidth, 10, 0, 126);
        this.drawClipped(this.arrowImage, panelX + innerWidth, panelY + 33 + this.listHeight, 10, 10, 307, 126);
    }

  
  /**
   * Main menu: rows depend on ms-upSell and ms-demoMode. Indices match updateMainMenu: demo rows
   * first, then the upsell row, then play in normal mode, while the fixed rows shift by
   * upsellOption + demoOption.
   */
  private void buildMainMenu()
  {
    showLoading(1);
    cursorY = 30;
		if(upSell.equals("1") || upSell.equals("2"))
		{
			upsellOption = 1;
		}
		if(demoMode2.equals("1"))
		{
			demoLevel = 1;
		}
    if(demoMode2.equals("2"))
    {
      demoOption = 1;
      demoLevel = 2;
    }
    // The height is 36 plus 24 per row; with no extra rows that is 36 + 24 * 6 = 180.
    drawPanel(36 + 24*(6 + buttonStates[0] + upsellOption + demoOption));
    drawCenteredLine(messages[1]);
    advanceLine();
    if (demoMode2.equals("1")){
      drawLabel(flags[2] == 0, messages[188]);
    }
		else if (demoMode2.equals("2")){ 
      drawLabel(flags[2] == 0, messages[186]);
      drawLabel(flags[2] == 1, messages[188]);
    }
		if(upsellOption == 1)
		{
			// The upsell row sits after the demoLevel demo rows.
			drawLabel(flags[2] == 0 + demoLevel, messages[200]);
		}
    if (demoMode2.equals("0")) {
      drawLabel(flags[2] == 0 + upsellOption, messages[2]);
    }
    drawLabel(flags[2] == 1 + upsellOption + demoOption, messages[3]);
    drawLabel(flags[2] == 2 + upsellOption + demoOption, messages[4]);
    drawLabel(flags[2] == 3 + upsellOption + demoOption, messages[5]);
    drawLabel(flags[2] == 4 + upsellOption + demoOption, messages[6]);

		if(demoMode2.equals("1") || demoMode2.equals("2"))
		{
			// Demo modes label the exit row with message 180.
			drawLabel(flags[2] == 5 + upsellOption + demoOption, messages[180]);
		}
		else
		{
			drawLabel(flags[2] == 5 + upsellOption + demoOption, messages[7]);
		}
		

    if(buttonStates[0] == 1)
    {
      drawLabel(flags[2] == 6 + upsellOption + demoOption, messages[8]);
    }
  }


  /**
   * Story page: up to three images, then a framed text panel from y 188 to the bottom with scroll
   * arrows, showing the wrapped text one more character per frame.
   */
  private void drawStory()
  {
		showLoading(0);
    frame++;
    panelY = 140;
  	panelY += 48;
  	cursorY = panelY + 11;
  	int i1 = storyGroup * 5;
  	graphics2.setClip(0, 0, canvasWidth, canvasHeight);
  	drawIcon(activeSprite4, storyTable[i1]);
  	drawIcon(activeSprite5, storyTable[i1 + 1]);
  	drawIcon(activeSprite6, storyTable[i1 + 2]);
  	panelHeight = canvasHeight - panelY;
  	graphics2.setColor(16, 52, 123);
  	graphics2.fillRect(0, panelY, canvasWidth, panelHeight);
  	panelHeight -= 24;
  	// For canvasHeight 320 the panel is 132 high, 108 after the soft-key area, giving (108 - 22) /
  	// 20 = 4 lines.
  	visibleLines = (panelHeight - 22) / 20;
  	graphics2.setColor(255, 155, 0);
  	graphics2.fillRect(1, panelY + 1, canvasWidth - 2, panelHeight - 2);
  	drawBorderBox(1, panelY + 1, canvasWidth - 2, panelHeight - 2, 0xff, 0xff, 0x96, 0xd1, 0x7d, 0);
  	drawBorderBox(7, panelY + 1 + 6, canvasWidth - 2 - 12, panelHeight - 2 - 12, 0xd1, 0x7d, 0, 0xff, 0xff, 0x96);
    if((frame & 4) == 0)
    {
      if(scrollLine > 0)
      {
        drawClipped(arrowImage, canvasWidth - 10 >> 1, panelY + 1, 9, 5, 0, 0);
      }
      if(scrollLine + visibleLines <= lineTotal)
      {
        drawClipped(arrowImage, canvasWidth - 10 >> 1, panelY + panelHeight - 6, 9, 5, 0, 4);
      }
    }
    // Counters restart each frame, so charLimit caps the whole page; drawSmallText sets lastLine
    // once it stops early.
    charsDrawn = 0;
    lastLine = 0;
    for(loopIndex = 0; loopIndex < visibleLines; loopIndex++)
    {
      drawSmallText(9, cursorY, textLines[loopIndex + scrollLine], 0);
      cursorY += 20;
    }

    // Reveals one more character per frame until fire sets 9999.
    if(charLimit < 9999)
    {
      charLimit++;
    }
  }


  /**
   * Draws a story image placed by its iconTypes entry; id 0 draws nothing. Anchors are standard
   * Graphics values: 36 is BOTTOM | LEFT, 40 BOTTOM | RIGHT, 3 HCENTER | VCENTER.
   */
  private void drawIcon(DeviceImage ld, int i)
  {
    if(i == 0)
    {	
      return;
    }
    byte byte0;
    if((byte0 = iconTypes[i]) == 0)
    {
      ld.draw(graphics2, 0, 0, 20);
    }
    if(byte0 == 1)
    {
      ld.draw(graphics2, 4, panelY, 36);
    }
    if(byte0 == 2)
    {
      ld.draw(graphics2, canvasWidth - 4, panelY, 40);
    }
    if(byte0 == 3)
    {
      ld.draw(graphics2, canvasWidth / 2, panelY / 2, 3);
    }
    if(byte0 == 4)
    {
      int i1 = canvasHeight - panelHeight;
      ld.draw(graphics2, 0, i1, 36);
    }
  }


  /**
   * Ending screen: in group 0 with language 1 it loads /cs27.png, draws it as image 27 and drops
   * it again each frame; otherwise it draws the group's first image.
   */
  private void drawEnding()
  {
  	showLoading(0);
  	int i = storyGroup * 5;
  	  if(storyGroup == 0 && language == 1)
		{
			i = 5;
		} 
    if(storyGroup == 0 && language == 1) {  
	
		tempImage = new DeviceImage("/cs27.png");	
		drawIcon(tempImage, 27);
		tempImage = null;
		return;
    } else {
		    
			drawIcon(activeSprite4, storyTable[i]);
    }
  }


  private void drawOptionsMenu()
  {
  	int i1 = 0;
    showLoading(1);
    cursorY = 30;
    // i1 counts the rows shown before the sound toggle: one for audioSupport 1 or 2, two for
    // audioSupport 3. Every later row index is offset by it.
    if(audioSupport == 1 || audioSupport == 2)
    {
      i1 = 1;
    }
    if(audioSupport == 3)
    {
      i1 = 2;
    }
    // langCode "1" keeps the language row in the menu.
    if(langCode.equals("1"))
    {
      languageOption = 1;
    }
    // Example: audioSupport 2 with music gives 6 + 24 * (2 + 1 + 1 + 1) = 126 pixels.
    drawPanel(6 + 24*(2 + i1 + 1 + languageOption));
    drawCenteredLine(messages[4]);
    advanceLine();
    // Each sound row shows the current state: audioSupport 1 uses messages 59 or 58 by soundMode,
    // 2 uses 57 or 56, and 3 shows one row of each kind.
    if(audioSupport != 0)
    {
      if(audioSupport == 1)
      {
        if(soundMode == 0)
        {
          drawLabel(flags[15] == 0, messages[59]);
        } else
        if(soundMode == 1)
        {
          drawLabel(flags[15] == 0, messages[58]);
        }
      } else
      if(audioSupport == 2)
      {
        if(soundMode == 0)
        {
          drawLabel(flags[15] == 0, messages[57]);
        } else
        if(soundMode == 2)
        {
          drawLabel(flags[15] == 0, messages[56]);
        }
      } else
      if(soundMode == 0)
      {
        drawLabel(flags[15] == 0, messages[59]);
        drawLabel(flags[15] == 1, messages[57]);
      } else
      if(soundMode == 1)
      {
        drawLabel(flags[15] == 0, messages[58]);
        drawLabel(flags[15] == 1, messages[57]);
      } else
      {
        drawLabel(flags[15] == 0, messages[59]);
        drawLabel(flags[15] == 1, messages[56]);
      }
    }
    // The vibration label follows its current state.
    if(vibration == 0)
    {
      drawLabel(flags[15] == i1, messages[17]);
    } else
    {
      drawLabel(flags[15] == i1, messages[16]);
    }
    if(languageOption == 1)
    {
      drawLabel(flags[15] == i1 + 1, messages[18]);
    }
    drawLabel(flags[15] == i1 + 1 + languageOption, messages[51]);
  }


  /**
   * Records page for one level: heading, level name and number, then its three scores, with arrows
   * where a neighbouring level is open.
   */
  private void drawRecords()
  {
    showLoading(1);
    cursorY = 30;
    drawPanel(198);
    drawCenteredLine(messages[55]);
    advanceLine();
    if((frame & 4) == 0)
    {
      frameCounter += drawOffX;
      if(recordsRow > 0)
      {
        drawClipped(arrowImage, drawOffX + (canvasWidth - 10 >> 1), drawOffY + cursorY - 6, 9, 5, 0, 0);
      }
      // saveData[10 + level] is the level's state; one row down is three levels ahead and one
      // column right is one level ahead.
      if(recordsRow < 6 && saveData[10 + recordsRow * 3 + recordsColumn + 3] != 0)
      {
        drawClipped(arrowImage, drawOffX + (canvasWidth - 10 >> 1), drawOffY + cursorY + 198 - 42, 9, 5, 0, 4);
      }
      if(recordsColumn > 0)
      {
        drawClipped(arrowImage, drawOffX + 25, drawOffY + cursorY + 60, 5, 9, 0, 0);
      }
      if(recordsColumn < 2 && saveData[10 + recordsRow * 3 + recordsColumn + 1] != 0)
      {
        drawClipped(arrowImage, drawOffX + canvasWidth - 30, drawOffY + cursorY + 60, 5, 9, 4, 0);
      }
    }
    advanceLine();
    drawCenteredLine(messages[62 + recordsRow]);
    drawCenteredLine(messages[35]);
    drawCenteredLine(messages[45] + " " + (recordsColumn + 1));
    advanceLine();
    for(int j = 0; j < 3; j++)
    {
      // The focused entry blinks
      if(focusedKey != recordsRow * 9 + recordsColumn * 3 + j || (frame & 4) == 0)
      {
        // Scores are stored negative as defaults, so the absolute value is shown.
        int l = getBlockValue(recordsColumn + recordsRow * 3, j);
        if(l < 0)
        {
          l = -l;
        }
        
        drawText(0, cursorY, (j + 1) + " " + l, 1);
      }
      cursorY += 24;
    }

  }


  /**
   * Language list on later visits. With langCode "lang.dat" it draws nothing, as
   * updateLanguageMenu moves on at once.
   */
  private void buildLanguageMenu()
  {
		if(langCode.equals("lang.dat"))
		{
			return;
		}
    	int i1 = 0;
    	if(savedLanguage > 0)
    	{
    	  i1 = 1;
    	}
	    showLoading(i1);
	    cursorY = 30;
	    drawPanel(96);
	    if(i1 == 1)
	    {
	      drawCenteredLine(messages[18]);
	    } else
	    {
	      drawCenteredLine("IDIOMA");
	    }
	    advanceLine();
	    advanceLine();
	    // 'h' and 'f' are accent codes drawn over the letter before, the same ones mapCharToString
	    // produces for 'Ê' and 'Ñ'.
	    drawLabel(flags[3] == 0, "PORTUGUEhS");
	    drawLabel(flags[3] == 1, "ESPANfOL");
  }

  /**
   * Language list shown before any strings are loaded, so its texts are literals.
   */
  private void buildLanguageMenuDefault()
  {
	langCode.equals("lang.dat");
    	int i1 = 0;
	    showLoading(i1);
	    cursorY = 30;
	    drawPanel(90);
	    drawCenteredLine("IDIOMA");
	    advanceLine();
	    advanceLine();
	    drawLabel(flags[3] == 0, "PORTUGUEhS");
	    drawLabel(flags[3] == 1, "ESPANfOL");    
  }

  /**
   * First language choice. Picking a row stores language 1 or 2, saves it and loads its strings,
   * then continues to the sound question, or to the splash or loading screen when there is no
   * audio.
   */
  private void updateFirstLanguage()
  {
    if(initPending == 1)
    {
      cursorTimer = 10;
      initPending = 0;
      flags[3] = 0;
      savedLanguage = language;
      baseOffX = canvasWidth;
      // Only the select key is offered: there is no screen to go back to.
      setSoftKeys(1, 0);
    }
    int i1 = 0;
    if(savedLanguage > 0)
    {
      i1 = 1;
    }
    int j = 0;
    handleOptionMenu(3, 2);
    if(i1 == 1 && menuChoice != -1)
    {
      soundId = 1;
    }
    
    if(menuChoice == 2)
    {
      nextScreen = 15;
    }
    // menuChoice 0 or 1 is the chosen row, so language becomes 1 or 2. It is stored in saveData[3]
    // and written before the strings are reloaded for it.
    if(menuChoice >= j && menuChoice <= j + 1)
    {
      language = flags[3] + 1;
      saveData[3] = (byte)language;
      writeSaveData();
      loadStrings(language);
      nextScreen = 15;
      // When setupDone is 0, the chosen language leads to screen 17. In audioSupport 0 the next
      // screen instead depends on whether a saved game exists: 10 if it does, 29 if not.
      if(setupDone == 0)
      {
	      nextScreen = 17;
        if(audioSupport == 0)
        {
          if(!hasSaveGame)
          {
            nextScreen = 29;
            return;
          }
          nextScreen = 10;
        }
      }
    }
  }


  /**
   * Sizes messages from the entry count at the start of pt.dat and fills three entries (sound
   * question, yes and no) in the chosen language: 1 for the first set, any other value for the
   * second. The other entries stay null until loadStrings(String) runs.
   */
  public final void loadStrings(int i)
  {
    try
    {
      InputStream inputstream = getClass().getResourceAsStream("pt.dat");
      dataStream = new DataInputStream(inputstream);
			int size = dataStream.readInt();
			messages = new String[size];
			dataStream.close();
    }
    catch(Exception exception) { }
    if(i == 1)
    {
      // Texts use the font's accent codes: 'f' after A is the mark mapCharToString gives to 'Ã'.
      messages[15] = "SOM";
      messages[25] = "SIM";
      messages[24] = "NAfO";
    } else
    {
      messages[15] = "SONIDO";
      messages[25] = "SIi";
      messages[24] = "NO";
    }
  }


  /**
   * Reset-progress confirmation: heading, three lines of warning, then yes and no rows.
   */
  private void drawResetConfirm()
  {
  	showLoading(1);
    cursorY = 30;
    drawPanel(186);
    drawCenteredLine(messages[51] + messages[29]);
    advanceLine();
    drawCenteredLine(messages[52]);
    drawCenteredLine(messages[53]);
    drawCenteredLine(messages[54]);
    advanceLine();
    advanceLine();
    drawLabel(flags[21] == 0, messages[25]);
    advanceLine();
    drawLabel(flags[21] == 1, messages[24]);
  }


  /**
   * Sound question shown once before the splash.
   */
  private void drawSoundQuestion()
  {
  	showLoading(0);
    cursorY = 30;
    drawPanel(78);
    drawCenteredLine(messages[15]);
    advanceLine();
    drawLabel(flags[17] == 0, messages[25]);
    drawLabel(flags[17] == 1, messages[24]);
  }


  /**
   * Interruption page: heading near the top and message 28 near the vertical centre.
   */
  private void drawInterruption()
  {
    showLoading(0);
    drawCenteredLine(messages[26]);
    advanceLine();
    advanceLine();
    advanceLine();
    cursorY = canvasHeight / 2 - 24;
    drawCenteredLine(messages[28]);
  }


  /**
   * Exit confirmation with yes and no rows.
   */
  private void drawExitConfirm()
  {
    showLoading(1);
    cursorY = 30;
    advanceLine();
    advanceLine();
    drawPanel(138);
    drawCenteredLine(messages[22] + messages[29]);
    advanceLine();
    drawCenteredLine(messages[30]);
    advanceLine();
    advanceLine();
    drawLabel(flags[8] == 0, messages[25]);
    drawLabel(flags[8] == 1, messages[24]);
  }


  /**
   * Quit-to-menu confirmation from the pause menu; demo modes use message 189 as the heading.
   */
  private void drawQuitConfirm()
  {
    showLoading(1);
    cursorY = 30;
    advanceLine();
    advanceLine();
    drawPanel(138);
    if (demoMode2.equals("1") || demoMode2.equals("2")){
    	drawCenteredLine(messages[189] + messages[29]);
    } else {
    	drawCenteredLine(messages[1] + messages[29]);
    }
    advanceLine();
    drawCenteredLine(messages[30]);
    advanceLine();
    advanceLine();
    drawLabel(flags[26] == 0, messages[25]);
    drawLabel(flags[26] == 1, messages[24]);
  }


  /**
   * Pause menu: resume, sound rows, vibration, help and quit. Row numbers match updatePauseMenu.
   */
  private void drawPauseMenu()
  {
    int i = 0;
    showLoading(1);
    cursorY = 30;
    if(audioSupport == 1 || audioSupport == 2)
    {
      i = 1;
    }
    if(audioSupport == 3)
    {
      i = 2;
    }
    // 12 + 24 per row; with audioSupport 3 that is 12 + 24 * 7 = 180.
    drawPanel(12 + 24 * (5 + i));
    drawCenteredLine(messages[26]);
    advanceLine();
    drawLabel(flags[13] == 0, messages[27]);
    System.out.println("SoundAvailable: " + audioSupport);
    if(audioSupport != 0)
    {
      if(audioSupport == 1)
      {
        if(soundMode == 0)
        {
          drawLabel(flags[13] == 1, messages[59]);
        } else
        if(soundMode == 1)
        {
          drawLabel(flags[13] == 1, messages[58]);
        }
      } else
      if(audioSupport == 2)
      {
        if(soundMode == 0)
        {
          drawLabel(flags[13] == 1, messages[57]);
        } else
        if(soundMode == 2)
        {
          drawLabel(flags[13] == 1, messages[56]);
        }
      } else
      if(soundMode == 0)
      {
        drawLabel(flags[13] == 1, messages[59]);
        drawLabel(flags[13] == 2, messages[57]);
      } else
      if(soundMode == 1)
      {
        drawLabel(flags[13] == 1, messages[58]);
        drawLabel(flags[13] == 2, messages[57]);
      } else
      {
        drawLabel(flags[13] == 1, messages[59]);
        drawLabel(flags[13] == 2, messages[56]);
      }
    }
    if(vibration == 0)
    {
      drawLabel(flags[13] == 1 + i, messages[17]);
    } else
    {
      drawLabel(flags[13] == 1 + i, messages[16]);
    }
    drawLabel(flags[13] == 1 + i + 1, messages[5]);
		if(demoMode2.equals("1") || demoMode2.equals("2"))
		{
			drawLabel(flags[13] == 2 + i + 1, messages[189]);
		}
		else
		{
			drawLabel(flags[13] == 2 + i + 1, messages[1]);
		}    
  }


  /**
   * Scrolling text page for the help, upsell and settings screens. Screen 33 uses the whole canvas
   * with no panel or heading.
   */
  private void drawTextScreen()
  {
    listHeight = 0;
    if (currentScreen == 33){
      showLoading(0);
      listHeight = canvasHeight - 10;
      
    } else {    
		  showLoading(1);
		  listHeight = canvasHeight - 40;
    }
    cursorY = 20;
    listHeight -= 23;
    if(listHeight > 205)
    {
      listHeight = 205;
    }
    if (currentScreen != 33){
	    drawPanel(listHeight);
	    drawCenteredLine(messages[hintMessage]);
	}
    advanceLine();
    // For canvasHeight 320 the height is capped at 205, so (205 - 35) / 20 + 1 = 9 lines show.
    visibleLines = (listHeight - 35) / 20 + 1;
    
    if(drawOffY == 0 && drawOffY == 0 && (frame & 4) == 0)
    {
      if(scrollLine > 0)
      {
        drawClipped(arrowImage, canvasWidth - 10 >> 1, cursorY - 6, 9, 5, 0, 0);
      }
      if(scrollLine + visibleLines <= lineTotal)
      {
        drawClipped(arrowImage, canvasWidth - 10 >> 1, cursorY + listHeight - 11, 9, 5, 0, 4);
      }
    }
    cursorY += 6;
    charsDrawn = 0;
    // The text appears at once, with no typewriter cap.
    charLimit = 9999;
    for(loopIndex = 0; loopIndex < visibleLines; loopIndex++)
    {
      drawSmallText(30, cursorY, textLines[loopIndex + scrollLine], 0);
      cursorY += 20;
    }
  }


  /**
   * Screen 28: asks whether to open the upsell link (message 204), with yes and no rows.
   */
  private void buildScoreMenu()
  {
	showLoading(1);
    cursorY = 30;
    advanceLine();
    advanceLine();
    drawPanel(120);
    drawCenteredLine(messages[204] + messages[29]);
    advanceLine();
    advanceLine();
    drawLabel(flags[28] == 0, messages[25]);
    advanceLine();
    drawLabel(flags[28] == 1, messages[24]);
  }


  /**
   * Splash: draws the current brand image centred on white; a failed draw leaves only the white
   * fill.
   */
  private void drawLogo()
  {
    fillScreen(255, 255, 255);
    try
    {
      brandLayer.draw(graphics2, canvasWidth >> 1, canvasHeight >> 1, 3);
    }
    catch(Exception exception) { }
  }


  /**
   * Screen 31, the demo start: with audioFlag "1" a red page under fontExtra, otherwise a panel;
   * both list messages 194..196.
   */
  private void buildCreditsMenu()
  {
    String as[] = new String[3];
    as[0] = messages[194];
    as[1] = messages[195];
    as[2] = messages[196];
    if(audioFlag.equals("1"))
    {
    	fillScreen(247, 0, 0);
      cursorY = 30;
      if(fontExtra != null)
      {
        fontExtra.draw(graphics2, canvasWidth >> 1, 10, 17);
      }
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      drawCenteredLine(messages[0]);
      drawCenteredLine(messages[179]);
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      for(int l = 0; l < as.length; l++)
      {
        if(!as[l].equals("60"))
        {
          drawCenteredLine(as[l]);
          continue;
        }
        drawCenteredLine("60");
      }

      return;
    }
    else
    {
      showLoading(1);
      cursorY = 30;
      advanceLine();
      advanceLine();
      drawPanel(120);
      drawCenteredLine(messages[179]);
      advanceLine();
      advanceLine();
      // In this layout "60" comes first and list entries equal to it are left out.
      drawCenteredLine("60");
      for(int j1 = 0; j1 < as.length; j1++)
      {
        if(!as[j1].equals("60"))
        {
          drawCenteredLine(as[j1]);
        }
      }

      return;
    }
  }


  /**
   * Screen 32 after a demo: with audioFlag "1" a red page with the buy prompt and message 199
   * wrapped, otherwise the text page filled by onStart.
   */
  private void drawStartScreen()
  {
    if(audioFlag.equals("1"))
    {
    	fillScreen(247, 0, 0);
      cursorY = 30;
      if(fontExtra != null)
      {
        fontExtra.draw(graphics2, canvasWidth >> 1, 10, 17);
      }
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      advanceLine();
      drawCenteredLine(messages[0]);
      drawCenteredLine(messages[190]);
      advanceLine();
      advanceLine();
      advanceLine();
      drawCenteredLine(messages[186]);
      if(audioFlag.equals("1"))
      {
        drawWrappedText(messages[199]);
      }
			else
			{
				advanceLine();
	      drawCenteredLine(messages[197]);
	      drawCenteredLine(messages[198]);				
			}
    } else
    {
		  drawTextScreen();
    }
  }


  // Breaks the text into centered lines at the last space that fits the screen width
  public final void drawWrappedText(String s)
  {
    String s1 = "";
    int i = 0;
    String s2 = "";
    for(int j = 0; j < s.length(); j++)
    {
      String s4;
      s1 = s1 + (s4 = String.valueOf(s.charAt(j)));
      if(s4.equals(" ") || s4.equals("\n"))
      {
        s2 = s1.trim();
        i = j;
      }
      // Width is estimated at 14 pixels per character. On overflow the line up to the last space or
      // newline is drawn and j rewinds to that break, so the loop's j++ resumes just after it. A
      // line with no break of its own is cut before the character that overflowed it. With
      // canvasWidth 240 the limit is 230, so a line breaks once it reaches 17 characters (238).
      if(s1.length() * 14 > canvasWidth - 10)
      {
        if(s2.length() == 0)
        {
          s2 = s1.substring(0, s1.length() - 1);
          i = j - 1;
        }
        j = i;
        drawCenteredLine(s2);
        s1 = "";
        s2 = "";
      }
    }

    // The rest after the last break is drawn; an empty rest still moves cursorY down 24.
    String s3 = s1;
    drawCenteredLine(s3);
  }


  /**
   * Draws a one-pixel frame just outside the rectangle: top and left edges in the first colour (i,
   * j, k), bottom and right edges in the second (l, i1, j1).
   */
  public final void drawBorderBox(int rX, int rY, int rWidth, int rHeight, int i, int j, int k, int l, int i1, int j1)
  {
    graphics2.setColor(i, j, k);
    graphics2.drawLine(rX, rY - 1, (rX + rWidth) - 1, rY - 1);
    graphics2.drawLine(rX - 1, rY, rX - 1, (rY + rHeight) - 1);
    graphics2.setColor(l, i1, j1);
    graphics2.drawLine(rX, rY + rHeight, (rX + rWidth) - 1, rY + rHeight);
    graphics2.drawLine(rX + rWidth, rY, rX + rWidth, (rY + rHeight) - 1);
  }


  /**
   * Level grid. On first entry it frees the gameplay and loading images and loads fontTitle, then
   * draws one 34-pixel band per row with the cursor, lock covers, level icons and clear markers.
   */
  private void drawLevelGrid()
  {
    if(fontTitle == null)
    {
      fontDefault = null;
      fontMenu = null;
      barImage = null;
      cachedImage = null;
      bgImage = null;
      hudSprite = null;
      activeTile = null;
      activeSprite1 = null;
      activeSprite2 = null;
      activeSprite3 = null;
      ringSprite = null;
      if(fontTitle == null)
      {
        fontTitle = new DeviceImage(196621);
      }
      System.gc();
    }
    drawOffY = 0;
    drawOffX = 0;
    showLoading(0);
    int full = 0;
    // The seventh row (levels 18..20) shows once all normal levels are cleared or level 17 has
    // been finished, and the list moves up 17 pixels to fit.
    if(allClear == 1 || saveData[5] == 1)
    {
      full = 1;
    }
    if(full == 1)
    {
      cursorY -= 17;
    }
    cursorY -= 4;
    drawLine(messages[61]);
    cursorY += 4;
    charsDrawn = 0;
    charLimit = 9999;
    for(int row = 0; row < 6 + full; row++)
    {
      int offset = 0;
      // Even rows use the sheet section 34 pixels lower, so rows alternate in look.
      if((row & 1) == 0)
      {
        offset = 34;
      }
      drawClipped(fontTitle, 0, cursorY, 240, 34, 0, offset);
      // The cursor highlight blinks on bit 1 of frame.
      if(row == levelRow && (frame & 2) == 0)
      {
        if(levelColumn == 0)
        {
          drawClipped(fontTitle, 32, cursorY, 54, 34, 0, 136 + offset);
        }
        if(levelColumn == 1)
        {
          drawClipped(fontTitle, 71, cursorY, 76, 34, 54, 136 + offset);
        }
        if(levelColumn == 2)
        {
          drawClipped(fontTitle, 132, cursorY, 54, 34, 130, 136 + offset);
        }
      }
      // A locked first level covers the whole band; otherwise only locked second and third levels
      // are covered.
      if(saveData[10 + row * 3] == 0)
      {
        graphics2.setClip(0, 0, canvasWidth, canvasHeight);
        if(offset == 0)
        {
          graphics2.setColor(33, 85, 189);
        } else
        {
          graphics2.setColor(16, 69, 156);
        }
        drawClipped(fontTitle, 0, cursorY, 240, 34, 0, 264 + offset);
        drawClipped(fontTitle, 70, cursorY, 77, 34, 0, 68 + offset);
        drawClipped(fontTitle, 131, cursorY, 55, 34, 77, 68 + offset);
      } else
      {
        // l1 has one bit per cleared level of the row; 7 means all three and shows a single
        // combined badge.
        int l1 = 0;
        if(saveData[10 + row * 3 + 0] == 2)
        {
          l1++;
        }
        if(saveData[10 + row * 3 + 1] == 2)
        {
          l1 += 2;
        }
        if(saveData[10 + row * 3 + 2] == 2)
        {
          l1 += 4;
        }
        int i2 = row;
        if(saveData[10 + row * 3 + 1] == 0)
        {
          drawClipped(fontTitle, 70, cursorY, 77, 34, 0, 68 + offset);
        }
        if(saveData[10 + row * 3 + 2] == 0)
        {
          drawClipped(fontTitle, 131, cursorY, 56, 34, 77, 68 + offset);
        }
        drawClipped(fontTitle, 3, cursorY + 5, 24, 24, 184, 68 + row * 24);
        if(l1 == 7)
        {
          drawClipped(fontTitle, 196, cursorY + 3, 36, 28, 208, 68 + i2 * 28);
          // About one frame in 256 adds a sparkle to the full badge.
          if((random.nextInt() & 0xff) == 0)
          {
            drawClipped(fontTitle, 193, cursorY - 2, 17, 17, 133, 68);
          }
        } else
        {
          if((l1 & 1) != 0)
          {
            drawClipped(fontTitle, 189, cursorY + 3, 18, 28, 244, 68 + i2 * 28);
          } else
          {
            drawClipped(fontTitle, 189, cursorY + 3, 18, 28, 240, 0);
          }
          if((l1 & 2) != 0)
          {
            drawClipped(fontTitle, 205, cursorY + 3, 16, 28, 262, 68 + i2 * 28);
          } else
          {
            drawClipped(fontTitle, 205, cursorY + 3, 16, 28, 258, 0);
          }
          if((l1 & 4) != 0)
          {
            drawClipped(fontTitle, 219, cursorY + 3, 18, 28, 278, 68 + i2 * 28);
          } else
          {
            drawClipped(fontTitle, 219, cursorY + 3, 18, 28, 274, 0);
          }
        }
        drawSmallText(109, cursorY + 8, messages[62 + row] + " " + messages[35], 4);
      }
      cursorY += 34;
    }

  }


    /**
     * Results screen over the frozen play scene: level name, shard icon, score, coins times 100,
     * time bonus and the total.
     */
    private void drawResults() {
        needRedraw = true;
        // Each image is created only when null, so a later change of zone does not reload
        // activeTile here.
        if (this.activeTile == null) {
            this.activeTile = new DeviceImage(196608 + this.zone);
        }
        if (this.hudSprite == null) {
            this.hudSprite = new DeviceImage(196619);
        }
        if (this.ringSprite == null) {
            this.ringSprite = new DeviceImage(196617);
        }
        this.drawScene();
        this.drawOffX = this.baseOffX;
        this.drawOffY = this.baseOffY;
        this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        this.cursorY = 20;
        this.drawPanel(210);
        this.drawCenteredLine(messages[44]);
        this.advanceLine();
        this.drawCenteredLine(messages[62 + this.mapRow]);
        this.drawCenteredLine(messages[35]);
        // With 50 or more coins counted the zone's shard sprite shows (124 for row 6, 111
        // otherwise), with a sparkle while clearTicks lasts; below 50 a silhouette shows instead.
        if (this.coinsShown >= 50) {
            int shardSprite = 111;
            if (this.mapRow == 6) {
                shardSprite = 124;
            }
            this.drawSpriteAt(this.activeTile, (this.canvasWidth >> 1) + 40, this.cursorY - 1, shardSprite);
            if (this.clearTicks > 0) {
                --this.clearTicks;
                this.drawSpriteAt(this.hudSprite, (this.canvasWidth >> 1) + 40, this.cursorY - 4, 117);
                System.out.println("Shard Sparkle");
            }
        } else {
            System.out.println("Shard Silhouete");
            this.drawSpriteAt(this.hudSprite, this.drawOffX + (this.canvasWidth >> 1) + 40, this.drawOffY + this.cursorY - 1, 112);
            this.clearTicks = 0;
        }
        this.drawCenteredLine("" + messages[45] + " " + (this.mapColumn + 1));
        this.advanceLine();
        this.drawText(15, this.cursorY, messages[46], 0);
        this.drawText(15, this.cursorY, "" + this.points, 2);
        this.cursorY+=24;
        // The ring icon sits in front of the coin count, which is padded with four spaces to clear
        // it.
        this.drawSpriteAt(this.ringSprite, 15, this.drawOffY + this.cursorY - 2, 34);
        System.out.println("Draw Rings");
        this.drawText(15, this.cursorY, "    " + this.coinsShown, 0);
        // The ring count is shown with "00" appended, which matches the * 100 in the total. For
        // example, coinsShown 12 shows 1200 and adds 1200.
        this.drawText(15, this.cursorY, "" + this.coinsShown + "00", 2);
        this.cursorY+=24;
        this.drawText(15, this.cursorY, messages[47], 0);
        this.drawText(15, this.cursorY, "" + this.timeBonus, 2);
        this.cursorY+=24;
        this.advanceLine();
        this.drawText(15, this.cursorY, messages[48], 0);
        // Total = points + coinsShown * 100 + timeBonus.
        this.drawText(15, this.cursorY, "" + (this.points + this.coinsShown * 100 + this.timeBonus), 2);
    }


    /**
     * Level intro: the scene with the level name and number from y 96.
     */
    private void drawLevelIntro() {
        int top = 96;
        this.drawScene();
        this.cursorY = top;
        this.drawCenteredLine(messages[62 + this.mapRow]);
        this.drawCenteredLine(messages[35]);
        this.advanceLine();
        this.drawCenteredLine("" + messages[45] + " " + (this.mapColumn + 1));
    }


    /**
     * Lost screen: the scene with blank lines, and once no retries remain a panel with retry and
     * quit rows.
     */
    private void drawLevelLost() {
        this.drawScene();

        this.cursorY = 10;
        this.drawCenteredLine("");
        this.drawCenteredLine("");
        this.drawCenteredLine("");
        if (this.deadTimer <= 0) {
            this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.drawPanel(78);
            this.drawCenteredLine(messages[41]);
            this.advanceLine();
            this.drawLabel(flags[6] == 0, messages[19]);
            if (!(demoMode2.equals("1") || demoMode2.equals("2"))) { // demo modes 1 and 2 show a different second entry
                this.drawLabel(flags[6] == 1, messages[1]);
            } else {
                this.drawLabel(flags[6] == 1, messages[189]);
            }
        } else {
            this.drawCenteredLine("");
            this.drawCenteredLine("");
        }
    }


    /**
     * Won screen: the scene with the info panel over it.
     */
    private void drawLevelWon() {
        this.drawScene();
        this.drawInfoPanel();
    }


    /**
     * Level name, number and message 37 from y 10, with message 60 blinking when a new record was
     * set.
     */
    public final void drawInfoPanel() {
        this.cursorY = 10;
        this.drawCenteredLine("");
        this.drawCenteredLine("");
        this.drawCenteredLine(messages[62 + this.mapRow]);
        this.drawCenteredLine(messages[35]);
        this.drawCenteredLine("" + messages[45] + " " + (this.mapColumn + 1));
        this.drawCenteredLine(messages[37]);
        this.drawCenteredLine("");
        if (this.hasBonus != 0 && (this.frame & 4) == 0) {
            this.drawCenteredLine(messages[60]);
        }
    }


    // Queues up to two icons that are drawn after the entities and the player.
    public final void setPendingIcon(int sprite, int x, int y) {
        // A third call before drawScene resets the queue overwrites the second entry.
        if (this.pendingIconX == -1) {
            this.pendingIconX = sprite;
            this.pendingIconY = x;
            this.pendingIconKind = y;
        } else {
            this.secondIconX = sprite;
            this.secondIconY = x;
            this.secondIconKind = y;
        }
    }


    /**
     * Draws play: background layers scrolled by cameraTop, each visible entity, the player, queued
     * overlays, caption, boss bar, HUD, progress bar and any open hint overlay.
     */
    private void drawScene() {
        this.drawOffX = 0;
        this.drawOffY = 0;
        ++this.frame;
        if (this.levelIndex == 0) {
            // On level 0 each of messages 71 and 70 is shown once. hint71Shown and hint70Shown
            // latch to 1 so the message is not retriggered.
            if (this.hint71Shown == 0 && this.hint71Open && this.hint71Armed) {
                this.showMessage(71);
                this.hint71Shown = 1;
            }
            if (this.hint70Shown == 0 && this.hint70Open && this.hint70Armed) {
                this.showMessage(70);
                this.hint70Shown = 1;
            }
        }
        if (this.levelIndex == 0) {
            if (this.hint71Shown == 0) {
                if (this.cameraTop > 1690 && this.hint71Armed) {
                    this.showMessage(71);
                    this.hint71Open = true;
                    this.hint71Shown = 1;
                }
            }
        } else {
            this.hint71Open = false;
            this.hint70Open = false;
            this.messageOpen = 0;
        }
        // Scroll in canvas pixels is cameraTop * canvasHeight / 256, halved again for zone 1
        // and divided by 4096 for zone 5, so those backgrounds move more slowly. For example,
        // cameraTop 512 and canvasHeight 160 give 320.
        this.scaledScroll = this.cameraTop * this.canvasHeight >> 8;
        if (this.zone == 1) {
            this.scaledScroll = this.cameraTop * this.canvasHeight >> 9;
        }
        if (this.zone == 5) {
            this.scaledScroll = this.cameraTop * this.canvasHeight >> 12;
        }
        // bandY places the 128-pixel repeating layer drawn by activeSprite3.
        this.bandY = 0 - this.scaledScroll % 128;
        // bandOffset is the scroll within one repeat of the zone's band pattern
        // (GameCanvas.sizeTable), then split into a band number and a pixel offset: 200 gives band
        // 3 and offset -8, and bandIndex 12 is the first of that band's four table entries.
        this.bandOffset = this.scaledScroll % GameCanvas.sizeTable[this.zone];
        this.bandIndex = this.bandOffset >> 6;
        this.bandOffset -= this.bandIndex << 6;
        this.bandOffset = 0 - this.bandOffset;
        this.bandIndex <<= 2;
        // Zone 5 draws four 64-pixel columns per band from x 0; the other zones draw three columns
        // from x 64 and skip each band's fourth entry.
        if (this.zone == 5) {
            this.bubbleAlpha = 0;
            while (this.bubbleAlpha < 6) {
                this.graphics2.setClip(0, this.bandOffset, this.canvasWidth, 64);
                this.tileX = 0;
                this.loopIndex = 0;
                while (this.loopIndex < 4) {
                    // Each entry times 64 picks the source row, so the clip shows one 64-pixel
                    // tile per column.
                    this.activeSprite2.draw(this.graphics2, this.tileX, this.bandOffset - (this.levelTable[this.bandIndex] << 6), 20);
                    this.bandIndex++;
                    this.tileX += 64;
                    loopIndex++;
                }
                this.bandOffset += 64;
                this.bubbleAlpha++;
            }
            this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            if (this.mapRow == 5) {
                this.activeSprite1.draw(this.graphics2, 0, this.canvasHeight - 320 + (this.cameraStart - this.cameraTop >> 3), 20);
            }
        } else {
            this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            if (this.zone == 1) {
                this.graphics2.setColor(63, 137, 255);
                this.graphics2.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                this.activeSprite3.draw(this.graphics2, 0, this.canvasHeight - 86 + (this.cameraStart - this.cameraTop >> 5), 20);
                this.bubbleAlpha = 0;
                while (this.bubbleAlpha < 6) {
                    this.graphics2.setClip(0, this.bandOffset, this.canvasWidth, 64);
                    this.tileX = 0;
                    this.loopIndex = 0;
                    while (this.loopIndex < 4) {
                        this.activeSprite2.draw(this.graphics2, this.tileX, this.bandOffset - (this.levelTable[this.bandIndex] << 6), 20);
                        this.bandIndex++;
                        this.tileX += 64;
                        this.loopIndex++;
                    }
                    this.bandOffset += 64;
                    this.bubbleAlpha++;
                }
            } else {
                // The background slides from y = 0 down to y = canvasHeight - 320 as cameraTop
                // goes from 0 to cameraStart. For example, with canvasHeight 160 and cameraTop at
                // half of cameraStart, y is -80. cameraStart must not be 0, and the same holds for
                // the progress bar below.
                this.activeSprite1.draw(this.graphics2, 0, 0 - this.cameraTop * (320 - this.canvasHeight) / this.cameraStart, 20);
                this.hillIndex = 0;
                while (this.hillIndex < 4) {
                    this.activeSprite3.draw(this.graphics2, 32, this.bandY, 20);
                    this.bandY += 128;
                    this.hillIndex++;
                }
                this.bubbleAlpha = 0;
                while (this.bubbleAlpha < 6) {
                    this.graphics2.setClip(0, this.bandOffset, this.canvasWidth, 64);
                    this.tileX = 0 + 64;
                    this.loopIndex = 0;
                    while (this.loopIndex < 3) {
                        this.activeSprite2.draw(this.graphics2, this.tileX, this.bandOffset - (this.levelTable[this.bandIndex] << 6), 20);
                        this.bandIndex++;
                        this.tileX += 64;
                        this.loopIndex++;
                    }
                    this.bandIndex++;
                    this.bandOffset += 64;
                    this.bubbleAlpha++;
                }
            }
        }
        // The overlay queue is emptied before entities are drawn.
        this.pendingIconX = -1;
        this.secondIconX = -1;
        this.loopIndex = 0;
        while (this.loopIndex < this.spriteCount) {
            this.entityTypeCur = this.entityType[this.loopIndex];
            if (this.entityTypeCur > -1) {
                this.drawY = this.entityY[this.loopIndex] - this.cameraTop;
                // Only entities from 15 units above to 127 below cameraTop are drawn.
                if (this.drawY < 128 && this.drawY > -16) {
                    this.drawX2 = this.entityX[this.loopIndex];
                    switch (this.entityTypeCur) {
                        case 3:
                            if (this.entityState[this.loopIndex] == 0) {
                                // Uncollected coins spin through sprites 6..9, two frames each;
                                // collected coins show 28 plus state / 4.
                                this.spriteType = this.frame >> 1 & 3;
                                this.spriteType += 6;
                                this.drawSpriteBottom(this.ringSprite, this.drawX2, this.drawY, this.spriteType);
                                break;
                            }
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 28 + (this.entityState[this.loopIndex] >> 2));
                            break;
                        case 10:
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 28 + (this.entityState[this.loopIndex] >> 2));
                            break;
                        case 22:
                            this.spriteType = this.entityParam[this.loopIndex] + 88;
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, this.spriteType);
                            break;
                        case 21:
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 82 + (this.entityState[this.loopIndex] >> 1));
                            break;
                        case 4:
                        case 11:
                            // Springs: state 5..8 shows the pressed sprite 51, 4 lower, and state
                            // 1..4 the sprite 10, 2 higher.
                            this.drawX2 += this.entityVelX[this.loopIndex];
                            if (this.entityState[this.loopIndex] > 0) {
                                if (this.entityState[this.loopIndex] <= 4) {
                                    this.drawY -= 2;
                                    this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 10);
                                    break;
                                }
                                this.drawY += 4;
                                this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 51);
                                break;
                            }
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 13);
                            break;
                        case 0:
                        case 9:
                            if (this.entityState[this.loopIndex] > 0) {
                                this.drawY += 4;
                            }
                            this.drawSpriteScaled(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, 0);
                            break;
                        case 18:
                            int slot = this.loopIndex;
                            byte[] params = this.entityParam;
                            // Flying coins use entityParam as their own frame counter, so drawing
                            // advances their spin.
                            params[slot] = (byte) (params[slot] + 1);
                            this.spriteType = this.entityParam[this.loopIndex] >> 1 & 3;
                            this.spriteType += 6;
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, this.spriteType);
                            break;
                        case 19:
                            this.drawSpriteScaled(this.ringSprite, this.drawX2, this.drawY, 45 + (this.entityState[this.loopIndex] >> 1));
                            break;
                        case 7:
                            if (this.entityState[this.loopIndex] > 4) {
                                this.drawY += 4;
                            }
                            // Enemy sprite per zone: a base id, a two-frame flap on bit 1 or 2 of
                            // frame, and entityParam choosing the facing.
                            if (this.zone == 0) {
                                this.spriteType = 58;
                                if ((this.frame & 2) == 0) {
                                    this.spriteType += 2;
                                }
                                if (this.entityParam[this.loopIndex] == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.zone == 1) {
                                this.spriteType = 62;
                                if ((this.frame & 4) == 0) {
                                    this.spriteType += 2;
                                }
                                if (this.entityParam[this.loopIndex] == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.zone == 2) {
                                this.spriteType = 66;
                                if ((this.frame & 2) == 0) {
                                    this.spriteType += 2;
                                }
                                if (this.entityParam[this.loopIndex] == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.zone == 3) {
                                this.spriteType = 70;
                                if (this.entityParam[this.loopIndex] == 0) {
                                    this.spriteType = 102;
                                }
                                if ((this.frame & 2) == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.zone == 4) {
                                this.spriteType = 72;
                                if (this.entityParam[this.loopIndex] == 0) {
                                    this.spriteType = 74;
                                }
                                if ((this.frame & 4) == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.zone == 5) {
                                // Zone 5 cycles 0, 1, 2, 3, 4, 3, 2, 1 over 16 frames, starting at
                                // sprite 104.
                                this.spriteType = this.frame >> 1;
                                this.spriteType &= 7;
                                if (this.spriteType > 4) {
                                    this.spriteType = 8 - this.spriteType;
                                }
                                this.spriteType += 104;
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            break;
                        case 1:
                        case 13:
                            this.drawX2 += this.entityVelX[this.loopIndex];
                            if (this.entityState[this.loopIndex] >= 4) {
                                // A crumbling platform shows 26 plus (state - 4) / 4 once state
                                // reaches 4.
                                this.drawSpriteScaled(this.activeTile, this.drawX2, this.drawY, 26 + (this.entityState[this.loopIndex] - 4 >> 2));
                                break;
                            }
                            if (this.entityState[this.loopIndex] != 0 && this.entityState[this.loopIndex] <= 2) {
                                this.drawY += 4;
                            }
                            this.drawSpriteScaled(this.activeTile, this.drawX2, this.drawY, 1);
                            break;
                        case 2:
                        case 12:
                            if (this.entityState[this.loopIndex] > 0) {
                                this.drawY += 4;
                            }
                            this.drawX2 += this.entityVelX[this.loopIndex];
                            this.drawSpriteScaled(this.activeTile, this.drawX2, this.drawY, 2);
                            break;
                        case 14:
                            this.drawSpike(this.loopIndex, this.drawX2, this.drawY, 0);
                            break;
                        case 20:
                            if (this.invulnTimer > 0) {
                                this.drawY += 4;
                            }
                            if (this.aimLocked == 0 || (this.frame & 2) == 0) {
                                if (this.zone == 5) {
                                    this.drawSpriteBottom(this.activeTile, this.drawX2, this.drawY, 81);
                                } else {
                                    this.drawSpriteBottom(this.ringSprite, this.drawX2, this.drawY, 76 + this.zone);
                                }
                            }
                            // zone 3 draws two straight arms 14 units to each side. Otherwise
                            // one arm is drawn from armDx/armDy, plus a second from armDx2/armDy2
                            // when zone is 4 or more.
                            if (this.zone == 3) {
                                this.drawTargetMarker(this.drawX2 - 14, this.drawY + 10, this.drawX2 - 14, this.drawY + 10 + this.armDy, 0);
                                this.drawTargetMarker(this.drawX2 + 14, this.drawY + 10, this.drawX2 + 14, this.drawY + 10 + this.armDy2, 0);
                                break;
                            }
                            this.drawTargetMarker(this.drawX2, this.drawY + 10, this.drawX2 + this.armDx, this.drawY + 10 + this.armDy, 0);
                            if (this.zone < 4) break;
                            this.drawTargetMarker(this.drawX2, this.drawY + 10, this.drawX2 + this.armDx2, this.drawY + 10 + this.armDy2, 1);
                            break;
                        case 5:
                            // state / 4 picks sprite 11 with its overlay, then 53, then 54.
                            this.spriteType = this.entityState[this.loopIndex] >> 2;
                            if (this.spriteType == 0) {
                                this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 11);
                                this.deltaY = this.playerY - this.entityY[this.loopIndex];
                                // In phase 0, when the entity lies within -16 < deltaY < 24 of the
                                // playerY, the overlay sprite is queued instead of
                                // drawn. That way it is painted after the player and stays on top.
                                if (this.deltaY < 24 && this.deltaY > -16) {
                                    this.setPendingIcon(52, this.drawX2, this.drawY + 2);
                                } else {
                                    this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY + 2, 52);
                                }
                            }
                            if (this.spriteType == 1) {
                                this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 53);
                            }
                            if (this.spriteType != 2) break;
                            this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 54);
                            break;
                        case 6:
                            this.spriteType = this.entityState[this.loopIndex] >> 2;
                            if (this.spriteType == 0) {
                                this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 12);
                                this.deltaY = this.playerY - this.entityY[this.loopIndex];
                                if (this.deltaY < 24 && this.deltaY > -16) {
                                    this.setPendingIcon(55, this.drawX2, this.drawY + 2);
                                } else {
                                    this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY + 2, 55);
                                }
                            }
                            if (this.spriteType == 1) {
                                this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 56);
                            }
                            if (this.spriteType != 2) break;
                            this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 57);
                            break;
                        case 8:
                            // The finish object is drawn only in the first two levels of a row; it
                            // is lowered by 4 while the entity three slots later has a nonzero
                            // state.
                            if (this.mapColumn >= 2) break;
                            this.hitIndex = this.loopIndex + 3;
                            this.yOffset = 0;
                            if (this.entityState[this.hitIndex] > 0) {
                                this.yOffset = 4;
                            }
                            this.drawX2 += 4;
                            this.drawSpinningCoin(this.drawX2, this.drawY + this.yOffset);
                            this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY + this.yOffset, 39);
                            break;
                    }
                }
            }
            ++this.loopIndex;
        }
        // Player sprite: 14 by default, the odd neighbour when facing right; iconAdjust moves it
        // vertically.
        this.iconType = 14;
        this.extraIconType = -1;
        this.iconAdjust = 0;
        switch (this.playerState) {
            case 1: {
                // Hit: sprite 43. Rising faster than -13: 16. Falling faster than 3: 18.
                if (this.deadFlag == 1) {
                    this.iconType = 43;
                    break;
                }
                if (this.speedY < -13) {
                    this.iconType = 16;
                    break;
                }
                if (this.speedY > 3) {
                    this.iconType = 18;
                    break;
                }
                this.iconAdjust = -2;
                // For speedY from -13 to 3, the even frames 20, 22 and 24 cycle, and facingRight
                // adds 1 later to pick the odd neighbour. For example, -10 gives 20 and -9 gives
                // 22. Values outside that range use fixed frames.
                this.iconType = 20 + ((this.speedY - -13) % 3 << 1);
                if (this.jumping == 0 || this.speedY >= 0) break;
                // The extra overlay, from 30 to 33, is shown only while jumping is non-zero and
                // speedY is below 0. With facingRight set it is shifted by 68.
                this.extraIconType = 30 + (this.speedY - -13) % 4;
                break;
            }
            case 2: {
                this.iconType = 20 + (this.respawnTicks % 3 << 1);
                break;
            }
            case 3: {
                this.iconType = 37;
                if (this.idleCount != 0) break;
                this.iconAdjust = 4;
                break;
            }
            case 4: {
                this.iconType = 37;
                if (this.idleCount != 0) break;
                this.iconAdjust = 4;
                break;
            }
            case 5: {
                this.iconType = 49;
                break;
            }
            case 6: {
                // State 6 keeps the player on the carrying entity at the stored offset.
                this.playerX = this.entityX[this.ref] + this.entityVelX[this.ref] + this.offset;
            }
        }
        if (this.facingRight > 0) {
            ++this.iconType;
        }
        // While playerBlink is non-zero, the player is drawn only on even frames, so it blinks.
        if (this.playerBlink == 0 || (this.frame & 1) == 0) {
            this.drawSpriteCentred(this.hudSprite, this.playerX, this.playerY - this.cameraTop + this.iconAdjust + 1, this.iconType);
            if (this.extraIconType >= 0) {
                if (this.facingRight > 0) {
                    this.drawSpriteCentred(this.hudSprite, this.playerX, this.playerY - this.cameraTop, this.extraIconType + 98 - 30);
                } else {
                    this.drawSpriteCentred(this.hudSprite, this.playerX, this.playerY - this.cameraTop, this.extraIconType);
                }
            }
        }
        if (this.pendingIconX >= 0) {
            this.drawSpriteBottom(this.hudSprite, this.pendingIconY, this.pendingIconKind, this.pendingIconX);
        }
        if (this.secondIconX >= 0) {
            this.drawSpriteBottom(this.hudSprite, this.secondIconY, this.secondIconKind, this.secondIconX);
        }
        if (this.messageTimer > 0) {
            --this.messageTimer;
            if ((this.frame & 2) == 0) {
                this.cursorY = 48;
                this.drawCenteredLine(this.captionText);
            }
        }
        // Boss health bar: 110 * bossHealth / 2 >> 8, so 512 fills all 110 pixels and 256 fills
        // 55.
        if (this.bonusTimer != -1) {
            this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.graphics2.setColor(0, 0, 100);
            this.graphics2.fillRect(this.canvasWidth - 112 >> 1, this.canvasHeight - 7, 112, 6);
            this.graphics2.setColor(255, 0, 0);
            this.graphics2.fillRect(this.canvasWidth - 110 >> 1, this.canvasHeight - 6, 110 * this.bossHealth / 2 >> 8, 4);
        }
        // HUD: coin count top-left, retries icon below it (blinking while buttonStates[5] is on),
        // clock and score at the right.
        this.drawSpriteAt(this.ringSprite, 2, 2, 34);
        this.drawText(23, 2, "" + this.coinCount, 0);
        if (this.buttonStates[5] == 0 || (frame & 2) == 0) {
            this.drawSpriteAt(this.hudSprite, 2, 22, 35);
        }
        this.drawText(31, 25, "" + this.bonus, 0);
        // Counts how often the seconds value changed, for the demo start screen.
        int timeKey = this.seconds + 60 * this.minutes;
        if (timeKey != lastTickKey) {
            lastTickKey = timeKey;
            ++selectedIndex;
        }
        // Minutes show as one digit; 'e' is the code mapCharToCode gives ':', used here as the
        // separator.
        this.drawText(2, 2, "" + this.minutes % 10 + "e" + this.seconds / 10 + this.seconds % 10, 2);
        this.drawText(2, 26, "" + this.points, 2);
        this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        // Progress bar at the right edge: 160 pixels from y 60, red up to barLen, with the ring
        // marker at its end.
        this.barX = this.canvasWidth - 6;
        this.barY = 60;
        this.barMaxLen = 160;
        // Marker position on a bar 160 long: cameraTop / cameraStart of its length. For example,
        // half way gives 80.
        this.barLen = this.barMaxLen * this.cameraTop / this.cameraStart;
        this.graphics2.setColor(0, 0, 0);
        this.graphics2.fillRect(this.barX - 1, this.barY - 1, 4, this.barMaxLen + 2);
        this.graphics2.setColor(255, 255, 0);
        this.graphics2.fillRect(this.barX, this.barY, 2, this.barMaxLen);
        this.graphics2.setColor(255, 0, 0);
        this.graphics2.fillRect(this.barX, this.barY, 2, this.barLen);
        this.drawSpriteAt(this.ringSprite, this.barX - 9, this.barY + this.barLen - 5, 36);
        if (this.shakeTimer != 0) {
            this.charsDrawn = 0;
            this.charLimit = 9999;
            this.drawSmallText(0, this.canvasHeight - 20, "" + this.cameraTop, 1);
        }
        // Drawn only on screen 1. hint70Shown 0 shows 4 lines in a 118-high panel and hint70Shown 1
        // shows 8 lines in a 202-high panel. Any other hint70Shown keeps the previous visibleLines.
        if (this.messageOpen != 0 && currentScreen == 1) {
            this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            if (this.hint70Shown == 0) {
                this.visibleLines = 4;
            }
            if (this.hint70Shown == 1) {
                this.visibleLines = 8;
            }
            this.cursorY = 40;
            this.listHeight = 0;
            if (this.hint70Shown == 0) {
                this.listHeight = 118;
            }
            if (this.hint70Shown == 1) {
                this.listHeight = 202;
            }
            this.drawPanel(this.listHeight);
            // The up arrow appears when lines are scrolled off the top. The down arrow appears
            // while scrollLine + visibleLines does not pass lineTotal.
            if (this.scrollLine > 0) {
                this.drawClipped(this.arrowImage, this.canvasWidth - 10 >> 1, this.cursorY + 24, 9, 5, 0, 0);
            }
            if (this.scrollLine + this.visibleLines <= this.lineTotal) {
                this.drawClipped(this.arrowImage, this.canvasWidth - 10 >> 1, this.cursorY + this.listHeight + 19, 9, 5, 0, 4);
            }
            this.drawCenteredLine(messages[5]);
            this.advanceLine();
            this.charsDrawn = 0;
            this.charLimit = 9999;
            this.loopIndex = 0;
            while (this.loopIndex < this.visibleLines) {
                // The index is loopIndex + scrollLine, which must stay below the 100 entries of
                // textLines.
                this.drawSmallText(0, this.cursorY, this.textLines[this.loopIndex + this.scrollLine], 1);
                this.cursorY += 20;
                ++this.loopIndex;
            }
        }
        if (this.playerState == 6 && this.mapColumn == 2) {
            this.drawInfoPanel();
        }
    }


    // Draws a dotted line from (fromX, fromY) to (toX, toY) and the target sprite at its end.
    public final void drawTargetMarker(int fromX, int fromY, int toX, int toY, int variant) {
        int startY = fromY + this.damageSum;
        int endY = toY + (this.damageSum << 1);
        // Logical coordinates on a 0..128 scale are mapped to screen pixels: x * canvasWidth >> 7
        // and y * canvasHeight >> 7. damageSum moves the start by its value and the end by twice
        // its value.
        int scaledX = fromX * this.canvasWidth;
        int scaledY = startY * this.canvasHeight;
        fromX = scaledX >> 7;
        fromY = scaledY >> 7;
        scaledX = toX * this.canvasWidth;
        scaledY = endY * this.canvasHeight;
        toX = scaledX >> 7;
        toY = scaledY >> 7;
        scaledX = toX - fromX;
        scaledY = toY - fromY;
        int spanX = scaledX << 8;
        int spanY = scaledY << 8;
        int stepX = spanX / 7;
        int stepY = spanY / 7;
        for (int dot = 0; dot < 7; ++dot) {
            this.drawCursor(fromX + (stepX * dot >> 8), fromY + (stepY * dot >> 8));
        }
        // A mapRow outside 0..6 draws no target sprite. For 5 and 6 the variant picks the
        // sprite.
        if (this.mapRow == 0) {
            this.drawSpriteAt(this.ringSprite, toX - 24, toY - 12, 120);
        }
        if (this.mapRow == 1) {
            this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 119);
        }
        if (this.mapRow == 2) {
            this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 121);
        }
        if (this.mapRow == 3) {
            this.drawSpriteAt(this.ringSprite, toX - 24, toY - 12, 122);
        }
        if (this.mapRow == 4) {
            this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 127);
        }
        if (this.mapRow == 5) {
            if (variant == 0) {
                this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 123);
            } else {
                this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 125);
            }
        }
        if (this.mapRow == 6) {
            if (variant == 0) {
                this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 126);
            } else {
                this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 125);
            }
        }
    }


    public final void drawCursor(int x, int y) {
        int left = x - 5;
        int top = y - 5;
        this.drawSpriteAt(this.ringSprite, left, top, 118);
    }


    public final void drawSpike(int slot, int x, int y, int lift) {
        int next = slot + 1;
        // Skip one more slot when the following entity is not of kind 0.
        int stateSlot = entityType[next] != 0 ? next + 1 : next;
        int sink = 0;
        if (entityState[stateSlot] > 0) {
            sink = 4;
        }
        x += 4;
        y += 8;
        this.drawSpriteCentred(this.hudSprite, x, y + sink, 42);
        int angle = entityVelX[slot] & 0xF;
        byte column = this.entityX[slot];
        lift = lift + this.entityY[slot] + sink - this.cameraTop;
        int scaledX = column * this.canvasWidth;
        int scaledY = lift * this.canvasHeight;
        int px = scaledX >> 7;
        int py = scaledY >> 7;
        px += 7;
        py -= 6;
        int armX = 17 * this.sinTable[angle] >> 8;
        int armY = 17 * this.sinTable[angle + 4] >> 8;
        this.graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        this.graphics2.setColor(132, 132, 132);
        this.graphics2.drawLine(px + 1, py, px + 1 + armX, py - armY);
        this.graphics2.drawLine(px, py + 1, px + armX, py + 1 - armY);
        this.graphics2.setColor(214, 214, 214);
        this.graphics2.drawLine(px, py, px + armX, py - armY);
        int tipSprite = 40;
        if (entityVelX[slot] > 15 && (this.frame & 4) == 0) {
            tipSprite = 41;
        }
        this.drawSpriteAt(this.hudSprite, px + armX - 4, py - armY - 5, tipSprite);
    }


    public final void drawSpinningCoin(int x, int y)
    {
        int j;
        if((j = alpha & 0xff) > 127)
        {
            j = 255 - j;
        }

        int k;

        // Converts logical to screen units: 128 units span canvasWidth across and canvasHeight
        // down. x = 64 with canvasWidth = 240 gives 120.
        int l = x * canvasWidth;
        int i1 = y * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        k1 -= 28;

        int value = barLength == 0 ? 104 : 76;

        int i = (50 * j) >> 7;
            if(i == 50)
            {
                drawClipped(hudSprite, j1-25 , k1, 50, 28,
                            90, value);
            } 
            else
            {
                // always draw at least one column
                if(i == 0)
                {
                    i = 1;
                }
            	int x1 = j1 - (i >> 1);
                k = 6350 / i;
                int j2 = 0;
                for(int i2 = 0; i2 < i; i2++)
                {
                    drawClipped(hudSprite, x1, k1, 1, 28,
                            90 + (j2 >> 7),
                            value);
                    j2 += k;
                    x1++;
                }
        
            }
        
    }


    public final void drawSpriteScaled(DeviceImage image, int i, int j, int k)
    {
        int l = i * canvasWidth;
        int i1 = j * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        k <<= 2;
        drawClipped(image, j1, k1, super.spriteData[k],
                super.spriteData[k + 1], super.spriteData[k + 2],
                super.spriteData[k + 3]);
    }


    public final void drawSpriteAt(DeviceImage image, int i, int j, int k)
    {
        k <<= 2;
        drawClipped(image, i, j, super.spriteData[k],
                super.spriteData[k + 1], super.spriteData[k + 2],
                super.spriteData[k + 3]);
    }


    public final void drawSpriteCentred(DeviceImage image, int i, int j, int k)
    {
        int l = i * canvasWidth;
        int i1 = j * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        k1 += 2;
        k <<= 2;
        drawClipped(image, j1 - (super.spriteData[k] >> 1), k1
                - super.spriteData[k + 1], super.spriteData[k],
                super.spriteData[k + 1], super.spriteData[k + 2],
                super.spriteData[k + 3]);
    }


    public final void drawSpriteBottom(DeviceImage image, int i, int j, int k)
    {
        int l = i * canvasWidth;
        int i1 = j * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        k <<= 2;
        drawClipped(image, j1 - (super.spriteData[k] >> 1), k1,
                super.spriteData[k], super.spriteData[k + 1],
                super.spriteData[k + 2], super.spriteData[k + 3]);
    }


    public final void drawClipped(DeviceImage image, int i, int j, int k, int l, int i1,
            int j1)
    {
        graphics2.setClip(i, j, k, l);
        image.draw(graphics2, i - i1, j - j1, 20);
    }


    /**
     * Returns the game action for key code i, with j as the fallback. Digits 2, 4, 6, 8 and 5 give
     * UP, LEFT, RIGHT, DOWN and FIRE. The first group of keys gives 0, which drops the platform's
     * own mapping for them.
     */
    public final int mapKeyToAction(int i, int j)
    {
        switch(i)
        {
        default:
            break;

        case -10:
        case KEY_POUND:
        case KEY_STAR:
        case KEY_NUM0:
        case 100: // 'd'
        case 107: // 'k'
            j = 0;
            break;

        case KEY_NUM2:
            j = UP;
            break;

        case KEY_NUM4:
            j = LEFT;
            break;

        case KEY_NUM5:
            j = FIRE;
            break;

        case KEY_NUM6:
            j = RIGHT;
            break;

        case KEY_NUM8:
            j = DOWN;
            break;
        }
        return j;
    }


    public final synchronized void keyPressed(int i)
    {
        if(penaltyPending)
        {
            super.keyPressed(i);
            if(i == KEY_NUM0 || i == 109)
            {
                coinCount += 10;
                return;
            }
            if(i == KEY_STAR)
            {
                nextScreen = 14;
                return;
            }
            
        }
        
        super.keyPressed(i);
        penaltyPending = false;
        // keySoftLeft and keySoftRight are not cleared on release, because handleEvent never
        // touches them, so screen code must reset them (updateTitle does).
        if(i == -6)
        {
            onLeftSoftKey(leftSoftKey);
            keySoftLeft = 1;
        } else
        if(i == -7)
        {
            onRightSoftKey(rightSoftKey);
            keySoftRight = 1;
        } else
        {
            handleEvent(1, i);
        }
    }


    public final synchronized void keyReleased(int i)
    {
        keyHoldFrames = 0;
        handleEvent(0, i);
        if(currentScreen != 10 && currentScreen != 11 && currentScreen != 19)
        {
            cursorTimer = 0;
        }
        if(i == KEY_NUM1 || i == KEY_NUM3)
        {
            canJump = true;
        }
    }


    public final void keyRepeated(int i)
    {
    }


    public final void handleEvent(int i, int j)
    {
        if(j == -5)
        {
            keyFire = i;
            return;
        }
        if(j == KEY_STAR)
        {
            keyStar = i;
        }
        if(j == KEY_POUND)
        {
            keyPound = i;
        }
        if(j == KEY_NUM2)
        {
            keyUp = i;
        }
        if(j == KEY_NUM4)
        {
            keyLeft = i;
        }
        if(j == KEY_NUM6)
        {
            keyRight = i;
        }
        if(j == KEY_NUM8)
        {
            keyDown = i;
        }
        if(j == KEY_NUM5)
        {
            keyFire = i;
        }
        if(j == KEY_NUM1)
        {
            keyNum1 = i;
        }
        // '2' sets both keyUp and keyNum2.
        if(j == KEY_NUM2)
        {
            keyNum2 = i;
        }
        if(j == KEY_NUM3)
        {
            keyNum3 = i;
        }
        if(j == KEY_NUM7 || j == KEY_NUM9 || j == KEY_NUM0)
        {
            key0Pressed = i;
        }
        // Game actions drive the same flags as the digits above.
        int k = mapKeyToAction(j, getGameAction(j));
        if(k == UP)
        {
            keyUp = i;
        }
        if(k == DOWN)
        {
            keyDown = i;
        }
        if(k == LEFT)
        {
            keyLeft = i;
        }
        if(k == RIGHT)
        {
            keyRight = i;
        }
        if(k == FIRE)
        {
            keyFire = i;
        }
    }



    private void updateTitle()
    {
        if(initPending == 1)
        {
            setupDone = 1;
            initPending = 0;
            cursorTimer = 280;
            setSoftKeys(0, 0);
            cursorTimer = 10;
            soundId = 1;
        }
        soundId = 1;
        if(cursorTimer == 0)
        {
            if(keyUp == 1 || keyDown == 1 || keyLeft == 1 || keyRight == 1 || keyFire == 1 || keySoftLeft == 1 || keySoftRight == 1 || keyBack == 1 || keyStar == 1 || keyPound == 1 || keyNum1 == 1 || keyNum2 == 1 || keyNum3 == 1 || key0Pressed == 1)
            {
                keyUp = 0;
                keyDown = 0;
                keyLeft = 0;
                keyRight = 0;
                keyFire = 0;
                keySoftLeft = 0;
                keySoftRight = 0;
                keyBack = 0;
                keyStar = 0;
                keyPound = 0;
                keyNum1 = 0;
                keyNum2 = 0;
                keyNum3 = 0;
                key0Pressed = 0;
                nextScreen = 2;
            }
        } else
        {
            cursorTimer--;
        }
        Shell.markActive();
    }


    private void loadMapResources()
    {
        if(initPending == 1)
        {
            initPending++;
            cursorTimer = 200;
            new DeviceImage(196620);
            // Sized by levelDataLength, which stage 4 of loadFonts sets. That stage must run before
            // this one.
            levelData = new byte[levelDataLength];
            // Any read failure, including a file shorter than levelDataLength bytes, is swallowed
            // and leaves the unread tail of levelData zero.
            try
            {
                InputStream inputstream = getClass().getResourceAsStream("/map.bin");
                DataInputStream datainputstream;
                (datainputstream = new DataInputStream(inputstream)).readFully(levelData, 0, levelDataLength);
                datainputstream.close();
            }
            catch(Exception _ex) { }
        } else
        if(initPending == 2)
        {
            if(fontTitle == null)
            {
                fontTitle = new DeviceImage(196621);
            }
            if(ringSprite == null)
            {
                ringSprite = new DeviceImage(196617);
            }
            if(hudSprite == null)
            {
                hudSprite = new DeviceImage(196619);
            }
            initPending = 0;
        }
        cursorTimer -= 24;
        if(cursorTimer <= 0)
        {
            nextScreen = 19;
        }
        frameTimers[0] = initPending + 10;
    }


    private void loadSpriteSheets()
    {
        if(initPending == 1)
        {
            initPending++;
            cursorTimer = 480;
            fontMenu = new DeviceImage(196615);
            System.gc();
            setSoftKeys(0, 0);
        } else
        if(initPending == 2)
        {
            loopIndex = 0;
            while(loopIndex < 6) 
            {
                if(levelTiles[loopIndex] == null)
                {
                    levelTiles[loopIndex] = new DeviceImage(196608 + loopIndex);
                }
                loopIndex++;
            }
            initPending++;
        } else
        if(initPending == 3)
        {
            initPending++;
            try
            {
                // A failing sound call sets audioSupport to 0, after which drawMenuFrame and
                // advanceMenu leave soundMode unchanged.
                handleEvent(0, 0, 0);
            }
            catch(Exception _ex)
            {
                audioSupport = 0;
            }
        } else
        if(initPending == 4)
        {
            initPending++;
        } else
        if(initPending == 5)
        {
            loadDataFile(language);
            initPending = 0;
        }
        cursorTimer -= 24;
        if(cursorTimer <= 0)
        {
            nextScreen = 12;
        }
        frameTimers[0] = initPending + 20;
    }


    private void loadFonts()
    {
        if(initPending == 1)
        {
            initPending++;
            cursorTimer = 200;
            if(fontDefault == null)
            {
                fontDefault = new DeviceImage(196618);
            }
            setSoftKeys(0, 0);
            return;
        }
        if(initPending == 2)
        {
            initPending++;
        } else
        if(initPending == 3)
        {
            initPending++;
            levelWidths[0] = 288;
            levelWidths[1] = 324;
            levelWidths[2] = 366;
            levelWidths[3] = 326;
            levelWidths[4] = 342;
            levelWidths[5] = 382;
            levelWidths[6] = 334;
            levelWidths[7] = 398;
            levelWidths[8] = 398;
            levelWidths[9] = 404;
            levelWidths[10] = 364;
            levelWidths[11] = 458;
            levelWidths[12] = 492;
            levelWidths[13] = 464;
            levelWidths[14] = 452;
            levelWidths[15] = 444;
            levelWidths[16] = 460;
            levelWidths[17] = 480;
            levelWidths[18] = 420;
            levelWidths[19] = 588;
            levelWidths[20] = 674;
        } else
        if(initPending == 4)
        {
            // Running sums: each offset is the total width of the entries before it, giving 0, 288,
            // 612, 978 and so on. The sum of all 21 widths, 8858, becomes levelDataLength and fits
            // in a short.
            short word0 = 0;
            for(int i = 0; i < 21; i++)
            {
                levelOffsets[i] = word0;
                word0 += levelWidths[i];
            }

            levelDataLength = word0;
            initPending++;
        } else
        if(initPending == 5)
        {
            initPending++;
        } else
        if(initPending == 6)
        {
            if(bgImage == null)
            {
                bgImage = new DeviceImage(196622);
            }
            if(fontLarge == null)
            {
                fontLarge = new DeviceImage(196616);
            }
            if(barImage == null)
            {
                barImage = bgImage;
            }
            if(cachedImage == null)
            {
                cachedImage = bgImage;
            }
            if(demoMode2.equals("1") || demoMode2.equals("2") && audioFlag.equals("1"))
            {
                try
                {
                    fontExtra = new DeviceImage(196614);
                }
                catch(Exception _ex) { }
            }
            initPending = 0;
        }
        cursorTimer -= 24;
        if(cursorTimer <= 0)
        {
            nextScreen = 11;
        }
        frameTimers[0] = initPending;
    }


    private void handleOptionMenu(int i, int j)
    {
        menuChoice = -1;
        if(cursorTimer == 0)
        {
            if(drawOffY == 0)
            {
                if(drawOffY == 0)
                {
                    if(keyUp == 1)
                    {
                        flags[i]--;
                        if(flags[i] == -1)
                        {
                            flags[i] = (byte)(j - 1);
                        }
                        if(keyHoldFrames == 0)
                        {
                            cursorTimer = 5;
                        }
                        frame = 0;
                        menuChoice = -2;
                        pressTimer = 4;
                    }
                    if(keyDown == 1)
                    {
                        flags[i]++;
                        if(flags[i] == j)
                        {
                            flags[i] = 0;
                        }
                        if(keyHoldFrames == 0)
                        {
                            cursorTimer = 5;
                        }
                        frame = 0;
                        menuChoice = -2;
                        pressTimer = 4;
                    }
                    if(keyFire == 1)
                    {
                        keyFire = 0;
                        menuChoice = flags[i];
                        if(i == 2)
                        {
                            savedChoice = flags[i];
                        }
                        cursorTimer = 5;
                        keyHoldFrames = 1;
                        return;
                    }
                }
            }
        } else
        {
            cursorTimer--;
        }
    }


    private void handleConfirm()
    {
        menuChoice = -1;
        if(cursorTimer == 0)
        {
            if(drawOffY == 0)
            {
                if(drawOffY == 0)
                {
                    if(keyFire == 1)
                    {
                        keyFire = 0;
                        menuChoice = 1;
                        cursorTimer = 5;
                    }
                }
            }
        } else
        {
            cursorTimer--;
        }
    }


    private void setSoftKeys(int i, int j)
    {
        leftSoftKey = i;
        rightSoftKey = j;
    }


    private void updateMainMenu()
    {
        hint71Open = false;
        hint70Open = false;
        hint71Armed = false;
        hint70Armed = false;
        if(initialised)
        {
            initialised = false;
            Shell.markActive();
        }
        flagPending = false;
        if(initPending == 1)
        {
            cursorTimer = 10;
            initPending = 0;
            soundId = 1;
            setSoftKeys(1, 0);
            baseOffX = -canvasWidth;
            flags[2] = savedChoice;
        }
        soundId = 1;
        if(upSell.equals("1") || upSell.equals("2"))
        {
            upsellOption = 1;
        }
        if(demoMode2.equals("1"))
        {
            demoLevel = 1; 
        }
        if(demoMode2.equals("2"))
        {
            demoOption = 1;
            demoLevel = 2;
        }
        handleOptionMenu(2, 6 + buttonStates[0] + upsellOption + demoOption);
        if(menuChoice != -1)
        {
            soundId = 1;
        }
        if(demoMode2.equals("1") && menuChoice == 0)
        {
            nextScreen = 31;
        }
        if(demoMode2.equals("2"))
        {
            if(menuChoice == 0)
            {
                openUrl(buyUrl);
            }
            if(menuChoice == 1)
            {
                nextScreen = 31;
            }
        }
        if(upsellOption == 1 && menuChoice == 0 + demoLevel)
        {
            startY = canvasWidth - 56; 

            hintMessage = 200;
            if(upSell.equals("1"))
            {
                if(upSellUrl != null && upSellUrl.length() > 0)
                {
                    wrapText(messages[201]);
                } else
                {
                    wrapText(messages[203]);
                }
            } else
            if(upSell.equals("2"))
            {
                if(upSellUrl != null && upSellUrl.length() > 0)
                {
                    wrapText(messages[202]);
                } else
                {
                    wrapText(messages[203]);
                }
            } else
            {
                wrapText(messages[203]);
            }
            nextScreen = 27;
        }
        if(demoMode2.equals("0") && menuChoice == 0 + upsellOption)
        {
            setLevelComplete();
            nextScreen = 5;
        }
        if(menuChoice == 1 + upsellOption + demoOption)
        {
            recordsColumn = 0;
            recordsRow = 0;
            nextScreen = 4;
        }
        if(menuChoice == 2 + upsellOption + demoOption)
        {
            nextScreen = 15;
        }
        if(menuChoice == 3 + upsellOption + demoOption)
        {
            startY = canvasWidth - 56; 

            hintMessage = 5;
            wrapText(messages[205]);
            nextScreen = 16;
        }
        if(menuChoice == 4 + upsellOption + demoOption)
        {
            startY = canvasWidth - 56; 

            hintMessage = 6;
            wrapText(messages[72]);
            nextScreen = 16;
        }
        if(menuChoice == 5 + upsellOption + demoOption)
        {
            if(demoMode2.equals("1") || demoMode2.equals("2"))
            {
                if(audioFlag.equals("1"))
                {
                    onStart();
                } else
                {
                    onStart();
                }
                nextScreen = 8;
            } else
            {
                nextScreen = 8;
            }
        }
        if(buttonStates[0] == 1 && menuChoice == 6 + upsellOption + demoOption)
        {
            nextScreen = 18;
        }
        
        
    }


    /**
     * storyTable holds five ints per storyGroup. Slot 3 is a messages index, or -1 for none.
     * Slot 4 gives what follows the text: 0 is the next group, -1 screen 2, -2 screen 9, -3 screen
     * 5, and -6 group 0 then screen 20.
     */
    private void updateStory()
    {
        int i = storyGroup * 5;
        if(initPending == 1)
        {
            cursorTimer = 10;
            initPending = 0;
            soundId = 1;
            setSoftKeys(1, 0);
            startY = canvasWidth - 18;
            if(storyTable[i + 3] != -1)
            {
                wrapText(messages[storyTable[i + 3]]);
            } else
            {
                wrapText(" ");
            }
            charLimit = 0;
        }
        if(cursorTimer == 0)
        {
            if(keyFire == 1)
            {
                keyFire = 0;
                cursorTimer = 5;
                if(lastLine == 0)
                {
                    // Fire advances scrollLine until scrollLine + visibleLines exceeds lineTotal;
                    // the fire after that follows slot 4.
                    if(scrollLine + visibleLines <= lineTotal)
                    {
                        scrollLine++;
                    } else
                    {
                        currentScreen = 23;
                        if(storyTable[i + 4] == 0)
                        {
                            storyGroup++;
                        }
                        if(storyTable[i + 4] == -1)
                        {
                            nextScreen = 2;
                        }
                        if(storyTable[i + 4] == -2)
                        {
                            nextScreen = 9;
                        }
                        if(storyTable[i + 4] == -3)
                        {
                            nextScreen = 5;
                        }
                        if(storyTable[i + 4] == -6)
                        {
                            storyGroup = 0;
                            nextScreen = 20;
                        }
                    }
                } else
                {
                    charLimit = 9999;
                }
            }
            if(keyUp > 0)
            {
                if(scrollLine > 0)
                {
                    scrollLine--;
                }
                cursorTimer = 5;
            }
            if(keyDown > 0)
            {
                if(scrollLine + visibleLines <= lineTotal)
                {
                    scrollLine++;
                }
                cursorTimer = 5;
                return;
            }
        } else
        {
            cursorTimer--;
        }
    }


    private void updateEnding()
    {
        if(initPending == 1)
        {
            cursorTimer = 10;
            initPending = 0;
            soundId = 113;
            setSoftKeys(1, 0);
        }
        handleConfirm();
        if(menuChoice != -1)
        {
            currentScreen = 23;
            nextScreen = 12;
        }
    }


    public final String readWord()
    {
        String s = "";
        do
        {
            char c = charBuffer[textPos];
            textPos++;
            if(c == '\n')
            {
                lastChar = c;
                return s;
            }
            if(c == ' ')
            {
                lastChar = c;
                return s;
            }
            if(textPos == textLength)
            {
                s = s + c;
                lastChar = 0;
                return s;
            }
            
            s = s + c;
        } while(true);
    }


    /**
     * Fills textLines for a width of startY pixels; lineTotal ends as the index of the last line,
     * not a count. Only 100 lines fit. Also resets scrollLine and records the calling screen in
     * backScreen.
     */
    public final void wrapText(String s)
    {
        int i = 0;
        backScreen = currentScreen;
        scrollLine = 0;
        charBuffer = s.toCharArray();
        textLength = s.length();
        loopIndex = 0;
        while(loopIndex < 100) 
        {
            textLines[loopIndex] = "";
            loopIndex++;
        }
        lineTotal = 0;
        textPos = 0;
        // Any one-character string, such as " ", or an empty one yields lineTotal 0 with every line
        // empty.
        if(textLength <= 1)
        {
            return;
        }
        i = 0;
        do
        {
            String s1 = readWord();
            int j = measureText(s1);
            if(lastChar == 10)
            {
                // The word before a newline ends its line, or starts the next one if it does not
                // fit.
                if(i > 0 && i + j > startY) lineTotal++;
                textLines[lineTotal] = textLines[lineTotal] + s1;
                lineTotal++;
                i = 0;
            } else
            {
                if(j > startY)
                {
                    // word wider than a line: split it into chunks of about equal length
                    char ac[] = s1.toCharArray();
                    wrapParts = 0;
                    
                    while(wrapParts * startY < j)  wrapParts++;
                    // Words already on the line stay: the chunks start on the next line.
                    if(i > 0) lineTotal++;
                    for(int k = 0; k < wrapParts; k++)
                    {
                        wordBuffer = "";
                        // The last chunk runs to the end of the word.
                        for(int l = ac.length / wrapParts * k; l < (k == wrapParts - 1 ? ac.length : ac.length / wrapParts * (k + 1)); l++)
                        {
                            wordBuffer = wordBuffer + ac[l];
                        }

                        textLines[lineTotal] = wordBuffer;
                        lineTotal++;
                    }
                    
                    // Steps back so the last chunk stays the current line and the next word can
                    // join it; i is the width of that chunk.
                    lineTotal--;
                    i = measureText(wordBuffer);
                } else
                if(i + j > startY)
                {
                    i = j;
                    lineTotal++;
                    textLines[lineTotal] = s1;
                } else
                {
                    i += j;
                    textLines[lineTotal] = textLines[lineTotal] + s1;
                }
                // lastChar 0 means the final word was read, which ends wrapping; so does a space
                // that ends the text.
                if(lastChar != 0)
                {
                    textLines[lineTotal] = textLines[lineTotal] + " ";
                    i += smallCharWidths[0] << 1;
                    i += 2;
                } else
                {
                    return;
                }
            }
        } while(textPos < textLength);
    }


    public final void setRowMask(int val)
    {
        for(int j = 0; j < 21; j++)
        {
            saveData[10 + j] = 0;
        }
        
        for(int j = 0; j < val; j++)
        {
            saveData[10 + j] = 1;
        }
    }


    // each value is stored as three bytes (low byte first), each shifted by -128, with a bias of 10000
    public final int getBlockValue(int i, int j)
    {
        j = (i * 3 + j) * 3;
        j += 31;
        int k = saveData[j + 0];
        int l = saveData[j + 1];
        int i1 = saveData[j + 2];
        k += 128;
        l += 128;
        i1 += 128;
        i = k + (l << 8) + (i1 << 16);
        i -= 10000;
        return i;
    }


    public final void setColour(int i, int j, int k)
    {
        i = (i * 3 + j) * 3;
        i += 31;
        k += 10000;
        int l = k & 0xff;
        int i1 = (k >> 8) & 0xff;
        int j1 = (k >> 8) >> 8;
        l -= 128;
        i1 -= 128;
        j1 -= 128;
        saveData[i + 0] = (byte)l;
        saveData[i + 1] = (byte)i1;
        saveData[i + 2] = (byte)j1;
    }


    public final void resetColours()
    {
        for(int i = 0; i < 21; i++)
        {
            setColour(i, 0, -300);
            setColour(i, 1, -200);
            setColour(i, 2, -100);
        }
    }


    private void updateOptions()
    {
        if(initPending == 1)
        {
            cursorTimer = 10;
            initPending = 0;
            setSoftKeys(1, 2);
            buttonStates[2] = 0;
        }
        handleOptionMenu(18, 4);
        if(menuChoice == 0)
        {
            buttonStates[1] = 1 - buttonStates[1];
        }
        if(menuChoice == 1)
        {
            buttonStates[2]++;
            if(buttonStates[2] == 4)
            {
                buttonStates[2] = 1;
            }
            if(buttonStates[2] == 1)
            {
                setRowMask(1);
            }
            if(buttonStates[2] == 2)
            {
                setRowMask(8);
                saveData[10] = 2;
                saveData[11] = 2;
                saveData[12] = 2;
                saveData[13] = 2;
                saveData[15] = 2;
                saveData[16] = 2;
                saveData[17] = 2;
            }
            if(buttonStates[2] == 3)
            {
                setRowMask(21);
                for(int i = 0; i < 18; i++)
                {
                    saveData[10 + i] = 2;
                }
            }
        }
        if(menuChoice == 2)
        {
            buttonStates[5] = 1 - buttonStates[5];
        }
        if(menuChoice == 3)
        {
            buttonStates[4] = 1 - buttonStates[4];
        }
        if(keyBack == 1)
        {
            nextScreen = 2;
        }
    }


    /**
     * audioSupport 1 toggles soundMode between 0 and 1. audioSupport 3 sends 0 to 1, and both 1 and
     * 2 to 0 or 1. audioSupport 2 returns without playing or storing anything.
     */
    public final void drawMenuFrame()
    {
        if(audioSupport == 1)
        {
            soundMode++;
            if(soundMode >= 2)
            {
                soundMode = 0;
            }
        }
        if(audioSupport == 2)
        {
            return;
        }
        if(audioSupport == 3)
        {
            soundMode++;
            if(soundMode == 2)
            {
                soundMode = 0;
            }
            if(soundMode == 3)
            {
                soundMode = 1;
            }
        }
        if(soundMode == 0)
        {
            soundId = -1;
            handleEvent(2, 0, 0);
        } else
        {
            handleEvent(2, 0, 0);
            soundId = 2;
            handleEvent(1, 2, 1);
            soundId = -3;
        }
        saveData[0] = (byte)soundMode;
    }


    /**
     * audioSupport 2 and 3 alternate soundMode between 0 and 2 (1 goes to 2). audioSupport 1
     * returns with no change.
     */
    public final void advanceMenu()
    {
        if(audioSupport == 1)
        {
            return;
        }
        if(audioSupport == 2)
        {
            soundMode++;
            if(soundMode == 1)
            {
                soundMode = 2;
            }
            if(soundMode == 3)
            {
                soundMode = 0;
            }
        }
        if(audioSupport == 3)
        {
            soundMode++;
            if(soundMode == 1)
            {
                soundMode = 2;
            }
            if(soundMode == 3)
            {
                soundMode = 0;
            }
        }
        if(soundMode == 0)
        {
            soundId = -1;
            handleEvent(2, 0, 0);
            Shell.markActive();
        } else
        {
            handleEvent(2, 0, 0);
            soundId = 2;
            handleEvent(1, 2, 1);
            Shell.markActive();
            soundId = -3;
        }
        saveData[0] = (byte)soundMode;
    }


    private void updateOptionsMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 2);
            this.soundId = 1;
            this.baseOffX = this.canvasWidth;
            this.flags[15] = 0;
        }
        int offset = 0;
        if (this.audioSupport == 1 || this.audioSupport == 2) {
            offset = 1;
        }
        if (this.audioSupport == 3) {
            offset = 2;
        }
        this.handleOptionMenu(15, 1 + offset + 1 + this.languageOption);
        if (this.menuChoice != -1) {
            this.soundId = 1;
        }
        if (offset == 1) {
            if (this.menuChoice == 0) {
                if (this.audioSupport == 1) {
                    this.drawMenuFrame();
                } else {
                    this.advanceMenu();
                }
                this.writeSaveData();
                this.applySettings();
                if (this.audioSupport == 1) {
                    this.soundId = -1;
                    this.handleEvent(1, -1, 1);
                }
            }
        } else if (offset == 2) {
            if (this.menuChoice == 0) {
                this.drawMenuFrame();
                this.writeSaveData();
                this.applySettings();
                this.soundId = -1;
                this.handleEvent(1, -1, 1);
            }
            if (this.menuChoice == 1) {
                this.advanceMenu();
                this.writeSaveData();
                this.applySettings();
            }
        }
        if (this.menuChoice == offset) {
            this.vibration = 1 - this.vibration;
            this.blink = 2;
            this.saveData[1] = (byte) this.vibration;
            this.writeSaveData();
            this.applySettings();
        }
        if (this.languageOption == 1 && this.menuChoice == offset + 1) {
            if (this.langCode.equals("1")) {
                this.nextScreen = 3;
            } else {
                loadStrings("lang.dat");
            }
        }
        if (this.menuChoice == offset + 1 + this.languageOption) {
            this.nextScreen = 21;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 2;
        }
    }


    private void updateRecords() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(0, 2);
            this.soundId = 1;
            this.baseOffX = this.canvasWidth;
        }
        this.soundId = 1;
        if (this.cursorTimer == 0) {
            if (this.keyUp == 1 && this.recordsRow > 0) {
                --this.recordsRow;
                this.baseOffY = -this.canvasHeight;
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyDown == 1 && this.recordsRow < 6 && this.saveData[10 + this.recordsRow * 3 + this.recordsColumn + 3] != 0) {
                ++this.recordsRow;
                this.baseOffY = this.canvasHeight;
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyLeft == 1 && this.recordsColumn > 0) {
                --this.recordsColumn;
                this.baseOffX = -this.canvasWidth;
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyRight == 1 && this.recordsColumn < 2 && this.saveData[10 + this.recordsRow * 3 + this.recordsColumn + 1] != 0) {
                ++this.recordsColumn;
                this.baseOffX = this.canvasWidth;
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyBack == 1) {
                this.nextScreen = 2;
            }
        } else {
            --this.cursorTimer;
        }
    }


    private void updateResults() {
        this.timeBonus = 18000;
        this.timeBonus -= 100 * (this.minutes * 60 + this.seconds);
        if (this.timeBonus < 0) {
            this.timeBonus = 0;
        }
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 0);
            this.soundId = 1;
            this.baseOffY = this.canvasHeight;
        }
        if (this.coinsShown < this.coinCount) {
            ++this.coinsShown;
            if (this.coinsShown == 50) {
                this.clearTicks = 2;
                this.soundId = 105;
            }
        }
        this.handleConfirm();
        if (this.menuChoice != -1) {
            this.soundId = 1;
        }
        if (this.menuChoice != -1) {
            if (this.coinsShown < this.coinCount) {
                this.coinsShown = this.coinCount;
            } else {
                if (this.demoMode2.equals("1") || this.demoMode2.equals("2")) {
                    ++this.levelColumn;
                    this.lapTime = 0;
                    this.hint71Shown = 0;
                    this.keyFire = 0;
                    this.cursorTimer = 5;
                    this.levelIndex = this.levelColumn + this.levelRow * 3;
                    this.mapRow = this.levelIndex / 3;
                    this.mapColumn = this.levelIndex - this.mapRow * 3;
                    this.zone = this.mapRow;
                    if (this.zone > 5) {
                        this.zone = 5;
                    }
                    this.nextScreen = 9;
                    return;
                }
                this.nextScreen = 5;
                if (this.levelIndex == 17) {
                    this.storyGroup = 0;
                    this.nextScreen = 20;
                    this.saveData[5] = 1;
                }
                if (this.levelIndex == 20) {
                    this.storyGroup = 0;
                    this.nextScreen = 20;
                }
                lastMenuItem = this.levelIndex;
                ++this.levelIndex;
                if (this.allClear == 0) {
                    if (this.levelIndex == 18) {
                        this.levelIndex = 0;
                    }
                } else {
                    if (this.levelIndex == 21) {
                        this.levelIndex = 18;
                    }
                    if (this.levelIndex >= 18) {
                        this.doneCount = 0;
                        this.loopIndex = 18;
                        while (this.loopIndex < 21) {
                            if (this.saveData[this.loopIndex + 10] == 2) {
                                ++this.doneCount;
                            }
                            ++this.loopIndex;
                        }
                        if (this.doneCount == 3 && lastMenuItem == 20) {
                            this.storyGroup = 0;
                            this.nextScreen = 20;
                        }
                    }
                }
            }
        }
    }


    private void updateLanguageMenu() {
        if (this.langCode.equals("lang.dat")) {
            GameCanvas2.language = 1;
            this.saveData[3] = (byte) GameCanvas2.language;
            this.writeSaveData();
            this.nextScreen = 15;
            if (this.setupDone == 0) {
                this.nextScreen = 17;
                if (this.audioSupport == 0) {
                    if (!this.hasSaveGame) {
                        this.nextScreen = 29;
                    } else {
                        this.nextScreen = 10;
                    }
                }
            }
            return;
        }
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.flags[3] = 0;
            this.savedLanguage = GameCanvas2.language;
            if (GameCanvas2.language > 0) {
                this.setSoftKeys(1, 2);
            } else {
                this.setSoftKeys(1, 0);
            }
            if (GameCanvas2.language > 0) {
                this.flags[3] = (byte) (GameCanvas2.language - 1);
                this.baseOffY = this.canvasHeight;
            }
        }
        int hadLanguage = 0;
        if (this.savedLanguage > 0) {
            hadLanguage = 1;
        }
        this.handleOptionMenu(3, 2);
        if (hadLanguage == 1 && this.menuChoice != -1) {
            this.soundId = 1;
        }
        if (this.menuChoice == 2) {
            this.nextScreen = 15;
        }
        if (this.menuChoice >= 0 && this.menuChoice <= 1) {
            GameCanvas2.language = this.flags[3] + 1;
            this.saveData[3] = (byte) GameCanvas2.language;
            this.writeSaveData();
            this.loadDataFile(GameCanvas2.language);
            this.nextScreen = 15;
            if (this.setupDone == 0) {
                this.nextScreen = 17;
                if (this.audioSupport == 0) {
                    if (!this.hasSaveGame) {
                        this.nextScreen = 29;
                    } else {
                        this.nextScreen = 10;
                    }
                }
            }
        }
        if (this.keyBack == 1) {
            this.nextScreen = 15;
        }
        Shell.markActive();
    }


    private void updateResetConfirm() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.flags[21] = 1;
            this.setSoftKeys(1, 2);
            this.baseOffY = this.canvasHeight;
        }
        this.handleOptionMenu(21, 2);
        if (this.menuChoice != -1) {
            this.soundId = 1;
        }
        if (this.menuChoice == 0) {
            this.levelIndex = 0;
            this.setRowMask(1);
            this.resetColours();
            this.levelIndex = 0;
            this.saveData[5] = 0;
            this.writeSaveData();
            this.nextScreen = 15;
        }
        if (this.menuChoice == 1) {
            this.nextScreen = 15;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 15;
        }
    }


    private void updateSoundQuestion() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.flags[17] = 1;
            this.setSoftKeys(1, 0);
        }
        this.handleOptionMenu(17, 2);
        // Choice 0 selects soundMode 2 for audioSupport 2 or 3 and 1 for audioSupport 1, and any
        // other choice selects 0. With audioSupport 0 the soundMode is left unchanged but is still
        // written to saveData[0].
        if (this.menuChoice >= 0) {
            if (this.audioSupport == 3) {
                if (this.menuChoice == 0) {
                    this.soundMode = 2;
                } else {
                    this.soundMode = 0;
                }
            } else if (this.audioSupport == 2) {
                if (this.menuChoice == 0) {
                    this.soundMode = 2;
                } else {
                    this.soundMode = 0;
                }
            } else if (this.audioSupport == 1) {
                if (this.menuChoice == 0) {
                    this.soundMode = 1;
                } else {
                    this.soundMode = 0;
                }
            }
            this.saveData[0] = (byte) this.soundMode;
            this.writeSaveData();
            if (!this.hasSaveGame) {
                this.nextScreen = 29;
            } else {
                this.nextScreen = 10;
            }
        }
        Shell.markActive();
    }


    public final void hideNotify() {
        this.soundMode = 0;
        this.handleEvent(2, 0, 0);
        try {
            // This blocks the thread that delivered hideNotify for one second after soundMode has
            // been set to 0.
            Thread.sleep(1000L);
        }
        catch (Exception exception) {
            // an interrupted pause is ignored
        }
    }


    public final void showNotify() {
        enterScreen();
    }


    private void updateInterruption() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 0);
            this.flags[7] = 0;
        }
        this.handleOptionMenu(7, 1);
        if (this.menuChoice == 0 || this.keyUp == 1 || this.keyDown == 1 || this.keyLeft == 1 || this.keyRight == 1 || this.keyFire == 1 || this.keySoftLeft == 1 || this.keySoftRight == 1 || this.keyBack == 1 || this.keyStar == 1 || this.keyPound == 1 || this.keyNum1 == 1 || this.keyNum2 == 1 || this.keyNum3 == 1 || this.key0Pressed == 1) {
            this.applySettings();
            currentScreen = this.savedScreen;
            this.nextScreen = this.resumeScreen;
            this.setSoftKeys(this.savedLeftSoftKey, this.savedRightSoftKey);
            // When play resumes on screen 9 with Shell.idleTimeout at 0, the 2-second start timer
            // is rescheduled with a fresh Timer and TickTask, the same way updateLevelIntro does.
            if (currentScreen == 9 && Shell.idleTimeout == 0) {
                dirty = false;
                this.setSoftKeys(0, 0);
                this.soundId = 100;
                this.firstFrame = true;
                this.initPending = 0;
                this.animation = null;
                if (this.timer != null) this.timer.cancel();
                this.timer = null;
                this.animation = new TickTask(this);
                this.timer = new Timer();
                this.timerFired = false;
                this.timer.schedule(this.animation, 2000L);
            }
        }
    }


    private void updateExitConfirm() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 2);
            this.flags[8] = 1;
            this.baseOffX = this.canvasWidth;
        }
        this.handleOptionMenu(8, 2);
        if (this.menuChoice != -1) {
            this.soundId = 1;
        }
        if (this.menuChoice == 0) {
            this.soundId = -1;
            this.deathTimer = 1;
        }
        if (this.menuChoice == 1) {
            this.nextScreen = 2;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 2;
        }
    }


    private void updateQuitConfirm() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 2);
            this.flags[26] = 1;
            this.baseOffX = this.canvasWidth;
        }
        this.handleOptionMenu(26, 2);
        if (this.menuChoice != -1) {
            this.soundId = -1;
        }
        if (this.menuChoice == 0) {
            if (!this.demoMode2.equals("1") && !this.demoMode2.equals("2")) {
                this.nextScreen = 2;
            } else {
                this.onStart();
                this.nextScreen = 32;
            }
        }
        if (this.menuChoice == 1) {
            this.nextScreen = 13;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 13;
        }
    }


    private void updatePauseMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 6);
            this.flags[13] = 0;
            this.hint71Shown = 0;
            this.hint70Shown = 0;
            this.soundId = -1;
            this.handleEvent(2, 0, 0);
        }
        int offset = 0;
        if (this.audioSupport == 1 || this.audioSupport == 2) {
            offset = 1;
        }
        if (this.audioSupport == 3) {
            offset = 2;
        }
        this.handleOptionMenu(13, 3 + offset + 1);
        if (this.menuChoice == 0) {
            this.nextScreen = 1;
        }
        if (offset == 1) {
            if (this.menuChoice == 1) {
                if (this.audioSupport == 1) {
                    this.drawMenuFrame();
                } else {
                    this.advanceMenu();
                }
                this.writeSaveData();
                this.applySettings();
                if (this.audioSupport == 1) {
                    this.soundId = -1;
                    this.handleEvent(1, -1, 1);
                }
            }
        } else if (offset == 2) {
            if (this.menuChoice == 1) {
                this.drawMenuFrame();
                this.writeSaveData();
                this.applySettings();
                this.soundId = -1;
                this.handleEvent(1, -1, 1);
            }
            if (this.menuChoice == 2) {
                this.advanceMenu();
                this.writeSaveData();
                this.applySettings();
            }
        }
        if (this.menuChoice == 1 + offset) {
            this.vibration = 1 - this.vibration;
            this.blink = 2;
            this.saveData[1] = (byte) this.vibration;
            this.writeSaveData();
            this.applySettings();
        }
        if (this.menuChoice == 1 + offset + 1) {
            this.startY = this.canvasWidth - 56;
            this.hintMessage = 5;
            this.wrapText(messages[205]);
            this.nextScreen = 16;
        }
        if (this.menuChoice == 2 + offset + 1) {
            this.nextScreen = 26;
        }
    }


    private void updateHelpText() {
        if (this.initPending == 1) {
            this.soundId = 1;
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(0, 2);
            this.baseOffX = this.canvasWidth;
        }
        this.soundId = 1;
        if (this.cursorTimer == 0) {
            if (this.drawOffY == 0 && this.drawOffY == 0) {
                if (this.keyBack == 1) {
                    this.keyBack = 0;
                    this.nextScreen = this.backScreen;
                }
                if (this.keyUp > 0) {
                    if (this.scrollLine > 0) {
                        --this.scrollLine;
                    }
                    this.cursorTimer = 5;
                }
                if (this.keyDown > 0) {
                    if (this.scrollLine + this.visibleLines <= this.lineTotal) {
                        ++this.scrollLine;
                    }
                    this.cursorTimer = 5;
                }
            }
        } else {
            --this.cursorTimer;
        }
    }


    private void updateUpSell() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            if (this.upSell.equals("2")) {
                this.setSoftKeys(1, 2);
            } else if (this.upSell.equals("1")) {
                this.setSoftKeys(0, 2);
            }
            this.baseOffX = this.canvasWidth;
        }
        if (this.cursorTimer == 0) {
            if (this.keyFire == 1 && this.upSell.equals("2")) {
                this.keyFire = 0;
                this.nextScreen = 28;
            }
            if (this.keyBack == 1) {
                this.keyBack = 0;
                this.nextScreen = 2;
            }
            if (this.keyUp > 0) {
                if (this.scrollLine > 0) {
                    --this.scrollLine;
                }
                this.cursorTimer = 5;
            }
            if (this.keyDown > 0) {
                if (this.scrollLine + this.visibleLines <= this.lineTotal) {
                    ++this.scrollLine;
                }
                this.cursorTimer = 5;
            }
        } else {
            --this.cursorTimer;
        }
    }


    private void updateBrowser() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 2);
            this.flags[28] = 0;
            this.baseOffX = this.canvasWidth;
        }
        if (this.cursorTimer == 0) {
            this.handleOptionMenu(28, 2);
            if (this.menuChoice == 0) {
                this.openUrl(this.upSellUrl);
            }
            if (this.menuChoice == 1) {
                this.nextScreen = 2;
            }
            if (this.keyBack == 1) {
                this.nextScreen = 2;
            }
        } else {
            --this.cursorTimer;
        }
    }


    private void updateSplashLoad() {
        this.setSoftKeys(0, 0);
        if (this.loadingBrand) {
            if (System.currentTimeMillis() - this.lastLoadTime > 2000L) {
                this.lastLoadTime = System.currentTimeMillis();
                try {
                    this.brandLayer.loadFromPath("/brand" + this.brandIndex + ".png");
                    ++this.brandIndex;
                }
                catch (Exception exception) {
                    // no further brand image: the splash sequence ends
                    this.loadingBrand = false;
                    this.nextScreen = 10;
                }
            }
        } else {
            this.brandLayer = null;
            this.nextScreen = 10;
        }
    }


    private void updateHighScoreEntry() {
        this.flagPending = false;
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(8, 7);
            selectedIndex = -1;
            lastTickKey = -1;
            if (audioFlag == null || audioFlag.equals("")) {
                this.baseOffX = this.canvasWidth;
            }
        }
        if ("1".equals(audioFlag)) {
            this.handleEvent(2, 0, 0);
            this.soundId = -1;
        }
        if (this.keyFire == 1) {
            this.keyFire = 0;
            Shell.instance.initState();
            this.levelColumn = 0;
            this.levelRow = 0;
            this.levelIndex = this.levelColumn + this.levelRow * 3;
            this.mapRow = this.levelIndex / 3;
            this.mapColumn = this.levelIndex - this.mapRow * 3;
            this.zone = this.mapRow;
            this.setLevelComplete();
            this.nextScreen = 9;
            this.hint70Shown = 0;
            this.hint71Shown = 0;
        }
        if (this.keyBack == 1) {
            this.deathTimer = 1;
        }
    }


    private void updateLinkScreen() {
        if (audioFlag.equals("1")) {
            if (this.initPending == 1) {
                this.cursorTimer = 10;
                this.initPending = 0;
                if (buyUrl != null && this.demoMode2.equals("2")) {
                    this.setSoftKeys(9, 10);
                } else {
                    this.setSoftKeys(0, 10);
                }
                this.handleEvent(2, 0, 0);
                this.soundId = -1;
            }
            if (this.keyFire == 1) {
                this.keyFire = 0;
                if (buyUrl != "" && buyUrl != null && this.demoMode2.equals("2")) {
                    this.openUrl(buyUrl);
                }
            }
            if (this.keyBack == 1) {
                this.nextScreen = 2;
            }
        } else {
            if (this.initPending == 1) {
                this.soundId = 1;
                this.cursorTimer = 10;
                this.initPending = 0;
                if (buyUrl != "" && buyUrl != null && !this.demoMode2.equals("1")) {
                    this.setSoftKeys(9, 10);
                } else {
                    this.setSoftKeys(0, 10);
                }
                this.baseOffX = this.canvasWidth;
            }
            if (this.cursorTimer == 0) {
                if (this.keyFire == 1) {
                    this.keyFire = 0;
                    if ((buyUrl != "" && buyUrl != null) && this.demoMode2.equals("2")) {
                        this.openUrl(buyUrl);
                    }
                }
                if (this.keyBack == 1) {
                    this.keyBack = 0;
                    this.nextScreen = 2;
                }
                if (this.keyUp > 0) {
                    if (this.scrollLine > 0) {
                        --this.scrollLine;
                    }
                    this.cursorTimer = 5;
                }
                if (this.keyDown > 0) {
                    if (this.scrollLine + this.visibleLines <= this.lineTotal) {
                        ++this.scrollLine;
                    }
                    this.cursorTimer = 5;
                }
            } else {
                --this.cursorTimer;
            }
        }
    }


    private void updateSettingsMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 0);
        }
        if (this.cursorTimer == 0) {
            if (this.keyFire == 1) {
                this.keyFire = 0;
                if (GameCanvas2.language != 0) {
                    this.loadDataFile(GameCanvas2.language);
                    if (!this.hasSaveGame) {
                        this.nextScreen = 29;
                    } else {
                        this.nextScreen = 10;
                    }
                } else {
                    if (this.langCode.equals("1")) {
                        this.nextScreen = 3;
                    } else {
                        this.nextScreen = 3;
                    }
                    currentScreen = this.nextScreen;
                    this.initPending = 1;
                    this.cursorTimer = 10;
                    this.showLoading(0);
                }
            }
            if (this.keyUp > 0) {
                if (this.scrollLine > 0) {
                    --this.scrollLine;
                }
                this.cursorTimer = 5;
            }
            if (this.keyDown > 0) {
                if (this.scrollLine + this.visibleLines <= this.lineTotal) {
                    ++this.scrollLine;
                }
                this.cursorTimer = 5;
            }
        } else {
            --this.cursorTimer;
        }
    }


    private void updateLevelGrid() {
        if (this.initPending == 1) {
            dirty = false;
            this.soundId = 1;
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setSoftKeys(1, 2);
            this.lapTime = 0;
            this.levelColumn = this.levelIndex % 3;
            this.levelRow = this.levelIndex / 3;
            int wasAllClear = this.allClear;
            this.allClear = 1;
            this.loopIndex = 0;
            while (this.loopIndex < 18) {
                if (this.saveData[this.loopIndex + 10] != 2) {
                    this.allClear = 0;
                }
                ++this.loopIndex;
            }
            if (this.allClear == 1 && wasAllClear == 0) {
                this.levelIndex = 18;
                this.levelColumn = 0;
                this.levelRow = 6;
            }
        }
        this.soundId = 1;
        if (this.allClear == 1) {
            this.maxLevelRow = 6;
        } else {
            this.maxLevelRow = 5;
        }
        if (this.cursorTimer == 0) {
            if (this.keyUp == 1) {
                if (this.levelRow > 0) {
                    --this.levelRow;
                } else if (this.levelColumn == 2) {
                    for (int row = this.maxLevelRow; row >= 0; --row) {
                        if (this.saveData[10 + row * 3 + 2] != 0) {
                            this.levelRow = row;
                            row = 0;
                        }
                    }
                } else if (this.levelColumn == 1) {
                    for (int row = this.maxLevelRow; row >= 0; --row) {
                        if (this.saveData[10 + row * 3 + 1] != 0) {
                            this.levelRow = row;
                            row = 0;
                        }
                    }
                } else if (this.levelColumn == 0) {
                    for (int row = this.maxLevelRow; row >= 0; --row) {
                        if (this.saveData[10 + row * 3 + 0] != 0) {
                            this.levelRow = row;
                            row = 0;
                        }
                    }
                }
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyDown == 1) {
                if (this.saveData[10 + this.levelRow * 3 + this.levelColumn + 3] != 0) {
                    ++this.levelRow;
                } else if (this.levelColumn == 1) {
                    if (this.saveData[10 + this.levelRow * 3 + 0 + 3] != 0) {
                        ++this.levelRow;
                        this.levelColumn = 0;
                    } else {
                        this.levelRow = 0;
                    }
                } else if (this.levelColumn == 2) {
                    if (this.saveData[10 + this.levelRow * 3 + 1 + 3] != 0) {
                        ++this.levelRow;
                        this.levelColumn = 1;
                    } else if (this.saveData[10 + this.levelRow * 3 + 0 + 3] != 0) {
                        ++this.levelRow;
                        this.levelColumn = 0;
                    } else {
                        this.levelRow = 0;
                    }
                } else {
                    this.levelRow = 0;
                }
                if (this.levelRow > this.maxLevelRow) {
                    this.levelRow = 0;
                }
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyLeft == 1) {
                if (this.levelColumn > 0) {
                    --this.levelColumn;
                } else if (this.levelRow > 0) {
                    --this.levelRow;
                    this.levelColumn = 2;
                } else {
                    for (int row = this.maxLevelRow; row >= 0; --row) {
                        if (this.saveData[10 + row * 3 + 2] != 0) {
                            this.levelRow = row;
                            this.levelColumn = 2;
                            row = 0;
                            continue;
                        }
                        if (this.saveData[10 + row * 3 + 1] != 0) {
                            this.levelRow = row;
                            this.levelColumn = 1;
                            row = 0;
                            continue;
                        }
                        if (this.saveData[10 + row * 3 + 0] == 0) continue;
                        this.levelRow = row;
                        this.levelColumn = 0;
                        row = 0;
                    }
                }
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyRight == 1) {
                if (this.levelColumn < 2) {
                    if (this.saveData[10 + this.levelRow * 3 + this.levelColumn + 1] != 0) {
                        ++this.levelColumn;
                    } else {
                        this.levelRow = 0;
                        this.levelColumn = 0;
                    }
                } else if (this.saveData[10 + this.levelRow * 3 + this.levelColumn + 1] != 0) {
                    ++this.levelRow;
                    if (this.levelRow > this.maxLevelRow) {
                        this.levelRow = 0;
                    }
                    this.levelColumn = 0;
                } else {
                    this.levelRow = 0;
                    this.levelColumn = 0;
                }
                if (this.keyHoldFrames == 0) {
                    this.keyHoldFrames = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyFire == 1) {
                this.hint71Shown = 0;
                this.keyFire = 0;
                this.cursorTimer = 5;
                this.levelIndex = this.levelColumn + this.levelRow * 3;
                this.mapRow = this.levelIndex / 3;
                this.mapColumn = this.levelIndex - this.mapRow * 3;
                this.zone = this.mapRow;
                if (this.zone > 5) {
                    this.zone = 5;
                }
                this.nextScreen = 9;
            }
            if (this.keyBack == 1) {
                this.nextScreen = 2;
            }
        } else {
            --this.cursorTimer;
        }
    }


    private void updateLevelIntro() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            // initPending becomes a frame counter here. It is raised to 2 now and to 3 by the step
            // below in the same frame, so it reaches 5 on the third frame. The start timer is
            // scheduled only then, and only if firstFrame is false; otherwise the counter
            // stops at 6.
            ++this.initPending;
            this.flags[9] = 0;
            this.setSoftKeys(0, 0);
            this.levelId = this.levelIndex;
            this.mapRow = this.levelIndex / 3;
            this.mapColumn = this.levelIndex - this.mapRow * 3;
            this.zone = this.mapRow;
            if (this.zone > 5) {
                this.zone = 5;
            }
            this.resetLevel();
            this.bonusTimer = -1;
        }
        // count a few frames before the start timer is scheduled
        if (this.initPending < 6 && this.initPending != 0) {
            ++this.initPending;
        }
        if (!this.firstFrame && this.initPending == 5) {
            dirty = false;
            this.soundId = 100;
            this.firstFrame = true;
            this.initPending = 0;
            this.animation = null;
            // The previous start timer is stopped so its thread ends and a pending firing is
            // dropped.
            if (this.timer != null) this.timer.cancel();
            this.timer = null;
            this.animation = new TickTask(this);
            this.timer = new Timer();
            this.timerFired = false;
            this.timer.schedule(this.animation, 2000L);
        }
        if (this.timerFired) {
            this.cursorTimer = 5;
            this.nextScreen = 1;
            this.timerFired = false;
        }
    }


    /**
     * Text starts at y = canvasWidth - 56. At levelId 0 the soft keys are also set to (1, 4).
     */
    public final void showMessage(int index) {
        this.messageOpen = 1;
        this.startY = this.canvasWidth - 56;
        this.wrapText(messages[index]);
        if (this.levelIndex == 0) {
            this.setSoftKeys(1, 4);
        }
    }

  
  private void updateLevelLost()
  {
    if (initPending == 1)
    {
      cursorTimer = 10;
      initPending = 0;
      setSoftKeys(0, 0);
      flags[6] = 0;
      deadTimer = bonus;
      animation = null;
      if (timer != null) timer.cancel();
      timer = null;
      animation = new TickTask(this);
      timer = new Timer();
      timerFired = false;
      timer.schedule(animation, 2000L);
    }
    if (deadTimer <= 0)
    {
      setSoftKeys(1, 0);
      handleOptionMenu(6, 2);
      if (menuChoice == 0)
      {
        timer.cancel();
        setLevelComplete();
        nextScreen = 9;
      }
      if (menuChoice == 1) {
        if ((demoMode2.equals("1")) || (demoMode2.equals("2")))
        {
          onStart();
          nextScreen = 32;
        }
        else
        {
          nextScreen = 2;
        }
      }
    }
    if (timerFired)
    {
      if (deadTimer > 0)
      {
        bonus -= 1;
        nextScreen = 9;
      }
      timerFired = false;
    }
  }

  
  private void updateLevelWon()
  {
    if (initPending == 1)
    {
      boolean changed = false;
      cursorTimer = 10;
      initPending = 0;
      setSoftKeys(1, 0);
      flags[14] = 0;
      
      if ((levelIndex != 17) && (levelIndex < 20) && ((levelIndex != 17) || (coinCount >= 50)) && (saveData[(levelIndex + 10 + 1)] == 0))
      {
        saveData[(levelIndex + 10 + 1)] = 1;
        changed = true;
      }
      if ((coinCount >= 50) && (saveData[(levelIndex + 10)] != 2))
      {
        saveData[(levelIndex + 10)] = 2;
        changed = true;
      }
      allClear = 1;
      for (loopIndex = 0; loopIndex < 18; loopIndex += 1) {
        if (saveData[(loopIndex + 10)] != 2) {
          allClear = 0;
        }
      }
      if ((allClear == 1) && (saveData[28] == 0))
      {
        saveData[28] = 1;
        changed = true;
      }
      coinsShown = 0;
      timeBonus = 18000;
      timeBonus -= 100 * (minutes * 60 + seconds);
      if (timeBonus < 0) {
        timeBonus = 0;
      }
      int score = points + coinCount * 100 + timeBonus;
      
      int level = getBlockValue(levelIndex, 0);
      if (level < 0) {
        level = 0 - level;
      }
      hasBonus = 1;
      if (score > level)
      {
        setColour(levelIndex, 2, getBlockValue(levelIndex, 1));
        setColour(levelIndex, 1, getBlockValue(levelIndex, 0));
        setColour(levelIndex, 0, score);
        changed = true;
        
        // With mapRow = level / 3 and mapColumn = level % 3, this is level * 3 + slot. For
        // level 4 that is 9 + 3 = 12 for slot 0.
        focusedKey = (mapRow * 9 + mapColumn * 3 + 0);
      }
      else
      {
        int lastTask = getBlockValue(levelIndex, 1);
        if (lastTask < 0)
        {
          lastTask = 0 - lastTask;
        }
        if (score > lastTask)
        {
          setColour(levelIndex, 2, getBlockValue(levelIndex, 1));
          setColour(levelIndex, 1, score);
          changed = true;
          
          focusedKey = (mapRow * 9 + mapColumn * 3 + 1);
        }
        else
        {
          int firstTime = getBlockValue(levelIndex, 2);
          if (firstTime < 0)
          {
            firstTime = 0 - firstTime;
          }
          if (score > firstTime)
          {
            setColour(levelIndex, 2, score);
            changed = true;
            
            focusedKey = (mapRow * 9 + mapColumn * 3 + 2);
          }
          else
          {
            hasBonus = 0;
          }
        }
      }
      if (changed) {
        writeSaveData();
      }
    }
    handleOptionMenu(14, 2);
    if (menuChoice == 0) {
      nextScreen = 24;
    }
    if (menuChoice == 1)
    {
      if ((demoMode2.equals("1")) || (demoMode2.equals("2")))
      {
        levelColumn++;
        lapTime = 0;hint71Shown = 0;keyFire = 0;cursorTimer = 5;
        
        // Demo mode steps straight to the next level. The level splits into a group (mapRow)
        // and a position within it (mapColumn); level 7 gives group 2, position 1.
        levelIndex = (levelColumn + levelRow * 3);
        mapRow = (levelIndex / 3);
        mapColumn = (levelIndex - mapRow * 3);
        zone = mapRow;
        if (zone > 5) {
          zone = 5;
        }
        nextScreen = 9;
      }
      else {
        nextScreen = 5;
      }
    }
    Shell.markActive();
  }

  
  public final void startDefeat()
  {
    if (endState == 0)
    {
      endState = 2;
      endCountdown = 40;
      soundId = 104;
    }
  }

  
  public final void startVictory()
  {
    dirty = true;
    if (endState == 0)
    {
      endState = 1;
      endCountdown = 30;
      soundId = 101;
    }
    Shell.markActive();
  }

  
  // Point at the given radius on a circle; angle runs 0..255, result goes to armDx/armDy
  public final void setPolarOffset(int angle, int radius)
  {
    int j = (angle & 0xFF) >> 4;int index2 = j + 1 & 0xF;int index1 = (angle & 0xFF) - 16 * j;
    
    int x1 = radius * sinTable[j] >> 8;
    int y1 = radius * sinTable[(j + 4)] >> 8;
    
    int x2 = radius * sinTable[index2] >> 8;
    int y2 = radius * sinTable[(index2 + 4)] >> 8;
    int result3 = x1 + ((x2 - x1) * index1 >> 4);
    int result4 = y1 + ((y2 - y1) * index1 >> 4);
    armDx = result3;
    armDy = (-result4);
  }

  
  public final void resetPlayerState()
  {
    idleCount = 0;
    jumping = 0;
    speedY = -9;
    deadFlag = 0;
    playerState = 3;
  }

  
  private void updateGameplay()
  {
    if (initPending == 1)
    {
      initPending = 0;
      setSoftKeys(0, 4);
      cursorTimer = 5;
      if ((currentScreen != 7) && ((bonusTimer == -1) || (paused)))
      {
        if (!dirty)
        {
          if (playerState != 5)
          {
            soundId = (107 + zone);
          }
          else {
            soundId = 104;
          }
        }
        else
          soundId = 101;
      }
    }
    if ((currentScreen != 7) && ((bonusTimer == -1) || (paused)))
    {
      if (!dirty)
      {
        if (playerState != 5)
        {
          soundId = (107 + zone);
        }
        else
        {
          soundId = 104;
        }
      }
      else
        soundId = 101;
    }
    if (playerBlink > 0) {
      playerBlink -= 1;
    }
    for (loopIndex = 0; loopIndex < spriteCount; loopIndex += 1)
    {
      entityTypeCur = entityType[loopIndex];
      
      if (entityTypeCur > -1)
      {
        drawY = (entityY[loopIndex] - cameraTop);
        switch (entityTypeCur)
        {
        case 0: 
          if (((drawY > 128) && (drawY < -16)) || (messageOpen != 0)) {
            break;
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] -= 2;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 1: 
          if ((drawY > 128) && (drawY < -16)) {
            break;
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] += 1;
          }
          if (entityState[loopIndex] == 10)
          {
            entityType[loopIndex] = 16;
            entityState[loopIndex] = 50;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 2: 
          if ((drawY > 128) && (drawY < -16)) {
            break;
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] -= 2;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 3: 
          if ((drawY > 128) && (drawY < -16)) {
            break;
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] += 1;
          }
          if (entityState[loopIndex] == 6) {
            entityType[loopIndex] = -1;
          }
          break;
        case 4: 
          if ((drawY > 128) && (drawY < -16)) {
            break;
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] -= 2;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 5: 
          if (((drawY > 128) && (drawY < -16)) || 
            (entityState[loopIndex] <= 0))
            break;
          entityState[loopIndex] += 1;
          if (entityState[loopIndex] == 12) {
            entityType[loopIndex] = -1;
          }
          break;
        case 6: 
          if (((drawY > 128) && (drawY < -16)) || 
            (entityState[loopIndex] <= 0))
            break;
          entityState[loopIndex] += 1;
          if (entityState[loopIndex] == 36) {
            entityState[loopIndex] = 0;
          }
          break;
        case 7: 
          if (entityState[loopIndex] > 0)
          {
            entityState[loopIndex] -= 1;
            if (entityState[loopIndex] == 0)
            {
              entityX[loopIndex] += entityVelX[loopIndex] - 9;
              soundId = 103;
              blink = 2;
              entityType[loopIndex] = 19;
              entityState[loopIndex] = 0;
              points += 2000;
            }
            break;
          }
          if (entityParam[loopIndex] == 0)
          {
            entityVelX[loopIndex] += 1;
            if (entityVelX[loopIndex] == 48)
            {
              entityParam[loopIndex] = 1;
            }
            break;
          }
          entityVelX[loopIndex] -= 1;
          if (entityVelX[loopIndex] == 0)
          {
            entityParam[loopIndex] = 0;
          }
          break;
        case 8: 
          if ((drawY > 128) && (drawY < -16)) {
            break;
          }
          if (mapColumn < 2)
          {
            if (endState == 1)
            {
              alpha += 32;
              if (alpha == 256) {
                barLength = 1;
              }
              if (alpha > 384) {
                alpha = 384;
              }
            }
            break;
          }
          if ((entityState[loopIndex] > 0) && (entityVelX[loopIndex] < 16)) {
            entityVelX[loopIndex] += 2;
          }
          if (entityY[loopIndex] >= cameraTop + 120) {
            entityType[loopIndex] = -1;
          }
          break;
        case 9: 
        case 11: 
        case 12: 
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] -= 2;
          }
          if (entityParam[loopIndex] == 0)
          {
            entityVelX[loopIndex] += 1;
            if (entityVelX[loopIndex] == 48)
            {
              entityParam[loopIndex] = 1;
            }
          }
          else
          {
            entityVelX[loopIndex] -= 1;
            if (entityVelX[loopIndex] == 0)
            {
              entityParam[loopIndex] = 0;
            }
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 10: 
          if ((drawY > 128) && (drawY < -16)) {
            break;
          }
          entityY[loopIndex] -= 2;
          entityState[loopIndex] += 1;
          if (entityState[loopIndex] == 6) {
            entityType[loopIndex] = -1;
          }
          break;
        case 13: 
          if (entityParam[loopIndex] == 0)
          {
            entityVelX[loopIndex] += 1;
            if (entityVelX[loopIndex] == 48)
            {
              entityParam[loopIndex] = 1;
            }
          }
          else
          {
            entityVelX[loopIndex] -= 1;
            if (entityVelX[loopIndex] == 0)
            {
              entityParam[loopIndex] = 0;
            }
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] += 1;
          }
          if (entityState[loopIndex] == 10)
          {
            entityType[loopIndex] = 17;
            entityState[loopIndex] = 50;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 14: 
          if ((entityState[loopIndex] > 0) && (entityVelX[loopIndex] < 16)) {
            entityVelX[loopIndex] += 2;
          }
          if (entityY[loopIndex] >= cameraTop + 120) {
            entityType[loopIndex] = -1;
          }
          break;
        case 16: 
          entityState[loopIndex] -= 1;
          if (bonusTimer == 2) {
            entityState[loopIndex] = 0;
          }
          if (entityState[loopIndex] == 0) {
            entityType[loopIndex] = 1;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 17: 
          entityState[loopIndex] -= 1;
          if (bonusTimer == 2) {
            entityState[loopIndex] = 0;
          }
          if (entityState[loopIndex] == 0) {
            entityType[loopIndex] = 13;
          }
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 18: 
          entityX[loopIndex] += entityVelX[loopIndex];
          entityY[loopIndex] += entityState[loopIndex];
          entityState[loopIndex] += 1;
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        case 19: 
          entityState[loopIndex] += 1;
          if (entityState[loopIndex] == 8) {
            entityType[loopIndex] = -1;
          }
          break;
        case 20: 
          if (messageOpen == 0)
          {
            if (invulnTimer > 0) {
              invulnTimer -= 1;
            }
            if (aimLocked > 0) {
              aimLocked -= 1;
            }
            switch (bonusTimer)
            {
            // Boss state machine driven by bonusTimer: 0 = set up, 1 = attack pattern, 2 =
            // countdown, 3 = rise and win, -1 = finished. attackTypes is indexed by group, so
            // mapRow must be 0..6.
            case 0: 
              soundId = 113;
              attackIndex = attackTypes[mapRow];
              attackTimer = attackTable[(attackIndex * 5 + 2)];
              bonusTimer = 1;
              armDx = 0;armDy = 5;
              armDx2 = 0;armDy2 = 5;
              angle = 123;angleStep = 11;
              radius = 24;
              damageSum = 0;damageStep = 0;
              break;
            case 1: 
              if (playerState != 5)
              {
                soundId = 113;
              }
              else {
                soundId = 104;
              }
              attackPhase = (attackIndex * 5);
              deltaX = attackTable[(attackPhase + 0)];
              deltaY = attackTable[(attackPhase + 1)];
              attackTimer -= 1;
              spare = attackTimer * 20 / attackTable[(attackPhase + 2)];
              if ((spare < 3) || (spare > 16))
              {
                deltaX >>= 1;deltaY >>= 1;
              }
              if ((spare > 6) && (spare < 13))
              {
                deltaX += (deltaX >> 1);deltaY += (deltaY >> 1);
              }
              projX += deltaX;projY += deltaY;
              entityX[loopIndex] = ((byte)(projX >> 1));
              entityY[loopIndex] = (projY >> 1);
              if (attackTimer == 0)
              {
                attackIndex = attackTable[(attackPhase + 3)];
                attackTimer = attackTable[(attackIndex * 5 + 2)];
              }
              attackPhase = attackTable[(attackIndex * 5 + 4)];
              if (attackPhase == 1)
              {
                if (attackTimer < 40)
                {
                  armDy = (5 + attackTimer * 64 / 40);
                }
                else {
                  armDy = (5 + (50 - attackTimer) * 64 / 10);
                }
              }
              if (attackPhase == 2)
              {
                if (angle > 128) {
                  angleStep -= 1;
                }
                if (angle < 128) {
                  angleStep += 1;
                }
                angle += angleStep;
                setPolarOffset(angle, 30);
              }
              if (attackPhase == 3)
              {
                if (radius > 24) {
                  radius -= 1;
                }
                angle += 4;
                setPolarOffset(angle, radius);
              }
              if (attackPhase == 4)
              {
                if (radius < 60) {
                  radius += 1;
                }
                angle += 4;
                setPolarOffset(angle, radius);
              }
              if (attackPhase == 5)
              {
                if (attackTimer > 40)
                {
                  armDy = (5 + (50 - attackTimer) * 64 / 10);
                }
                else if (attackTimer > 20) {
                  armDy = (5 + (attackTimer - 20) * 64 / 20);
                }
                if (attackTimer > 20)
                {
                  if (attackTimer < 30) {
                    armDy2 = (5 + (30 - attackTimer) * 64 / 10);
                  }
                }
                else {
                  armDy2 = (5 + attackTimer * 64 / 20);
                }
              }
              if (attackPhase == 6)
              {
                angle += 4;
                setPolarOffset(angle, 40);
                armDx2 = armDx;armDy2 = armDy;
                setPolarOffset(angle + 128, 40);
              }
              if (attackPhase == 7)
              {
                angle += 2;
                if (mapRow == 6) {
                  angle += 1;
                }
                setPolarOffset(-angle, 30);
                armDx2 = armDx;armDy2 = armDy;
                setPolarOffset(angle << 1, 60);
              }
              break;
            case 2: 
              if (playerState != 5)
              {
                soundId = 113;
              }
              else {
                soundId = 104;
              }
              attackTimer -= 1;
              if (attackTimer == 0) {
                bonusTimer = 3;
              }
              damageStep += 1;
              damageSum += damageStep;
              break;
            case 3: 
              if (playerState != 5)
              {
                soundId = 113;
              }
              else {
                soundId = 104;
              }
              invulnTimer = 0;
              entityY[loopIndex] -= 1;
              damageStep += 1;
              damageSum += damageStep;
              if (entityY[loopIndex] <= -32)
              {
                startVictory();
                bonusTimer = -1;
              }
              break;
            default: 
              break;
            }
            if ((bossHealth == 0) && ((random.nextInt() & 0xFF) > 200))
            {
              blink = 1;
              spawnEntity(entityX[loopIndex] + random.nextInt() % 16 - 9, entityY[loopIndex] + random
                .nextInt() % 8, 19, 0);
            }
            if ((random.nextInt() & 0xFF) > bossHealth) {
              for (bubbleAlpha = 256; bubbleAlpha > bossHealth; bubbleAlpha -= 32) {
                spawnEntity(entityX[loopIndex] + 8 + random.nextInt() % 4, entityY[loopIndex] + random
                  .nextInt() % 4, 21, 0);
              }
            }
          }
          break;
        case 21: 
          entityX[loopIndex] += 2;
          entityY[loopIndex] -= 2;
          entityState[loopIndex] += 1;
          if (entityState[loopIndex] == 12) {
            entityType[loopIndex] = -1;
          }
          break;
        case 22: 
          entityX[loopIndex] += entityVelX[loopIndex];
          entityY[loopIndex] += entityState[loopIndex];
          entityState[loopIndex] += 1;
          if (entityY[loopIndex] >= cameraTop + 128) {
            entityType[loopIndex] = -1;
          }
          break;
        default: 
          break;
        }
      }
    }
    // While frozen, only the overlay is handled. Fire closes it and cancels any pending option,
    // and left/right change scrollLine.
    if (messageOpen != 0)
    {
      setSoftKeys(1, 4);
      if (keyFire == 1)
      {
        messageOpen = 0;keyFire = 0;
        if (hint71Open)
        {
          hint71Open = false;
          hint71Armed = false;
        }
        if (hint70Open)
        {
          hint70Open = false;
          hint70Armed = false;
        }
        setSoftKeys(0, 4);
      }
      if (keyUp > 0)
      {
        if (scrollLine > 0) {
          scrollLine -= 1;
        }
        cursorTimer = 5;
      }
      if (keyDown > 0)
      {
        if (scrollLine + visibleLines <= lineTotal) {
          scrollLine += 1;
        }
        cursorTimer = 5;
      }
    }
    else
    {
      if (cursorTimer > 0) {
        cursorTimer -= 1;
      }
      if (cursorTimer == 0)
      {
        if (delayTimer > 0) {
          delayTimer -= 1;
        }
        if ((buttonStates[4] != 0) && 
          (keyPound == 1)) {
          startVictory();
        }
        if ((playerState != 5) && 
          ((deadFlag == 0) || (speedY > 0)) && (delayTimer == 0)) {
          if ((keyLeft == 1) || (keyNum1 == 1))
          {
            if (speedX > 0) {
              speedX = 0;
            } else {
              speedX += (speedX - 4);
              if (speedX < -10) {
                speedX = -10;
              }
            }
            facingRight = 0;
          }
          if (keyRight == 1 || keyNum3 == 1) {
            if (speedX < 0) {
              speedX = 0;
            } else {
              speedX += (speedX + 4);
              if (speedX > 10) {
                speedX = 10;
              }
            }
            facingRight = 1;
          }
        }
        if (speedX < 0) {
          speedX += 1;
        }
        if (speedX > 0) {
          speedX -= 1;
        }
        switch (playerState)
        {
        case 0: 
          enterIdleState();
          break;
        case 1: 
          updateJump();
          break;
        case 2: 
          updateRespawn();
          break;
        case 3: 
          enterHurtState();
          break;
        case 4: 
          switchToRunState();
          break;
        case 5: 
          updateLanding();
          break;
        default: 
          break;
        }
        playerX += (speedX >> 1);
        if (playerX < 0) {
          playerX = 0;
        }
        if (playerX > 127) {
          playerX = 127;
        }
        if (playerY < cameraTop + 56)
        {
          cameraTop = (playerY - 56);
        }
        if (cameraTop < 0)
        {
          cameraTop = 0;
        }
        if ((playerY > cameraTop + 144) && (playerState != 5))
        {
          deadFlag = 0;speedY = -10;speedX = 0;
          playerState = 5;
          playerY = (cameraTop + 144 - 1);
          startDefeat();
        }
      }
      if (buttonStates[1] == 0)
      {
        lastCommand += 2;
        if ((lastCommand > 40) && 
          (needRedraw)) {
          lastCommand = 0;
          seconds += 1;
          if (seconds > 59)
          {
            seconds = 0;
            if (minutes < 9) {
              minutes += 1;
            } else {
              minutes = 9;seconds = 59;
              startDefeat();
            }
          }
        }
      }
    }
    if (endState == 1)
    {
      endCountdown -= 1;
      if (endCountdown == 0) {
        nextScreen = 14;
      }
    }
    if (endState == 2)
    {
      endCountdown -= 1;
      if (endCountdown == 0) {
        nextScreen = 6;
      }
    }
  }

  
  private void updateLanding()
  {
    // speedY is the vertical speed, with positive meaning down. Gravity adds 1 per tick up to
    // 7.
    playerY += speedY;
    speedY += 1;
    if (speedY > 7) {
      speedY = 7;
    }
    setSoftKeys(0, 0);
    soundId = 104;
  }

  
  private void switchToRunState()
  {
    playerState = 1;
    playerY -= 4;
  }

  
  private void enterHurtState()
  {
    speedX = 0;
    playerState = 4;
    delayTimer = 1;
  }

  
  private void enterIdleState()
  {
    resetPlayerState();
    idleCount = 1;
  }

  
  private void updateJump()
  {
    if ((speedY >= -6) && (speedY <= 8) && (jumping == 0) && 
      (deadFlag == 0) && (canJump)) {
      if ((keyNum1 == 1) || (keyNum3 == 1) || (keyFire == 1))
      {
        keyFire = (keyNum2 = 0);
        jumping = 1;
        speedY = -6;
        if ((keyNum1 == 1) || (keyNum3 == 1)) {
          // A jump from '1' or '3' blocks further jumps until canJump is set true again; fire does
          // not.
          canJump = false;
        }
      }
    }
    playerY += speedY;
    speedY += 1;
    if (speedY > 7) {
      speedY = 7;
    }
    updateEntities();
  }

  
  private void updateRespawn()
  {
    spawnParticles(10);
    playerY -= 4;
    // respawnTicks must be positive on entry. Otherwise the count goes below zero and the boss
    // never appears.
    respawnTicks -= 1;
    if (respawnTicks == 0)
    {
      playerState = 1;
      deadFlag = 0;
      speedY = 0;
      spawnEntity(64, -48, 20, random.nextInt() & 0x1);
      projX = 128;projY = -96;
      aimLocked = 0;
      bossHealth = 512;
      invulnTimer = 0;
      bonusTimer = 0;
    }
    collectPickups();
  }


    /**
     * Spawns count type 10 entities around the player. Horizontally each lands within (w >> 1) - 1
     * of playerX. Vertically, + binds tighter than >>, so for positive cy, (cy + r) >> 1 with r
     * in -(cy-1)..cy-1 gives 0..cy-1 below cameraTop. Both w >> 1 and cy must be non-zero, because
     * % by zero throws ArithmeticException.
     */
    public final void spawnParticles(int count) {
        int w = super.spriteData[56] + (respawnTicks >> 1);
        int cx = playerX;
        int cy = playerY - cameraTop + respawnTicks % 16;
        for (int i = 0; i < count; i++) {
            spawnEntity(cx + random.nextInt() % (w >> 1),
                    cameraTop + (cy + random.nextInt() % cy >> 1),
                    10, 0);
        }
    }


    public final boolean beginAttack(int idx) {
        if (endState == 1 || bonusTimer == 2 || bonusTimer == 3) {
            playerState = 6;
            speedX = 0;
            speedY = 0;
            playerY = entityY[idx];
            delayTimer = 999;
            ref = idx;
            offset = playerX - (entityX[idx] + entityVelX[idx]);
            return false;
        }
        return true;
    }


    /**
     * Tests the player against one boss arm at (x, y). A hit costs coins through scatterCoins.
     * zone 0 and 3 use a box 32 wide with dy -6..15; other sizes use a box 20 wide with dy
     * -6..19.
     */
    public final void checkHitZone(int x, int y) {
        int dx = playerX - x;
        int dy = playerY - y;
        if (zone == 0 || zone == 3) {
            if (!((dy < -6 || dy >= 16 || dx < -16 || dx >= 16))) {
                scatterCoins(dx);
                return;
            }
        } else if (!((dy < -6 || dy >= 20 || dx < -10 || dx >= 10))) {
            scatterCoins(dx);
        }
    }


    public final void updateEntities() {
        if (endState == 2) {
            return;
        }
        loopIndex = 0;
        while (loopIndex < spriteCount) {
            entityTypeCur = entityType[loopIndex];
            if (entityTypeCur >= 0) {
                drawY = entityY[loopIndex] - cameraTop;
                if (drawY > 128 || drawY < -16) {
					loopIndex++;
					continue;
                }
                deltaY = playerY - entityY[loopIndex];
                deltaX = playerX - entityX[loopIndex];
                switch (entityTypeCur) {
                    case 0:// '\0'
                    case 9: // '\t'
                        // Landing rule shared by the platform kinds: 0 <= deltaY < 8 and deltaY -
                        // speedY < 2. Horizontally, deltaX minus the entity's velocity must
                        // fall in -6..29.
                        if (!(deltaY - speedY >= 2 || deltaY < 0 || deltaY >= 8)) {
                            deltaX -= entityVelX[loopIndex];
                            if (!(deltaX < -6 || deltaX >= 30)) {
                                playerY = entityY[loopIndex];
                                hitIndex = loopIndex - 1;
                                if (hitIndex >= 0 && entityType[hitIndex] == 14 && entityState[hitIndex] == 0) {
                                    soundId = 105;
                                    entityState[hitIndex] = 1;
                                    lapTime = 1;
                                    checkpointX = entityX[hitIndex] + 4;
                                    checkpointY = entityY[hitIndex] + 8;
                                    checkpointA = seconds;
                                    bestTime = minutes;
                                    checkpointC = lastCommand;
                                }
                                if (beginAttack(loopIndex)) {
                                    entityState[loopIndex] = 4;
                                    resetPlayerState();
                                }
                                // One-time trigger on levelIndex 0 while cameraTop is in
                                // 1491..1562. hint70Shown 1 stops it from repeating until
                                // resetLevel clears it.
                                if (levelIndex == 0 && hint70Shown == 0 && cameraTop > 1490 && cameraTop < 1563 && hint70Armed) {
                                    showMessage(70);
                                    hint70Open = true;
                                    hint70Shown = 1;
                                }
                            }
                        }
                        break;

                    case 1: // '\001'
                    case 13: // '\r'
                        if (speedY < 0) {
                            break;
                        }
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        if (deltaY - speedY >= 2 || deltaY < 0 || deltaY >= 8) {
                            break;
                        }
                        deltaX -= entityVelX[loopIndex];
                        if (deltaX < -6 || deltaX >= 30) {
                            break;
                        }
                        if (beginAttack(loopIndex)) {
                            entityState[loopIndex] = 1;
                            resetPlayerState();
                        }
                        playerY = entityY[loopIndex];
                        break;

                    case 2: // '\002'
                    case 12: // '\f'
                        if (speedY < 0) {
                            // While speedY is negative these kinds hurt instead of carrying.
                            // Contact 5..11 below costs coins, with the knockback direction taken
                            // from deltaX - 12.
                            if (deltaY < 5 || deltaY >= 12) {
                                break;
                            }
                            deltaX -= entityVelX[loopIndex];
                            if (deltaX < -6 || deltaX >= 30) {
                                break;
                            }
                            scatterCoins(deltaX - 12);
                            break;
                        }
                        if (deltaY - speedY >= 2 || deltaY < 0 || deltaY >= 8) {
                            break;
                        }
                        deltaX -= entityVelX[loopIndex];
                        if (deltaX < -6 || deltaX >= 30) {
                            break;
                        }
                        if (beginAttack(loopIndex)) {
                            entityState[loopIndex] = 4;
                            resetPlayerState();
                        }
                        break;

                    case 3: // '\003'
                        if (playerState == 5) {
                            break;
                        }
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        if (deltaY < 0 || deltaY >= 24 || deltaX <= -12 || deltaX >= 12) {
                            break;
                        }
                        entityState[loopIndex] = 1;
                        coinCount++;
                        soundId = 102;
                        if (coinCount == coinGoal) {
                            captionText = messages[43];
                            messageTimer = 20;
                            bonus++;
                            coinGoal += 50;
                        }
                        break;

                    case 4: // '\004'
                    case 11: // '\013'
                        if (speedY < 0) {
                            break;
                        }
                        if (deltaY - speedY >= 2 || deltaY < 0 || deltaY >= 8) {
                            break;
                        }
                        deltaX -= entityVelX[loopIndex];
                        if (deltaX < -6 || deltaX >= 30) {
                            break;
                        }
                        playerY = entityY[loopIndex];
                        if (beginAttack(loopIndex)) {
                            entityState[loopIndex] = 8;
                            resetPlayerState();
                            jumping = 0;
                            speedY = -13;
                        }
                        break;

                    case 5: // '\005'
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        if (deltaY < 0 || deltaY >= 14 || deltaX <= -18 || deltaX >= 18) {
                            break;
                        }
                        entityState[loopIndex] = 1;
                        awardBonus(deltaX);
                        break;

                    case 6: // '\006'
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        // Acts only when speedY is 0 or below. The -19 set here lies outside
                        // the -13..3 window that checkStateFlag tests.
                        if (speedY > 0) {
                            break;
                        }
                        if (deltaY < 0 || deltaY >= 14 || deltaX <= -18 || deltaX >= 18) {
                            break;
                        }
                        playerState = 1;
                        jumping = 0;
                        deadFlag = 0;
                        speedY = -19;
                        entityState[loopIndex] = 1;
                        awardBonus(deltaX);
                        break;

                    case 7: // '\007'
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        deltaX -= entityVelX[loopIndex];
                        // For example, with zone 1 the box is deltaY 0..20 and deltaX -8..8.
                        if (deltaY < enemyMinRow[zone] || deltaY >= enemyMaxRow[zone] || deltaX <= -enemyHalfWidth[zone] || deltaX >= enemyHalfWidth[zone]) {
                            break;
                        }
                        if (checkStateFlag() != 0) {
                            entityState[loopIndex] = 1;
                            break;
                        }
                        scatterCoins(deltaX);
                        break;

                    case 8: // '\b'
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        // With mapColumn below 2, touching it ends the level at once. Otherwise
                        // it starts the finish sequence and raises spriteCount so the loop scans
                        // all 354 slots.
                        if (mapColumn < 2) {
                            if (deltaY > -16 && deltaY < 8) {
                                startVictory();
                            }
                            break;
                        }
                        if (deltaY < -16 || deltaY >= 8) {
                            break;
                        }
                        entityState[loopIndex] = 1;
                        playerState = 2;
                        spriteCount = 354;
                        respawnTicks = 53;
                        break;

                    case 20: // '\024'
                        if (bossHealth <= 0 || deadFlag != 0 || aimLocked != 0 || bonusTimer == 0)
						 {
                            break;
                        }
                        // zone 3 has two arms at fixed offsets of ±14. zone 4 and 5 add a
                        // second arm at armDx2.
                        if (zone == 3) {
                            checkHitZone(entityX[loopIndex] - 14, entityY[loopIndex] + 10 + armDy);
                            checkHitZone(entityX[loopIndex] + 14, entityY[loopIndex] + 10 + armDy2);
                        } else {
                            checkHitZone(entityX[loopIndex] + armDx, entityY[loopIndex] + 10 + armDy);
                            if (zone >= 4) {
								checkHitZone(entityX[loopIndex] + armDx2, entityY[loopIndex] + 10 + armDy2);
                            }
                        }
                        if (deltaY < 0 || deltaY >= 30 || deltaX <= -22 || deltaX >= 22) {
                            break;
                        }
                        speedX = -speedX;
                        if (checkStateFlag() != 0) {
                            blink = 2;
                            spawnEntity(playerX - (deltaX >> 1) - 8, playerY - (deltaY >> 1) - 8, 19, 0);
                            for (int bar = 256; bar >= bossHealth; bar -= 32) {
								spawnSpark();
                            }

                            soundId = 103;
                            // Base damage is 64, or 52 when mapRow is 1 or 6. It is multiplied
                            // by 1.5 while jumping is non-zero, giving 96 or 78.
                            shotDamage = 64;
                            if (mapRow == 1) {
                                shotDamage = 52;
                            }
                            if (mapRow == 6) {
                                shotDamage = 52;
                            }
                            if (jumping != 0) {
                                shotDamage = (shotDamage * 3) / 2;
                            }
                            bossHealth -= shotDamage;
                            // Health is clamped to 0, points gains 10000, and bonusTimer 2
                            // makes later beginAttack calls divert into state 6.
                            if (bossHealth <= 0) {
								bossHealth = 0;
                                points += 10000;
                                bonusTimer = 2;
                                needRedraw = false;
                                attackTimer = 30;
                            } else {
								aimLocked = 24;
                            }
                        } else {
							scatterCoins(deltaX);
                        }
                        if (speedY > 0) {
                            invulnTimer = 2;
                            speedY = -9;
                        }
                        break;
                }
            }
            loopIndex++;
        }
    }


    public final void collectPickups() {
        loopIndex = 0;
        while (loopIndex < 354) {
            if (entityType[loopIndex] == 3) {
                deltaY = playerY - entityY[loopIndex];
                deltaX = playerX - entityX[loopIndex];
                if (!(entityState[loopIndex] != 0 || deltaY < 0 || deltaY >= 24 || deltaX <= -12 || deltaX >= 12)) {
                    entityState[loopIndex] = 1;
                    coinCount++;
                    soundId = 102;
                    if (coinCount == coinGoal) {
                        captionText = messages[43];
                        messageTimer = 20;
                        bonus++;
                        coinGoal += 50;
                    }
                }
            }
            loopIndex++;
        }
    }


    public final void awardBonus(int amount) {
        if (amount < 0) {
            amount = -amount;
        }

        int tier;
        tier = (5 - ((amount * 4) / 17));
        int value = tier * 200;
        captionText = messages[42] + " " + value;
        points += value;
        messageTimer = 20;
        soundId = 105;
    }


    /**
     * Returns 1 when contact counts as an attack. It never does while deadFlag is 1 and always
     * does while buttonStates[5] is 1. Otherwise it does only in playerState 1 with speedY in
     * -13..3.
     */
    public final int checkStateFlag() {
        if (deadFlag == 1) {
            return 0;
        }
        if (buttonStates[5] == 1) {
            return 1;
        }
        if (playerState == 1 && speedY >= -13 && speedY <= 3) {
            return 1;
        }
        return 0;
    }


    /**
     * Takes up to 10 coins and throws them out as type 18 entities. With no coins left, the player
     * is defeated instead. playerBlink 50 and deadFlag 1 block further calls until both are
     * cleared. dir only chooses the knockback: a positive value pushes right by 6, anything else
     * pushes left.
     */
    public final void scatterCoins(int dir) {
        if (deadFlag != 0) {
            return;
        }
        if (playerBlink != 0) {
            return;
        }
        if (buttonStates[5] == 1) {
            return;
        }
        int count = 10;
        if (coinCount < 10) {
            count = coinCount;
        }
        coinCount -= count;
        for (int i = 0; i < count; i++) {
            spawnEntity(playerX, playerY, 18, random.nextInt());
            if (newEntityIndex != -1) {
                entityVelX[newEntityIndex] = random.nextInt() % 5;
                int val;
                if ((val = random.nextInt() % 9) < 0) {
                    val = 0 - val;
                }
                entityState[newEntityIndex] = -val;
            }
        }

        jumping = 0;
        speedX = -6;
        if (dir > 0) {
            speedX = 6;
        }
        if (count == 0) {
            speedY = -9;
            playerState = 5;
            startDefeat();
        } else {
            playerBlink = 50;
            deadFlag = 1;
            speedY = -6;
            playerState = 3;
            soundId = 106;
        }
    }


    public final void spawnSpark() {
        spawnEntity(playerX, playerY, 22, random.nextInt() & 3);
        if (newEntityIndex != -1) {
            entityVelX[newEntityIndex] = random.nextInt() % 5;
            int var;
            if ((var = random.nextInt() % 9) < 0) {
                var = 0 - var;
            }
            entityState[newEntityIndex] = -var;
        }
    }


    public final void spawnEntity(int x, int y, int
            type, int param) {
        for (int i = 0; i < 354; i++) {
            if (entityType[i] == -1) {
                entityX[i] = (byte) x;
                entityY[i] = y;
                entityType[i] = (byte) type;
                entityParam[i] = (byte) param;
                entityVelX[i] = 0;
                entityState[i] = 0;
                newEntityIndex = i;
                return;
            }

        }
        newEntityIndex = -1;
    }


    public final void setLevelComplete() {
        bonus = 2;
        lapTime = 0;
    }


    /**
     * Restores per-attempt state and respawns every object. zone must be in 0..5; any other
     * value keeps stageTableZero.
     */
    public final void resetLevel() {
        points = 0;
        coinCount = 0;
        coinGoal = 50;
        endState = 0;
        messageTimer = 0;
        playerState = 0;
        deadFlag = 0;
        speedX = 0;
        playerBlink = 0;
        alpha = 128;
        barLength = 0;
        bonusTimer = -1;
        lastCommand = 0;
        minutes = 0;
        seconds = 0;
        levelTable = stageTableZero;
        if (zone == 1) {
            levelTable = stageTableOne;
        }
        if (zone == 2) {
            levelTable = stageTableTwo;
        }
        if (zone == 3) {
            levelTable = stageTableThree;
        }
        if (zone == 4) {
            levelTable = stageTableFour;
        }
        if (zone == 5) {
            levelTable = stageTableFive;
        }

        loopIndex = 0;
        while (loopIndex < 354) {
            entityType[loopIndex] = -1;
            loopIndex++;
        }
        loadLevelObjects();
        hint71Shown = 0;
        hint70Shown = 0;
        if (lapTime != 0) {
            messageOpen = 0;
            hint70Shown = 0;
            playerX = checkpointX;
            playerY = checkpointY;
            cameraTop = playerY - 120;
            seconds = checkpointA;
            minutes = bestTime;
            lastCommand = checkpointC;
            if (lapTime == 2) {
                playerState = 2;
                spriteCount = 354;
                respawnTicks = 53;
                spawnParticles(30);
            }
        }
        frameCounter = 0;
        while (frameCounter < 354) {
            frameCounter++;
        }
        if (levelIndex == 0) {
            hint71Armed = true;
            hint70Armed = true;
        }
    }


    public final void loadLevelObjects() {
        lastTileX = 0;
        scrollWraps = 0;
        dataPos = levelOffsets[levelId];
        spriteCount = levelWidths[levelId] / 2;
        if (buttonStates[1] == 1) {
            spriteCount = 35;
            coinCount = 50;
        }
        for (int n = 0; n < spriteCount; n++) {
            byte code = levelData[dataPos];
            dataPos++;
            byte column = levelData[dataPos];
            dataPos++;
            spawnTile(code, column);
        }
    }


    public final void spawnTile(int code, int column) {
        // high nibble of the shifted code is the entity kind, low nibble its horizontal cell
        int packed = code + 128;
        int kind = packed >> 4;
        int sub = packed & 0xf;
        if (column < 0) {
            column += 256;
        }
        // a smaller value than the previous one means the row counter wrapped past 255
        if (column < lastTileX) {
            scrollWraps += 256;
        }
        lastTileX = column;
        int absX = column + scrollWraps;
        int px = sub * 8 + 4;
        int py = absX * 8;
        if (kind == 3) {
            px += 4;
        }
        if (kind == 5) {
            px += 4;
        }
        if (kind == 6) {
            px += 4;
        }
        if (kind == 7) {
            px += 4;
        }
        spawnEntity(px, py, kind, 0);
        if (kind == 0 || kind == 8) {
            playerX = px + 12;
            if (kind == 8) {
                py += 32;
            }
            playerY = py;
            cameraTop = py - 120;
            cameraStart = cameraTop;
        }
        if (kind == 14 && lapTime != 0 && checkpointY == py + 8) {
            entityVelX[newEntityIndex] = 16;
        }
        int rnd;
        if ((rnd = random.nextInt() % 48) < 0) {
            rnd += 48;
        }
        if (kind == 7) {
            entityVelX[newEntityIndex] += rnd;
        }
        if (kind == 9) {
            entityVelX[newEntityIndex] += rnd;
        }
        if (kind == 11) {
            entityVelX[newEntityIndex] += rnd;
        }
        if (kind == 12) {
            entityVelX[newEntityIndex] += rnd;
        }
        if (kind == 13) {
            entityVelX[newEntityIndex] += rnd;
        }
    }


    private boolean openSaveStore() {
        try {
            recordStore = RecordStore.openRecordStore("CCR", true);
            return true;
        } catch (RecordStoreNotFoundException re) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
    }


    private void closeSaveStore() {
        try {
            recordStore.closeRecordStore();
            return;
        } catch (RecordStoreNotOpenException re) {
            return;
        } catch (RecordStoreException rs) {
            return;
        }
    }


    private void loadSaveData() {
        if (openSaveStore()) {
            try {
                recordStore.getRecord(1, saveData, 0);
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            } catch (InvalidRecordIDException e) {
                try {
                    recordStore.addRecord(saveData, 0, saveData.length);
                    closeSaveStore();
                    return;
                } catch (RecordStoreFullException re) {
                    return;
                } catch (RecordStoreNotOpenException re) {
                    return;
                } catch (RecordStoreException re) {
                    return;
                }
            } catch (RecordStoreNotOpenException re) {
                return;
            } catch (RecordStoreException rs) {
                return;
            }
            closeSaveStore();
        }
    }


    public final void writeSaveData() {
        if (!demoMode2.equals("1")) {
            if (!demoMode2.equals("2")) {
                if (openSaveStore()) {
                    try {
                        recordStore.setRecord(1, saveData, 0, saveData.length);
                    } catch (RecordStoreFullException re) {
                        return;
                    } catch (InvalidRecordIDException re) {
                        return;
                    } catch (RecordStoreNotOpenException re) {
                        return;
                    } catch (RecordStoreException rs) {
                        return;
                    }
                    closeSaveStore();
                    return;
                }
                return;
            }
            return;
        }
    }


    /**
     * A record just created from the defaults has level 1 still locked: it gets level 1 open and
     * the default record table before the saved language is taken.
     */
    private void loadSettings() {
        if (saveData[10] == 0) {
            setRowMask(1);
            resetColours();
            writeSaveData();
        }
        language = saveData[3];
    }


    /**
     * Puts the saved sound mode and vibration back into effect.
     */
    public final void applySettings() {
        soundMode = saveData[0];
        vibration = saveData[1];
    }


    public final void loadStrings(String path) {
        String s = null;
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            dataStream = new DataInputStream(stream);
            messages = new String[dataStream.readInt()];
            for (int i = 0; i < messages.length; i++) {
                s = dataStream.readUTF();
                if (i == 72) {
                    if (appVersion != null) {
                        try {
                            s = replace(s, "%v", appVersion);
                        } catch (Exception e) {
                        }
                    }
                }
                if (i == 201) {
                    if (upSellUrl != null) {
                        try {
                            s = replace(s, "%@", replace(upSellUrl, "http://", "").toUpperCase());
                        } catch (Exception e2) {
                        }
                    }
                }
                if (i == 182) {
                    if (buyUrl != null) {
                        try {
                            s = replace(s, "%U", replace(buyUrl, "http://", "").toUpperCase());
                        } catch (Exception e3) {
                        }
                    }
                }
                messages[i] = "";
                char ac[] = s.toCharArray();
                for (int j = 0; j < ac.length; j++) {
                    ac[j] = mapCharToCode(ac[j]);
                    String s1 = mapCharToString(ac[j]);
                    messages[i] = messages[i] + s1;
                }
            }
            dataStream.close();
            return;
        } catch (Exception e4) {
            return;
        }
    }


    public final String mapCharToString(char charCode) {
        this.charCode = charCode;
        switch (charCode) {
            case 191: // '\277'
                charString = new String(new char[]{'-'});
                break;

            case 192: // 'À'
                charString = new String(new char[]{'A', 'j'});
                break;

            case 193: // 'Á'
                charString = new String(new char[]{'A', 'i'});
                break;

            case 194: // 'Â'
                charString = new String(new char[]{'A', 'h'});
                break;

            case 196: // 'Ä'
                charString = new String(new char[]{'A', 'g'});
                break;

            case 200: // 'È'
                charString = new String(new char[]{'E', 'j'});
                break;

            case 201: // 'É'
                charString = new String(new char[]{'E', 'i'});
                break;

            case 203: // 'Ë'
                charString = new String(new char[]{'E', 'g'});
                break;

            case 204: // 'Ì'
                charString = new String(new char[]{'I', 'j'});
                break;

            case 205: // 'Í'
                charString = new String(new char[]{'I', 'i'});
                break;

            case 206: // 'Î'
                charString = new String(new char[]{'I', 'h'});
                break;

            case 207: // 'Ï'
                charString = new String(new char[]{'I', 'g'});
                break;

            case 209: // 'Ñ'
                charString = new String(new char[]{'N', 'f'});
                break;

            case 210: // 'Ò'
                charString = new String(new char[]{'O', 'j'});
                break;

            case 211: // 'Ó'
                charString = new String(new char[]{'O', 'i'});
                break;

            case 212: // 'Ô'
                charString = new String(new char[]{'O', 'h'});
                break;

            case 213: // 'Õ'
                charString = new String(new char[]{'O', 'f'});
                break;

            case 214: // 'Ö'
                charString = new String(new char[]{'O', 'g'});
                break;

            case 217: // 'Ù'
                charString = new String(new char[]{'U', 'j'});
                break;

            case 218: // 'Ú'
                charString = new String(new char[]{'U', 'i'});
                break;

            case 219: // 'Û'
                charString = new String(new char[]{'U', 'h'});
                break;

            case 220: // 'Ü'
                charString = new String(new char[]{'U', 'g'});
                break;

            case 221: // 'Ý'
                charString = new String(new char[]{'Y', 'i'});
                break;

            case 161: // '¡'
                charString = new String(new char[]{'+'});
                break;

            case 195: // 'Ã'
                charString = new String(new char[]{'A', 'f'});
                break;

            case 199: // 'Ç'
                charString = new String(new char[]{'k', 'C'});
                break;

            case 202: // 'Ê'
                charString = new String(new char[]{'E', 'h'});
                break;

            default:
                charString = new String(new char[]{charCode});
                break;
        }
        return charString;
    }


    public final char mapCharToCode(char charCode) {
        this.charCode = charCode;
        switch (charCode) {
            case 39: // '\''
                mappedChar = 97;
                break;

            case 40: // '('
                mappedChar = 98;
                break;

            case 41: // ')'
                mappedChar = 99;
                break;

            case 45: // '-'
                mappedChar = 94;
                break;

            case 58: // ':'
                mappedChar = 101;
                break;

            case 63: // '?'
                mappedChar = 58;
                break;

            case 33: // '!'
                mappedChar = 95;
                break;

            case 34: // '"'
                mappedChar = 42;
                break;

            case 60: // '<'
                mappedChar = 52;
                break;

            case 62: // '>'
                mappedChar = 54;
                break;

            case 118: // 'v'
                mappedChar = 56;
                break;

            case 121: // 'y'
                mappedChar = 53;
                break;

            case 122: // 'z'
                mappedChar = 45;
                break;

            case 123: // '{'
                mappedChar = 49;
                break;

            case 125: // '}'
                mappedChar = 51;
                break;

            case 94: // '^'
                mappedChar = 50;
                break;

            default:
                mappedChar = charCode;
                break;
        }
        return (char) mappedChar;
    }

    
    // Replaces only the first occurrence of search in source.
    public static final String replace(final String source, final String search, final String replace) {
        String result;
        final int indexOf;
        if ((indexOf = source.indexOf(search)) != -1) {
            result = String.valueOf(source.substring(0, indexOf)) + replace + source.substring(indexOf + search.length());
        }
        else {
            result = source;
        }
        return result;
    }

    
    public final void loadDataFile(final int language) {
        String filename = "";
        switch (language) {
            case 1: {
                filename = "pt.dat";
                break;
            }
            case 2: {
                filename = "es.dat";
                break;
            }
        }
        this.loadStrings(filename);
    }

    
    public final void initStoryTable() {
        this.storyTable = new int[] { 1, 0, 0, 73, -1, 2, 0, 0, 73, -1 };
    }

    
    public final void onStart() {
        this.setRowMask(1);
        this.levelIndex = 0;
        if (this.menuChoice != -1) {
            this.soundId = -1;
        }
        // The hint shows only when audioFlag is missing, empty or "0"; buyUrl and demoMode2 choose
        // which message is wrapped.
        if (GameCanvas2.audioFlag == null || GameCanvas2.audioFlag.equals("0") || GameCanvas2.audioFlag.equals("")) {
            this.hintMessage = 190;
            this.startY = this.canvasWidth - 56;
            if (GameCanvas2.buyUrl == null || GameCanvas2.buyUrl.equals("")) {
                this.wrapText(GameCanvas2.messages[185]);
            }
            else if ("2".equals(this.demoMode2)) {
                this.wrapText(GameCanvas2.messages[183]);
            }
            else {
                this.wrapText(GameCanvas2.messages[182]);
            }
        }
    }

    
    public final void handleEvent(final int event, final int priority, final int data) {
        if (GameCanvas2.sound) {
            switch (event) {
                case 0: {
                    // A zero result from loadTracks sets audioSupport to 0, which stops all later
                    // playback in cases 1 and 2.
                    if (MidiPlayer.loadTracks() == 0) {
                        this.audioSupport = 0;
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.audioSupport != 0 && this.soundMode != 0 && this.soundId > 0) {
                        this.cellIndex = this.soundId;
                        if (this.cellIndex >= 100) {
                            this.cellIndex -= 96;
                        }
                        this.cellType = this.cellTypes[this.cellIndex - 1];
                        // soundMode 1 skips cells of type 2 and soundMode 2 skips type 1, so type 3
                        // plays in both; soundMode 0 plays nothing.
                        if (this.soundMode == 1 && this.cellType != 2) {
                            MidiPlayer.play(priority, data);
                        }
                        if (this.soundMode == 2 && this.cellType != 1) {
                            MidiPlayer.play(priority, data);
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.audioSupport != 0 && this.soundMode != 0) {
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.audioSupport != 0) {
                        MidiPlayer.play(0, 1);
                    }
                    break;
                }
            }
        }
        Shell.markActive();
    }

    
    public final int getState() {
        return MidiPlayer.getStatus();
    }

}
