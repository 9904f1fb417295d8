import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas2 extends GameCanvas {

    public static boolean paused;
    public static GameCanvas2 instance;
    public Graphics graphics;
    public DeviceImage background = new DeviceImage();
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
    public RecordStore recordStore = null;
    /**
     * Holds record 1 of the "CCR" record store. Its length sets the size of every record written.
     */
    public byte[] saveData = new byte[220];
    private Random random;
    public int blink = 0;
    public int loopIndex;
    public int dataPos;
    private int drawY;
    /**
     * Parallel per-entity arrays with 354 slots. A slot is free when its entityType is -1.
     */
    public byte[] entityX = new byte[354];
    public int[] entityY = new int[354];
    public byte[] entityType = new byte[355];
    public byte[] entityParam = new byte[354];
    public int[] entityVelX = new int[354];
    public int[] entityState = new int[354];
    public int levelId;
    public int frameCounter;
    public int[] buttonStates = {0, 0, 0, 0, 0, 0};
    public int lastCommand;
    public int minutes;
    public int seconds;
    /**
     * Indexed by levelId: levelWidths is the byte count of that level's object records,
     * levelOffsets their start in levelData.
     */
    public short[] levelWidths = new short[21];
    public short[] levelOffsets = new short[21];
    public DataInputStream dataStream;
    public byte[] levelData;
    public int hideRings;
    public int freezeTimer = 0;
    public int cursorX2 = 0;
    public int animStep = 0;
    public boolean ignoreRight = false;
    public boolean flagK = false;
    public boolean canTrigger = false;
    public int gridWidth;
    public int gridHeight;
    public int cellSize;
    public int boxWidth;
    public int boxHeight;
    public int boxX;
    public int playerState;
    public int delayTimer = 0;
    public int jumpTimer;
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
    public String message;
    public int alpha;
    public int barLength;
    public int levelIndex = 0;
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
    public boolean needRedraw = true;
    public int soundId = 0;
    public int endState;
    public byte[] levelTable;
    /**
     * Per-cellSize hit box for kind 7 entities: deltaY runs from min to max - 1, and |deltaX|
     * stays below the half width. cellSize indexes these arrays, so it must stay in 0..5.
     */
    public int[] enemyMinRow = {0, 0, 0, 0, 0, 0};
    public int[] enemyMaxRow = {26, 21, 24, 26, 21, 24};
    public int[] enemyHalfWidth = {7, 9, 11, 7, 8, 7};
    /**
     * Application properties read at construction. Each is null when the property is absent.
     */
    public String appVersion = ((MIDlet) Shell.instance).getAppProperty("MIDlet-Version");
    public String upSellUrl = ((MIDlet) Shell.instance).getAppProperty("ms-upSellUrl");
    public String demoMode2 = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");
    public static String buyUrl;

    /**
     * Spawns count type 10 entities around the player. Horizontally each lands within (w >> 1) - 1
     * of boxWidth. Vertically, + binds tighter than >>, so for positive cy, (cy + r) >> 1 with r
     * in -(cy-1)..cy-1 gives 0..cy-1 below cameraTop. Both w >> 1 and cy must be non-zero, because
     * % by zero throws ArithmeticException.
     */
    public final void spawnParticles(int count) {
        int w = super.spriteData[56] + (aboutTicks >> 1);
        int cx = boxWidth;
        int cy = boxHeight - cameraTop + aboutTicks % 16;
        for (int i = 0; i < count; i++) {
            spawnEntity(cx + random.nextInt() % (w >> 1),
                    cameraTop + (cy + random.nextInt() % cy >> 1),
                    10, 0);
        }
    }

    /**
     * Returns true when contact may proceed normally. When endState is 1 or bonusTimer is 2 or 3,
     * it puts the player in state 6 and stores the entity index in ref and the horizontal offset
     * from it in offset. It then returns false, so the caller skips its own state change.
     */
    public final boolean beginAttack(int idx) {
        if (endState == 1 || bonusTimer == 2 || bonusTimer == 3) {
            playerState = 6;
            boxX = 0;
            letterCount = 0;
            boxHeight = entityY[idx];
            delayTimer = 999;
            ref = idx;
            offset = boxWidth - (entityX[idx] + entityVelX[idx]);
            return false;
        }
        return true;
    }

    /**
     * Tests the player against one boss arm at (x, y). A hit costs coins through scatterCoins.
     * cellSize 0 and 3 use a box 32 wide with dy -6..15; other sizes use a box 20 wide with dy
     * -6..19.
     */
    public final void checkHitZone(int x, int y) {
        int dx = boxWidth - x;
        int dy = boxHeight - y;
        if (cellSize == 0 || cellSize == 3) {
            if (!((dy < -6 || dy >= 16 || dx < -16 || dx >= 16))) {
                scatterCoins(dx);
                return;
            }
        } else if (!((dy < -6 || dy >= 20 || dx < -10 || dx >= 10))) {
            scatterCoins(dx);
        }
    }

    /**
     * Checks player contact against every active slot below spriteCount. Nothing runs once
     * endState is 2.
     */
    public final void updateEntities() {
        if (endState == 2) {
            return;
        }
        loopIndex = 0;
        while (loopIndex < spriteCount) {
            entityTypeCur = entityType[loopIndex];
            // A negative type marks a free slot.
            if (entityTypeCur >= 0) {
                drawY = entityY[loopIndex] - cameraTop;
                if (drawY > 128 && drawY < -16) {
					loopIndex++;
					continue;
                }
                deltaY = boxHeight - entityY[loopIndex];
                deltaX = boxWidth - entityX[loopIndex];
                switch (entityTypeCur) {
                    case 0:// '\0'
                    case 9: // '\t'
                        // Landing rule shared by the platform kinds: 0 <= deltaY < 8 and deltaY -
                        // letterCount < 2. Horizontally, deltaX minus the entity's velocity must
                        // fall in -6..29.
                        if (!(deltaY - letterCount >= 2 || deltaY < 0 || deltaY >= 8)) {
                            deltaX -= entityVelX[loopIndex];
                            if (!(deltaX < -6 || deltaX >= 30)) {
                                boxHeight = entityY[loopIndex];
                                // Only the slot directly before the platform is tested for a type
                                // 14 checkpoint, so level data must list a checkpoint just before
                                // its platform. State 1 stops it being saved twice, and lapTime 1
                                // makes resetLevel resume here.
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
                                // 1491..1562. animStep 1 stops it from repeating until resetLevel
                                // clears it.
                                if (levelIndex == 0 && animStep == 0 && cameraTop > 1490 && cameraTop < 1563 && canTrigger) {
                                    showMessage(70);
                                    ignoreRight = true;
                                    animStep = 1;
                                }
                            }
                        }
                        break;

                    case 1: // '\001'
                    case 13: // '\r'
                        if (letterCount < 0) {
                            break;
                        }
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        if (deltaY - letterCount >= 2 || deltaY < 0 || deltaY >= 8) {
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
                        boxHeight = entityY[loopIndex];
                        break;

                    case 2: // '\002'
                    case 12: // '\f'
                        if (letterCount < 0) {
                            // While letterCount is negative these kinds hurt instead of carrying.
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
                        if (deltaY - letterCount >= 2 || deltaY < 0 || deltaY >= 8) {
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
                        // Coins use a fixed box 24 tall and 23 wide. State 1 marks a coin as taken
                        // so it counts once. collectPickups repeats this logic; keep both in step.
                        if (deltaY < 0 || deltaY >= 24 || deltaX <= -12 || deltaX >= 12) {
                            break;
                        }
                        entityState[loopIndex] = 1;
                        coinCount++;
                        soundId = 102;
                        // Every 50 coins raises bonus once. coinGoal then moves to the next
                        // multiple: 50, 100, 150.
                        if (coinCount == coinGoal) {
                            message = messages[43];
                            messageTimer = 20;
                            bonus++;
                            coinGoal += 50;
                        }
                        break;

                    case 4: // '\004'
                    case 11: // '\013'
                        if (letterCount < 0) {
                            break;
                        }
                        if (deltaY - letterCount >= 2 || deltaY < 0 || deltaY >= 8) {
                            break;
                        }
                        deltaX -= entityVelX[loopIndex];
                        if (deltaX < -6 || deltaX >= 30) {
                            break;
                        }
                        boxHeight = entityY[loopIndex];
                        if (beginAttack(loopIndex)) {
                            entityState[loopIndex] = 8;
                            resetPlayerState();
                            jumpTimer = 0;
                            letterCount = -13;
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
                        // Acts only when letterCount is 0 or below. The -19 set here lies outside
                        // the -13..3 window that checkStateFlag tests.
                        if (letterCount > 0) {
                            break;
                        }
                        if (deltaY < 0 || deltaY >= 14 || deltaX <= -18 || deltaX >= 18) {
                            break;
                        }
                        playerState = 1;
                        jumpTimer = 0;
                        deadFlag = 0;
                        letterCount = -19;
                        entityState[loopIndex] = 1;
                        awardBonus(deltaX);
                        break;

                    case 7: // '\007'
                        if (entityState[loopIndex] != 0) {
                            break;
                        }
                        deltaX -= entityVelX[loopIndex];
                        // For example, with cellSize 1 the box is deltaY 0..20 and deltaX -8..8.
                        if (deltaY < enemyMinRow[cellSize] || deltaY >= enemyMaxRow[cellSize] || deltaX <= -enemyHalfWidth[cellSize] || deltaX >= enemyHalfWidth[cellSize]) {
                            break;
                        }
                        // An attacking player destroys it; otherwise the player loses coins.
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
                        // With gridHeight below 2, touching it ends the level at once. Otherwise
                        // it starts the finish sequence and raises spriteCount so the loop scans
                        // all 354 slots.
                        if (gridHeight < 2) {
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
                        aboutTicks = 53;
                        break;

                    case 20: // '\024'
                        // Boss contact is ignored while the boss is dead, the player is hurt,
                        // aimLocked is counting, or bonusTimer is 0.
                        if (bossHealth <= 0 || deadFlag != 0 || aimLocked != 0 || bonusTimer == 0)
						 {
                            break;
                        }
                        // cellSize 3 has two arms at fixed offsets of ±14. cellSize 4 and 5 add a
                        // second arm at armDx2.
                        if (cellSize == 3) {
                            checkHitZone(entityX[loopIndex] - 14, entityY[loopIndex] + 10 + armDy);
                            checkHitZone(entityX[loopIndex] + 14, entityY[loopIndex] + 10 + armDy2);
                        } else {
                            checkHitZone(entityX[loopIndex] + armDx, entityY[loopIndex] + 10 + armDy);
                            if (cellSize >= 4) {
								checkHitZone(entityX[loopIndex] + armDx2, entityY[loopIndex] + 10 + armDy2);
                            }
                        }
                        if (deltaY < 0 || deltaY >= 30 || deltaX <= -22 || deltaX >= 22) {
                            break;
                        }
                        // The player is bounced back horizontally on any body contact.
                        boxX = -boxX;
                        if (checkStateFlag() != 0) {
                            blink = 2;
                            spawnEntity(boxWidth - (deltaX >> 1) - 8, boxHeight - (deltaY >> 1) - 8, 19, 0);
                            // Spawns one spark per 32 points of health lost from 256. For example,
                            // bossHealth 160 spawns 4, for bar values 256, 224, 192 and 160.
                            for (int bar = 256; bar >= bossHealth; bar -= 32) {
								spawnSpark();
                            }

                            soundId = 103;
                            // Base damage is 64, or 52 when gridWidth is 1 or 6. It is multiplied
                            // by 1.5 while jumpTimer is non-zero, giving 96 or 78.
                            shotDamage = 64;
                            if (gridWidth == 1) {
                                shotDamage = 52;
                            }
                            if (gridWidth == 6) {
                                shotDamage = 52;
                            }
                            if (jumpTimer != 0) {
                                shotDamage = (shotDamage * 3) / 2;
                            }
                            bossHealth -= shotDamage;
                            // Health is clamped to 0, fadeTicks gains 10000, and bonusTimer 2
                            // makes later beginAttack calls divert into state 6.
                            if (bossHealth <= 0) {
								bossHealth = 0;
                                fadeTicks += 10000;
                                bonusTimer = 2;
                                needRedraw = false;
                                attackTimer = 30;
                            } else {
								// The guard above ignores boss contact while aimLocked is
								// non-zero.
								aimLocked = 24;
                            }
                        } else {
							scatterCoins(deltaX);
                        }
                        if (letterCount > 0) {
                            invulnTimer = 2;
                            letterCount = -9;
                        }
                        break;
                }
            }
            loopIndex++;
        }
    }

    /**
     * Applies the same coin rules as kind 3 in updateEntities, but over all 354 slots regardless
     * of spriteCount or camera position.
     */
    public final void collectPickups() {
        loopIndex = 0;
        while (loopIndex < 354) {
            if (entityType[loopIndex] == 3) {
                deltaY = boxHeight - entityY[loopIndex];
                deltaX = boxWidth - entityX[loopIndex];
                if (!(entityState[loopIndex] != 0 || deltaY < 0 || deltaY >= 24 || deltaX <= -12 || deltaX >= 12)) {
                    entityState[loopIndex] = 1;
                    coinCount++;
                    soundId = 102;
                    if (coinCount == coinGoal) {
                        message = messages[43];
                        messageTimer = 20;
                        bonus++;
                        coinGoal += 50;
                    }
                }
            }
            loopIndex++;
        }
    }

    /**
     * Awards points by horizontal offset, using integer division. |amount| 0..4 gives 1000, 9
     * gives 600, and 17 gives 200. Callers pass deltaX within -17..17, which keeps tier in 1..5;
     * values above 21 would give 0 or less.
     */
    public final void awardBonus(int amount) {
        if (amount < 0) {
            amount = -amount;
        }

        int tier;
        tier = (5 - ((amount * 4) / 17));
        int value = tier * 200;
        message = new StringBuffer().append(messages[42]).append(" ").append(value).toString();
        fadeTicks += value;
        messageTimer = 20;
        soundId = 105;
    }

    /**
     * Returns 1 when contact counts as an attack. It never does while deadFlag is 1 and always
     * does while buttonStates[5] is 1. Otherwise it does only in playerState 1 with letterCount in
     * -13..3.
     */
    public final int checkStateFlag() {
        if (deadFlag == 1) {
            return 0;
        }
        if (buttonStates[5] == 1) {
            return 1;
        }
        if (playerState == 1 && letterCount >= -13 && letterCount <= 3) {
            return 1;
        }
        return 0;
    }

    /**
     * Takes up to 10 coins and throws them out as type 18 entities. With no coins left, the player
     * is defeated instead. hideRings 50 and deadFlag 1 block further calls until both are cleared.
     * dir only chooses the knockback: a positive value pushes right by 6, anything else pushes
     * left.
     */
    public final void scatterCoins(int dir) {
        if (deadFlag != 0) {
            return;
        }
        if (hideRings != 0) {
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
            spawnEntity(boxWidth, boxHeight, 18, random.nextInt());
            if (newEntityIndex != -1) {
                // nextInt() % 5 gives a horizontal velocity of -4..4, and the state becomes
                // -(0..8).
                entityVelX[newEntityIndex] = random.nextInt() % 5;
                int val;
                if ((val = random.nextInt() % 9) < 0) {
                    val = 0 - val;
                }
                entityState[newEntityIndex] = -val;
            }
        }

        jumpTimer = 0;
        boxX = -6;
        if (dir > 0) {
            boxX = 6;
        }
        if (count == 0) {
            letterCount = -9;
            playerState = 5;
            startDefeat();
        } else {
            hideRings = 50;
            deadFlag = 1;
            letterCount = -6;
            playerState = 3;
            soundId = 106;
        }
    }

    /**
     * Works like one coin from scatterCoins, but spawns type 22 with a param of 0..3 taken from
     * the low two bits.
     */
    public final void spawnSpark() {
        spawnEntity(boxWidth, boxHeight, 22, random.nextInt() & 3);
        if (newEntityIndex != -1) {
            entityVelX[newEntityIndex] = random.nextInt() % 5;
            int var;
            if ((var = random.nextInt() % 9) < 0) {
                var = 0 - var;
            }
            entityState[newEntityIndex] = -var;
        }
    }

    /**
     * Fills the first slot whose type is -1 and reports it in newEntityIndex, or -1 when all 354
     * are taken; callers must check before indexing. x, type and param are narrowed to byte,
     * keeping only their low 8 bits.
     */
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
     * Restores per-attempt state and respawns every object. cellSize must be in 0..5; any other
     * value keeps stageTableZero.
     */
    public final void resetLevel() {
        fadeTicks = 0;
        coinCount = 0;
        coinGoal = 50;
        endState = 0;
        messageTimer = 0;
        playerState = 0;
        deadFlag = 0;
        boxX = 0;
        hideRings = 0;
        alpha = 128;
        barLength = 0;
        bonusTimer = -1;
        lastCommand = 0;
        minutes = 0;
        seconds = 0;
        levelTable = stageTableZero;
        if (cellSize == 1) {
            levelTable = stageTableOne;
        }
        if (cellSize == 2) {
            levelTable = stageTableTwo;
        }
        if (cellSize == 3) {
            levelTable = stageTableThree;
        }
        if (cellSize == 4) {
            levelTable = stageTableFour;
        }
        if (cellSize == 5) {
            levelTable = stageTableFive;
        }

        // spawnEntity only fills slots whose type is -1, so every slot is freed before the level
        // is reloaded.
        loopIndex = 0;
        while (loopIndex < 354) {
            entityType[loopIndex] = -1;
            loopIndex++;
        }
        loadLevelObjects();
        cursorX2 = 0;
        animStep = 0;
        // This runs after loadLevelObjects, so the checkpoint position and clock override the
        // start set by the kind 0 or 8 record. lapTime 2 also repeats what touching a kind 8
        // entity does.
        if (lapTime != 0) {
            freezeTimer = 0;
            animStep = 0;
            boxWidth = checkpointX;
            boxHeight = checkpointY;
            cameraTop = boxHeight - 120;
            seconds = checkpointA;
            minutes = bestTime;
            lastCommand = checkpointC;
            if (lapTime == 2) {
                playerState = 2;
                spriteCount = 354;
                aboutTicks = 53;
                spawnParticles(30);
            }
        }
        frameCounter = 0;
        while (frameCounter < 354) {
            frameCounter++;
        }
        if (levelIndex == 0) {
            flagK = true;
            canTrigger = true;
        }
    }

    /**
     * Reads spriteCount two-byte records starting at levelOffsets[levelId]; levelWidths holds a
     * byte count, hence the halving. lastTileX and scrollWraps must be reset first, because
     * spawnTile accumulates row wraps across records.
     */
    public final void loadLevelObjects() {
        lastTileX = 0;
        scrollWraps = 0;
        dataPos = levelOffsets[levelId];
        spriteCount = levelWidths[levelId] / 2;
        // With buttonStates[1] set, only the first 35 records load and the player starts with 50
        // coins.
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

    /**
     * Example: code -91 gives packed 37, so kind 2 and sub 5, placing x at 5 * 8 + 4 = 44.
     */
    public final void spawnTile(int code, int column) {
        // high nibble of the shifted code is the entity kind, low nibble its horizontal cell
        int packed = code + 128;
        int kind = packed >> 4;
        int sub = packed & 0xf;
        // The column arrives as a signed byte; adding 256 maps -128..-1 back onto 128..255.
        if (column < 0) {
            column += 256;
        }
        // a smaller value than the previous one means the row counter wrapped past 255
        if (column < lastTileX) {
            scrollWraps += 256;
        }
        lastTileX = column;
        // Example: columns 250 then 3 give scrollWraps 256, so absX is 259 and py is 2072. This
        // only holds while records are stored in rising row order.
        int absX = column + scrollWraps;
        int px = sub * 8 + 4;
        int py = absX * 8;
        // Kinds 3, 5, 6 and 7 sit 4 pixels further right than the rest.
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
        // Kind 0 or 8 sets the player start, and kind 8 also moves it 32 pixels down. The camera
        // top stays 120 pixels above the player, the same offset resetLevel uses for checkpoints.
        if (kind == 0 || kind == 8) {
            boxWidth = px + 12;
            if (kind == 8) {
                py += 32;
            }
            boxHeight = py;
            cameraTop = py - 120;
            bonusCount = cameraTop;
        }
        // updateEntities stores checkpointY as the checkpoint's y plus 8, so this matches the
        // checkpoint already reached and gives it a velocity of 16.
        if (kind == 14 && lapTime != 0 && checkpointY == py + 8) {
            entityVelX[newEntityIndex] = 16;
        }
        int rnd;
        // Java's % keeps the sign of the dividend, so nextInt() % 48 lies in -47..47. Adding 48 to
        // negative results gives 0..47.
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

    /**
     * Opens the "CCR" store, creating it if needed. On failure, recordStore keeps its old value
     * and false is returned.
     */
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

    /**
     * Reads record 1 into the 220-byte buffer. A larger record throws
     * ArrayIndexOutOfBoundsException and leaves saveData unchanged. With no record yet, the
     * current buffer is added; in a new store that first record gets id 1, which writeSaveData
     * relies on.
     */
    private void loadSaveData() {
        if (openSaveStore()) {
            try {
                recordStore.getRecord(1, saveData, 0);
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            } catch (InvalidRecordIDException e) {
                try {
                    recordStore.addRecord(saveData, 0, saveData.length);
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

    /**
     * Nothing is written when ms-demoMode is "1" or "2". Otherwise record 1, created by
     * loadSaveData, is overwritten.
     */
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
     * The resource holds an int count followed by that many readUTF strings. Any exception stops
     * loading silently and leaves later entries null.
     */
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
                // Each character is first remapped by mapCharToCode, then expanded, so one
                // accented capital can become two characters.
                messages[i] = "";
                char ac[] = s.toCharArray();
                for (int j = 0; j < ac.length; j++) {
                    ac[j] = mapCharToCode(ac[j]);
                    String s1 = mapCharToString(ac[j]);
                    messages[i] = (new StringBuffer()).append(messages[i]).append(s1).toString();
                }
            }
            dataStream.close();
            return;
        } catch (Exception e4) {
            return;
        }
    }

    private static byte[] stageTableZero;
    private static byte[] stageTableOne;
    private static byte[] stageTableTwo;
    private static byte[] stageTableThree;
    private static byte[] stageTableFour;
    private static byte[] stageTableFive;
    public int hitIndex;
    public int entityTypeCur;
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
    public static String[] messages;
    public int charCode;
    public int mappedChar;
    public String charString;

    /**
     * Accented capitals become their base letter followed by a lowercase character, e.g. 'É' gives
     * "Ei". Every code that mapCharToCode produces is below 128, so those codes pass through here
     * unchanged.
     */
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
                charString = new String(new char[]{'I', 'f'});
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
                charString = new String(new char[]{(char) charCode});
                break;
        }
        return charString;
    }

    /**
     * Moves some punctuation and a few lowercase letters onto other character codes; everything
     * else passes through unchanged.
     */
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
    
}
