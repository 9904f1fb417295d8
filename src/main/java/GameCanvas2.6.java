import java.util.Timer;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends GameCanvas {
    public static boolean paused;
    public static int lastMenuItem;
    public static boolean dirty;
    public static int selectedIndex;
    public static int lastTickKey;
    public static int language;
    /**
     * Each option menu passes its own slot index to handleOptionMenu and seeds that slot on its
     * first frame.
     */
    public byte[] flags = new byte[34];
    public int keyUp = 0;
    public int keyDown = 0;
    public int keyLeft = 0;
    public int keyRight = 0;
    public int keyFire = 0;
    public int quitRequested = 0;
    public int keySoftLeft = 0;
    public int keyStar = 0;
    public int keyBack = 0;
    public int keyPound = 0;
    public int keyNum0 = 0;
    public int keyNum1 = 0;
    public int keyNum3 = 0;
    public int keyNum7 = 0;
    public int keyNum9 = 0;
    // Set once a held key has been handled, so the cursor waits before repeating
    public int holdToken = 0;
    public static int currentScreen;
    public boolean timerFired = false;
    private Timer timer;
    private TickTask animation;
    public int nextScreen = 34;
    public int initPending = 1;
    public int cursorTimer;
    public int mode = 1;
    public int vibration = 0;
    /**
     * The layout used here is: index 0 holds mode, 1 vibration, 3 language, and 5 is set after
     * levelId 17 is finished. Index 10 + levelId holds per-level entries. Entries equal to 2 are
     * what the all-clear checks count, and nonzero entries are the ones the cursor may enter.
     */
    public byte[] saveData = new byte[220];
    public int blink = 0;
    public int loopIndex;
    private int baseY;
    private int canvasHeight;
    public int playedLevel;
    // Index of the chosen menu entry, -1 while nothing is chosen
    public int keyPressed;
    public int minutes;
    public int seconds;
    public boolean timerScheduled = true;
    private DeviceImage brandLayer = new DeviceImage();
    private int brandIndex = 0;
    private long lastLoadTime = System.currentTimeMillis();
    private boolean loadingBrand = true;
    private boolean hasSaveGame = false;
    public boolean flagPending = false;
    public int savedCurrentScreen;
    public int savedScreen;
    public int savedCursorX;
    public int savedCursorY;
    public int setupDone = 0;
    public int messageShown = 0;
    public int cursorX2 = 0;
    public int animStep = 0;
    public int mapRow;
    public int mapColumn;
    public int themeIndex;
    public int boxWidth;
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
    public int alpha;
    public int barLength;
    public int levelId = 0;
    public int levelColumn = 0;
    public int levelRow = 0;
    public int lapTime;
    public int bonusTimer;
    // Sound requested for the next frame; -1 stops playback
    public int soundId = 0;
    public int audioSupport = 2;
    public String langCode = "1";
    public String upSell = ((MIDlet) Shell.instance).getAppProperty("ms-upSell");
    public String upSellUrl = ((MIDlet) Shell.instance).getAppProperty("ms-upSellUrl");
    public String demoMode = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");
    public static String buyUrl;
    public static String audioFlag;
    public int languageOption = 1;
    public int campaignActive = 1;
    public int baseOffX = 0;
    public int baseOffY = 0;
    public int blocked = 0;
    public int lineTotal;
    public int clearTicks;
    public int doneCount;
    public int startY;
    public int scrollLine;
    public int visibleLines;
    public int hintTimer;
    public int backScreen;
    public int columnIndex;
    public int rowIndex;
    public int savedLanguage;
    public int allClear = 0;
    public int maxLevelRow = 0;
    public int coinsShown;
    public int timeBonus;
    public static String[] messages;

    private void updateMainMenu2() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 2);
            this.soundId = 1;
            this.baseOffX = this.baseY;
            this.flags[15] = 0;
        }
        // The number of entries depends on audioSupport: 0 adds no audio entries, 1 or 2 add one,
        // and 3 adds two. The audio entries come first. Vibration sits at index offset, language
        // at offset + 1 when languageOption is 1, and the last entry leads to screen 21. For
        // example, audioSupport 3 with languageOption 1 gives five entries, indices 0 to 4.
        int offset = 0;
        if (this.audioSupport == 1 || this.audioSupport == 2) {
            offset = 1;
        }
        if (this.audioSupport == 3) {
            offset = 2;
        }
        this.handleOptionMenu(15, 1 + offset + 1 + this.languageOption);
        if (this.keyPressed != -1) {
            this.soundId = 1;
        }
        if (offset == 1) {
            if (this.keyPressed == 0) {
                if (this.audioSupport == 1) {
                    this.drawMenuFrame();
                } else {
                    this.advanceMenu();
                }
                this.saveData();
                this.applySettings();
                if (this.audioSupport == 1) {
                    this.soundId = -1;
                    this.handleEvent(1, -1, 1);
                }
            }
        } else if (offset == 2) {
            if (this.keyPressed == 0) {
                this.drawMenuFrame();
                this.saveData();
                this.applySettings();
                this.soundId = -1;
                this.handleEvent(1, -1, 1);
            }
            if (this.keyPressed == 1) {
                this.advanceMenu();
                this.saveData();
                this.applySettings();
            }
        }
        if (this.keyPressed == offset) {
            // The value flips between 0 and 1 and is stored at saveData[1] before the settings are
            // reapplied.
            this.vibration = 1 - this.vibration;
            this.blink = 2;
            this.saveData[1] = (byte) this.vibration;
            this.saveData();
            this.applySettings();
        }
        if (this.languageOption == 1 && this.keyPressed == offset + 1) {
            if (this.langCode.equals("1")) {
                this.nextScreen = 3;
            } else {
                loadStrings("lang.dat");
            }
        }
        if (this.keyPressed == offset + 1 + this.languageOption) {
            this.nextScreen = 21;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 2;
        }
    }

    private void updateOptionsMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(0, 2);
            this.soundId = 1;
            this.baseOffX = this.baseY;
        }
        this.soundId = 1;
        // Input is read only once cursorTimer, which drops by one per frame, has reached 0.
        if (this.cursorTimer == 0) {
            if (this.keyUp == 1 && this.rowIndex > 0) {
                --this.rowIndex;
                this.baseOffY = -this.canvasHeight;
                // Only the first step of a hold waits 5 frames. While holdToken stays 1, later
                // steps can repeat every frame.
                if (this.holdToken == 0) {
                    this.holdToken = 1;
                    this.cursorTimer = 5;
                }
            }
            // Down and Right step only onto a cell whose saved entry is nonzero. Adding 3 reaches
            // the same column in the next row and adding 1 reaches the next column. Rows stay
            // within 0 to 6 and columns within 0 to 2.
            if (this.keyDown == 1 && this.rowIndex < 6 && this.saveData[10 + this.rowIndex * 3 + this.columnIndex + 3] != 0) {
                ++this.rowIndex;
                this.baseOffY = this.canvasHeight;
                if (this.holdToken == 0) {
                    this.holdToken = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyLeft == 1 && this.columnIndex > 0) {
                --this.columnIndex;
                this.baseOffX = -this.baseY;
                if (this.holdToken == 0) {
                    this.holdToken = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyRight == 1 && this.columnIndex < 2 && this.saveData[10 + this.rowIndex * 3 + this.columnIndex + 1] != 0) {
                ++this.columnIndex;
                this.baseOffX = this.baseY;
                if (this.holdToken == 0) {
                    this.holdToken = 1;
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

    private void updateScoreScreen2() {
        // The bonus loses 100 per second played and bottoms out at 0, which it reaches at 3
        // minutes. For example, 2:30 is 150 seconds, giving 18000 - 15000 = 3000.
        this.timeBonus = 18000;
        this.timeBonus -= 100 * (this.minutes * 60 + this.seconds);
        if (this.timeBonus < 0) {
            this.timeBonus = 0;
        }
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 0);
            this.soundId = 1;
            this.baseOffY = this.canvasHeight;
        }
        // The shown count rises by one per frame toward coinCount. Sound 105 plays only on the
        // frame the shown count equals exactly 50.
        if (this.coinsShown < this.coinCount) {
            ++this.coinsShown;
            if (this.coinsShown == 50) {
                this.clearTicks = 2;
                this.soundId = 105;
            }
        }
        this.readMenuInput();
        if (this.keyPressed != -1) {
            this.soundId = 1;
        }
        if (this.keyPressed != -1) {
            // The first key press jumps the count to its total. Only a press after the count has
            // finished leaves the screen.
            if (this.coinsShown < this.coinCount) {
                this.coinsShown = this.coinCount;
            } else {
                if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
                    // levelColumn can reach 3 here. Recomputing mapRow and mapColumn from levelId
                    // carries it into the next row: row 1, column 2 becomes column 3, levelId 6,
                    // mapRow 2, mapColumn 0.
                    ++this.levelColumn;
                    this.lapTime = 0;
                    this.cursorX2 = 0;
                    this.keyFire = 0;
                    this.cursorTimer = 5;
                    this.levelId = this.levelColumn + this.levelRow * 3;
                    this.mapRow = this.levelId / 3;
                    this.mapColumn = this.levelId - this.mapRow * 3;
                    this.themeIndex = this.mapRow;
                    if (this.themeIndex > 5) {
                        this.themeIndex = 5;
                    }
                    this.nextScreen = 9;
                    return;
                }
                this.nextScreen = 5;
                // Finishing levelId 17 ends the main run and sets saveData[5]. Finishing levelId
                // 20 ends the extra row.
                if (this.levelId == 17) {
                    this.campaignActive = 0;
                    this.nextScreen = 20;
                    this.saveData[5] = 1;
                }
                if (this.levelId == 20) {
                    this.campaignActive = 0;
                    this.nextScreen = 20;
                }
                lastMenuItem = this.levelId;
                ++this.levelId;
                // Without allClear the sequence wraps from 17 back to 0. With it, play stays
                // within levels 18 to 20, wrapping 21 back to 18.
                if (this.allClear == 0) {
                    if (this.levelId == 18) {
                        this.levelId = 0;
                    }
                } else {
                    if (this.levelId == 21) {
                        this.levelId = 18;
                    }
                    // The extra row ends only when all three of its entries hold 2 and the level
                    // just finished was 20.
                    if (this.levelId >= 18) {
                        this.doneCount = 0;
                        this.loopIndex = 18;
                        while (this.loopIndex < 21) {
                            if (this.saveData[this.loopIndex + 10] == 2) {
                                ++this.doneCount;
                            }
                            ++this.loopIndex;
                        }
                        if (this.doneCount == 3 && lastMenuItem == 20) {
                            this.campaignActive = 0;
                            this.nextScreen = 20;
                        }
                    }
                }
            }
        }
    }

    private void updateLanguageMenu() {
        // When langCode is "lang.dat" no choice is offered. Language 1 is stored and the menu is
        // left on its first frame.
        if (this.langCode.equals("lang.dat")) {
            GameCanvas2.language = 1;
            this.saveData[3] = (byte) GameCanvas2.language;
            this.saveData();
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
                this.setCursor(1, 2);
            } else {
                this.setCursor(1, 0);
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
        int choice = 0;
        this.handleOptionMenu(3, 2);
        // The select sound plays only if a language was already set when the menu opened.
        if (hadLanguage == 1 && this.keyPressed != -1) {
            this.soundId = 1;
        }
        if (this.keyPressed == 2) {
            this.nextScreen = 15;
        }
        if (this.keyPressed >= 0 && this.keyPressed <= 1) {
            // language is stored 1-based from the cursor slot, so 0 still means that no language
            // has been chosen.
            GameCanvas2.language = this.flags[3] + 1;
            this.saveData[3] = (byte) GameCanvas2.language;
            this.saveData();
            this.loadDataFile(GameCanvas2.language);
            this.nextScreen = 15;
            // On first setup the flow continues to screen 17. When audioSupport is 0 it goes
            // straight to screen 29 or 10, depending on whether a saved game exists.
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

    private void updateHelpMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.flags[21] = 1;
            this.setCursor(1, 2);
            this.baseOffY = this.canvasHeight;
        }
        this.handleOptionMenu(21, 2);
        if (this.keyPressed != -1) {
            this.soundId = 1;
        }
        // Choice 0 clears progress: levelId returns to 0 and saveData[5] is cleared before saving.
        if (this.keyPressed == 0) {
            this.levelId = 0;
            this.setRowMask(1);
            this.resetProgress();
            this.levelId = 0;
            this.saveData[5] = 0;
            this.saveData();
            this.nextScreen = 15;
        }
        if (this.keyPressed == 1) {
            this.nextScreen = 15;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 15;
        }
    }

    private void updateDifficultyMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.flags[17] = 1;
            this.setCursor(1, 0);
        }
        this.handleOptionMenu(17, 2);
        // Choice 0 selects mode 2 for audioSupport 2 or 3 and mode 1 for audioSupport 1, and any
        // other choice selects mode 0. With audioSupport 0 the mode is left unchanged but is still
        // written to saveData[0].
        if (this.keyPressed >= 0) {
            if (this.audioSupport == 3) {
                if (this.keyPressed == 0) {
                    this.mode = 2;
                } else {
                    this.mode = 0;
                }
            } else if (this.audioSupport == 2) {
                if (this.keyPressed == 0) {
                    this.mode = 2;
                } else {
                    this.mode = 0;
                }
            } else if (this.audioSupport == 1) {
                if (this.keyPressed == 0) {
                    this.mode = 1;
                } else {
                    this.mode = 0;
                }
            }
            this.saveData[0] = (byte) this.mode;
            this.saveData();
            if (!this.hasSaveGame) {
                this.nextScreen = 29;
            } else {
                this.nextScreen = 10;
            }
        }
        Shell.markActive();
    }

    public final void hideNotify() {
        this.mode = 0;
        this.handleEvent(2, 0, 0);
        try {
            // This blocks the thread that delivered hideNotify for one second after mode has been
            // set to 0.
            Thread.sleep(1000L);
        }
        catch (Exception exception) {
            // an interrupted pause is ignored
        }
    }

    public final void showNotify() {
        enterScreen();
    }

    private void updateExitCheck() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 0);
            this.flags[7] = 0;
        }
        this.handleOptionMenu(7, 1);
        // Any tracked key resumes, not only the menu choice. Resuming restores the screen, next
        // screen and cursor that were saved before this check.
        if (this.keyPressed == 0 || this.keyUp == 1 || this.keyDown == 1 || this.keyLeft == 1 || this.keyRight == 1 || this.keyFire == 1 || this.keySoftLeft == 1 || this.keyStar == 1 || this.keyBack == 1 || this.keyPound == 1 || this.keyNum0 == 1 || this.keyNum1 == 1 || this.keyNum3 == 1 || this.keyNum7 == 1 || this.keyNum9 == 1) {
            this.applySettings();
            currentScreen = this.savedCurrentScreen;
            this.nextScreen = this.savedScreen;
            this.setCursor(this.savedCursorX, this.savedCursorY);
            // When play resumes on screen 9 with Shell.idleTimeout at 0, the 2-second start timer
            // is rescheduled with a fresh Timer and TickTask, the same way updateIntro2 does.
            if (currentScreen == 9 && Shell.idleTimeout == 0) {
                dirty = false;
                this.setCursor(0, 0);
                this.soundId = 100;
                this.timerScheduled = true;
                this.initPending = 0;
                this.animation = null;
                this.timer = null;
                this.animation = new TickTask(this);
                this.timer = new Timer();
                this.timerFired = false;
                this.timer.schedule(this.animation, 2000L);
            }
        }
    }

    private void updateAboutMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 2);
            this.flags[8] = 1;
            this.baseOffX = this.baseY;
        }
        this.handleOptionMenu(8, 2);
        if (this.keyPressed != -1) {
            this.soundId = 1;
        }
        // Choice 0 stops the sound and requests quitting.
        if (this.keyPressed == 0) {
            this.soundId = -1;
            this.quitRequested = 1;
        }
        if (this.keyPressed == 1) {
            this.nextScreen = 2;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 2;
        }
    }

    private void updateCreditsMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 2);
            this.flags[26] = 1;
            this.baseOffX = this.baseY;
        }
        this.handleOptionMenu(26, 2);
        if (this.keyPressed != -1) {
            // Any choice on this screen stops the sound.
            this.soundId = -1;
        }
        if (this.keyPressed == 0) {
            if (!this.demoMode.equals("1") && !this.demoMode.equals("2")) {
                this.nextScreen = 2;
            } else {
                this.onStart();
                this.nextScreen = 32;
            }
        }
        if (this.keyPressed == 1) {
            this.nextScreen = 13;
        }
        if (this.keyBack == 1) {
            this.nextScreen = 13;
        }
    }

    private void updateSoundMenu() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 6);
            this.flags[13] = 0;
            this.cursorX2 = 0;
            this.animStep = 0;
            this.soundId = -1;
            this.handleEvent(2, 0, 0);
        }
        // Entry 0 leads to screen 1 and entries 1 to offset are audio. Vibration, message 205 and
        // screen 26 follow in that order. With offset 2 that makes six entries, indices 0 to 5.
        int offset = 0;
        if (this.audioSupport == 1 || this.audioSupport == 2) {
            offset = 1;
        }
        if (this.audioSupport == 3) {
            offset = 2;
        }
        this.handleOptionMenu(13, 3 + offset + 1);
        if (this.keyPressed == 0) {
            this.nextScreen = 1;
        }
        if (offset == 1) {
            if (this.keyPressed == 1) {
                if (this.audioSupport == 1) {
                    this.drawMenuFrame();
                } else {
                    this.advanceMenu();
                }
                this.saveData();
                this.applySettings();
                if (this.audioSupport == 1) {
                    this.soundId = -1;
                    this.handleEvent(1, -1, 1);
                }
            }
        } else if (offset == 2) {
            if (this.keyPressed == 1) {
                this.drawMenuFrame();
                this.saveData();
                this.applySettings();
                this.soundId = -1;
                this.handleEvent(1, -1, 1);
            }
            if (this.keyPressed == 2) {
                this.advanceMenu();
                this.saveData();
                this.applySettings();
            }
        }
        if (this.keyPressed == 1 + offset) {
            this.vibration = 1 - this.vibration;
            this.blink = 2;
            this.saveData[1] = (byte) this.vibration;
            this.saveData();
            this.applySettings();
        }
        if (this.keyPressed == 1 + offset + 1) {
            this.startY = this.baseY - 56;
            this.hintTimer = 5;
            this.wrapText(messages[205]);
            this.nextScreen = 16;
        }
        if (this.keyPressed == 2 + offset + 1) {
            this.nextScreen = 26;
        }
    }

    private void updateFadeIn() {
        if (this.initPending == 1) {
            this.soundId = 1;
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(0, 2);
            this.baseOffX = this.baseY;
        }
        this.soundId = 1;
        if (this.cursorTimer == 0) {
            if (this.blocked == 0 && this.blocked == 0) {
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
                    // scrollLine rises only while scrollLine + visibleLines does not exceed
                    // lineTotal. With lineTotal 20 and visibleLines 8, it stops at 13.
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
                this.setCursor(1, 2);
            } else if (this.upSell.equals("1")) {
                this.setCursor(0, 2);
            }
            this.baseOffX = this.baseY;
        }
        if (this.cursorTimer == 0) {
            // Fire leads on only when upSell is "2". With "1" this screen can only be scrolled or
            // left with Back.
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
            this.setCursor(1, 2);
            this.flags[28] = 0;
            this.baseOffX = this.baseY;
        }
        if (this.cursorTimer == 0) {
            this.handleOptionMenu(28, 2);
            if (this.keyPressed == 0) {
                this.openUrl(this.upSellUrl);
            }
            if (this.keyPressed == 1) {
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
        this.setCursor(0, 0);
        if (this.loadingBrand) {
            int n = 0;
            // Images /brand0.png, /brand1.png and so on load at least two seconds apart.
            // lastLoadTime starts at construction, so the first load also waits two seconds. The
            // first load that throws ends the sequence.
            if (System.currentTimeMillis() - this.lastLoadTime > 2000L) {
                this.lastLoadTime = System.currentTimeMillis();
                try {
                    this.brandLayer.loadFromPath(new StringBuffer().append("/brand").append(this.brandIndex).append(".png").toString());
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
            this.setCursor(8, 7);
            selectedIndex = -1;
            lastTickKey = -1;
            if (audioFlag == null || audioFlag == "") {
                this.baseOffX = this.baseY;
            }
        }
        if ("1".equals(audioFlag)) {
            this.handleEvent(2, 0, 0);
            this.soundId = -1;
        }
        // Fire starts a new game at levelId 0 (row 0, column 0) after the Shell state has been
        // reset.
        if (this.keyFire == 1) {
            this.keyFire = 0;
            Shell.instance.initState();
            this.levelColumn = 0;
            this.levelRow = 0;
            this.levelId = this.levelColumn + this.levelRow * 3;
            this.mapRow = this.levelId / 3;
            this.mapColumn = this.levelId - this.mapRow * 3;
            this.themeIndex = this.mapRow;
            this.setLevelComplete();
            this.nextScreen = 9;
            this.animStep = 0;
            this.cursorX2 = 0;
        }
        if (this.keyBack == 1) {
            this.quitRequested = 1;
        }
    }

    private void updateLinkScreen() {
        if (audioFlag.equals("1")) {
            if (this.initPending == 1) {
                this.cursorTimer = 10;
                this.initPending = 0;
                if (buyUrl != null && this.demoMode.equals("2")) {
                    this.setCursor(9, 10);
                } else {
                    this.setCursor(0, 10);
                }
                this.handleEvent(2, 0, 0);
                this.soundId = -1;
            }
            // The buy link opens only in demo mode "2" with buyUrl set.
            if (this.keyFire == 1) {
                this.keyFire = 0;
                if (buyUrl != "" && buyUrl != null && this.demoMode.equals("2")) {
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
                if (buyUrl != "" && buyUrl != null && !this.demoMode.equals("1")) {
                    this.setCursor(9, 10);
                } else {
                    this.setCursor(0, 10);
                }
                this.baseOffX = this.baseY;
            }
            if (this.cursorTimer == 0) {
                if (this.keyFire == 1) {
                    this.keyFire = 0;
                    if ((buyUrl != "" && buyUrl != null) && this.demoMode.equals("2")) {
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
            this.setCursor(1, 0);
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
                    // Writing currentScreen and setting initPending to 1 here makes the target
                    // screen run its first-frame setup next.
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

    private void updateLevelSelect2() {
        if (this.initPending == 1) {
            dirty = false;
            this.soundId = 1;
            this.cursorTimer = 10;
            this.initPending = 0;
            this.setCursor(1, 2);
            this.lapTime = 0;
            this.levelColumn = this.levelId % 3;
            this.levelRow = this.levelId / 3;
            // allClear is recomputed from the first 18 entries every time this screen starts. The
            // cursor jumps to level 18 only on the visit where allClear first turns on.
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
                this.levelId = 18;
            }
        }
        this.soundId = 1;
        // Row 6 holds levels 18 to 20 and becomes reachable only once every level in rows 0 to 5
        // holds 2.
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
                    // Up from row 0 scans from the bottom row upward for the lowest row with a
                    // nonzero entry in this column. Setting row to 0 ends the loop after the next
                    // decrement. If no row qualifies, levelRow stays 0.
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
                if (this.holdToken == 0) {
                    this.holdToken = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyDown == 1) {
                // Down moves straight down only when the entry three slots ahead, the same column
                // in the next row, is nonzero. Otherwise it tries a lower column in the next row,
                // and failing that it returns to row 0.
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
                if (this.holdToken == 0) {
                    this.holdToken = 1;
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
                    // When the cursor is at the top-left cell, Left wraps to the last nonzero
                    // cell. It scans rows from the bottom and, within a row, prefers column 2,
                    // then 1, then 0. Each "row = 0; continue" ends the scan once the decrement
                    // takes row to -1.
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
                if (this.holdToken == 0) {
                    this.holdToken = 1;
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
                if (this.holdToken == 0) {
                    this.holdToken = 1;
                    this.cursorTimer = 5;
                }
            }
            if (this.keyFire == 1) {
                this.cursorX2 = 0;
                this.keyFire = 0;
                this.cursorTimer = 5;
                // Levels form rows of three, with levelId = column + row * 3 and the level's entry
                // at saveData[10 + levelId]. For example, row 4, column 2 gives levelId 14 and
                // entry saveData[24].
                this.levelId = this.levelColumn + this.levelRow * 3;
                this.mapRow = this.levelId / 3;
                this.mapColumn = this.levelId - this.mapRow * 3;
                this.themeIndex = this.mapRow;
                // Rows past 5 reuse theme 5.
                if (this.themeIndex > 5) {
                    this.themeIndex = 5;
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

    private void updateIntro2() {
        if (this.initPending == 1) {
            this.cursorTimer = 10;
            // initPending becomes a frame counter here. It is raised to 2 now and to 3 by the step
            // below in the same frame, so it reaches 5 on the third frame. The start timer is
            // scheduled only then, and only if timerScheduled is false; otherwise the counter
            // stops at 6.
            ++this.initPending;
            this.flags[9] = 0;
            this.setCursor(0, 0);
            this.playedLevel = this.levelId;
            this.mapRow = this.levelId / 3;
            this.mapColumn = this.levelId - this.mapRow * 3;
            this.themeIndex = this.mapRow;
            if (this.themeIndex > 5) {
                this.themeIndex = 5;
            }
            this.loadLevel();
            this.bonusTimer = -1;
        }
        // count a few frames before the start timer is scheduled
        if (this.initPending < 6 && this.initPending != 0) {
            ++this.initPending;
        }
        if (!this.timerScheduled && this.initPending == 5) {
            dirty = false;
            this.soundId = 100;
            this.timerScheduled = true;
            this.initPending = 0;
            this.animation = null;
            this.timer = null;
            this.animation = new TickTask(this);
            this.timer = new Timer();
            this.timerFired = false;
            this.timer.schedule(this.animation, 2000L);
        }
        // Clearing timerFired here keeps a single firing from being acted on twice.
        if (this.timerFired) {
            this.cursorTimer = 5;
            this.nextScreen = 1;
            this.timerFired = false;
        }
    }

    /**
     * Text starts 56 above baseY. At levelId 0 the cursor also moves to (1, 4).
     */
    public final void showMessage(int index) {
        this.messageShown = 1;
        this.startY = this.baseY - 56;
        this.wrapText(messages[index]);
        if (this.levelId == 0) {
            this.setCursor(1, 4);
        }
    }
}
