import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2
        extends GameCanvas {
    public static boolean paused = false;
    public static boolean dirty = false;
    public static int selectedIndex = 0;
    public static int lastTickKey = 0;
    public byte[] flags = new byte[34];
    public int keyLeft = 0;
    public int keyRight = 0;
    public int key2Pressed = 0;
    public static int currentScreen;
    public int mode = 1;
    public int loopIndex;

    private DeviceImage hudSprite;
    private DeviceImage activeSprite1;
    private DeviceImage activeSprite2;
    private DeviceImage activeSprite3;
    private DeviceImage activeTile;
    private DeviceImage ringSprite;

    private int drawX2;
    private int drawY;
    private int baseY;
    private int canvasHeight;

    public int frame;
    private DeviceImage arrowImage;
    public byte[] entityX = new byte[354];
    public int[] entityY = new int[354];
    public byte[] entityType = new byte[355];
    public byte[] entityParam = new byte[354];
    public int[] entityVelX = new int[354];
    public int[] entityState = new int[354];
    public int cursorY;
    public int[] buttonStates = new int[]{0, 0, 0, 0, 0, 0};

    public int minutes;

    public int seconds;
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
    public int alt;

    public int playerState;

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


    public int messageTimer;
    public String message;
    public int levelIndex = 0;
    public int aimLocked;

    public int bossHealth;
    public int invulnTimer;
    public int bonusTimer;

    public int armDx;
    public int armDy;
    public int armDx2;
    public int armDy2;

    public int damageSum;
    public boolean needRedraw = true;
    /**
     * Sixteen steps per turn, scaled so that 256 means 1. The four extra entries repeat the start
     * so that index angle + 4 stays in range for every angle from 0 to 15.
     */
    public int[] sinTable = new int[]{0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 0, 98, 181, 237};

    public byte[] levelTable;
    public String demoMode2 = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");

    public int baseOffX = 0;
    public int baseOffY = 0;
    public int drawOffX = 0;
    public int blocked = 0;
    public String[] textLines = new String[100];
    public int lineTotal;
    public int charsDrawn;
    public int charLimit;

    public int listHeight;
    public int clearTicks;
    public int deadTimer;

    private void drawResults() {
        needRedraw = true;
        // Each image is created only when null, so a later change of cellSize does not reload
        // activeTile here.
        if (this.activeTile == null) {
            this.activeTile = new DeviceImage(196608 + this.cellSize);
        }
        if (this.hudSprite == null) {
            this.hudSprite = new DeviceImage(196619);
        }
        if (this.ringSprite == null) {
            this.ringSprite = new DeviceImage(196617);
        }
        this.drawScene();
        // drawScene has just reset these offsets to 0. Copying the base offsets only after that
        // keeps the scene unshifted while the panel uses them.
        this.drawOffX = this.baseOffX;
        this.blocked = this.baseOffY;
        this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
        this.cursorY = 20;
        int spare = 0;
        this.drawPanel(210);
        this.drawCenteredLine(messages[44]);
        this.advanceLine();
        this.drawCenteredLine(messages[62 + this.gridWidth]);
        this.drawCenteredLine(messages[35]);
        // The threshold is 50. Below it, clearTicks is forced to 0; above it, clearTicks counts
        // down by one per frame while the extra sprite shows.
        if (this.bonusTime >= 50) {
            int shardSprite = 111;
            if (this.gridWidth == 6) {
                shardSprite = 124;
            }
            this.drawSpriteAt(this.activeTile, (this.baseY >> 1) + 40, this.cursorY - 1, shardSprite);
            if (this.clearTicks > 0) {
                int remaining = this.clearTicks - 1;
                this.clearTicks = remaining;
                this.drawSpriteAt(this.hudSprite, (this.baseY >> 1) + 40, this.cursorY - 4, 117);
                System.out.println("Shard Sparkle");
            }
        } else {
            System.out.println("Shard Silhouete");
            this.drawSpriteAt(this.hudSprite, this.drawOffX + (this.baseY >> 1) + 40, this.blocked + this.cursorY - 1, 112);
            this.clearTicks = 0;
        }
        this.drawCenteredLine("" + messages[45] + " " + (this.gridHeight + 1));
        this.advanceLine();
        this.drawText(15, this.cursorY, messages[46], 0);
        this.drawText(15, this.cursorY, "" + this.fadeTicks, 2);
        this.cursorY+=24;
        this.drawSpriteAt(this.ringSprite, 15, this.blocked + this.cursorY - 2, 34);
        System.out.println("Draw Rings");
        this.drawText(15, this.cursorY, "    " + this.bonusTime, 0);
        // The ring count is shown with "00" appended, which matches the * 100 in the total. For
        // example, bonusTime 12 shows 1200 and adds 1200.
        this.drawText(15, this.cursorY, "" + this.bonusTime + "00", 2);
        this.cursorY+=24;
        this.drawText(15, this.cursorY, messages[47], 0);
        this.drawText(15, this.cursorY, "" + this.extraCount, 2);
        this.cursorY+=24;
        this.advanceLine();
        this.drawText(15, this.cursorY, messages[48], 0);
        // Total = fadeTicks + bonusTime * 100 + extraCount.
        this.drawText(15, this.cursorY, "" + (this.fadeTicks + this.bonusTime * 100 + this.extraCount), 2);
    }

    private void drawLevelIntro() {
        int top = 96;
        this.drawScene();
        this.cursorY = top;
        this.drawCenteredLine(messages[62 + this.gridWidth]);
        this.drawCenteredLine(messages[35]);
        this.advanceLine();
        this.drawCenteredLine("" + messages[45] + " " + (this.gridHeight + 1));
    }

    private void drawMenu() {
        this.drawScene();

        this.cursorY = 10;
        this.drawCenteredLine("");
        this.drawCenteredLine("");
        this.drawCenteredLine("");
        if (this.deadTimer <= 0) {
            this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
            this.drawPanel(78);
            this.drawCenteredLine(messages[41]);
            this.advanceLine();
            // flags[6] chooses which of the two entries is highlighted: 0 for the first, 1 for the
            // second.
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

    private void showInfo() {
        this.drawScene();
        this.drawInfoPanel();
    }

    public final void drawInfoPanel() {
        this.cursorY = 10;
        this.drawCenteredLine("");
        this.drawCenteredLine("");
        this.drawCenteredLine(messages[62 + this.gridWidth]);
        this.drawCenteredLine(messages[35]);
        this.drawCenteredLine("" + messages[45] + " " + (this.gridHeight + 1));
        this.drawCenteredLine(messages[37]);
        this.drawCenteredLine("");
        // The bonus line blinks, showing for 4 frames and hiding for 4.
        if (this.hasBonus != 0 && (this.frame & 4) == 0) {
            this.drawCenteredLine(messages[60]);
        }
    }

    public int pendingIconX;
    public int secondIconX;
    public int pendingIconY;
    public int pendingIconKind;
    public int secondIconY;
    public int secondIconKind;

    // Queues up to two icons that are drawn after the entities and the player.
    public final void setPendingIcon(int sprite, int x, int y) {
        // The sprite index goes into pendingIconX or secondIconX, x into the Y field and y into
        // the Kind field; drawScene reads them back in that order. A value of -1 in pendingIconX
        // marks the first slot as free. drawScene resets both slots to -1 before the entity loop,
        // and a third call in one frame overwrites the second slot.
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

    public int entityTypeCur;
    public int scaledScroll;
    public int bandY;
    public int bandOffset;
    public int bandIndex;
    public int tileX;
    public int spriteType;
    public int bubbleAlpha;
    public int hillIndex;
    public int hitIndex;

    private void drawScene() {
        int tick;
        this.drawOffX = 0;
        this.blocked = 0;
        // frame advances once per drawScene call, and every blink test on frame bits depends on
        // this. Each screen therefore calls drawScene exactly once per paint.
        tick = this.frame + 1;
        this.frame = tick;
        if (this.levelIndex == 0) {
            // On level 0 each of messages 71 and 70 is shown once. cursorX2 and animStep latch to
            // 1 so the message is not retriggered.
            if (this.cursorX2 == 0 && this.ignoreLeft && this.flagK) {
                this.showMessage(71);
                this.cursorX2 = 1;
            }
            if (this.animStep == 0 && this.ignoreRight && this.canTrigger) {
                this.showMessage(70);
                this.animStep = 1;
            }
        }
        if (this.levelIndex == 0) {
            if (this.cursorX2 == 0) {
                if (this.cameraTop > 1690 && this.flagK) {
                    this.showMessage(71);
                    this.ignoreLeft = true;
                    this.cursorX2 = 1;
                }
            }
        } else {
            // Off level 0, these flags are cleared on every frame.
            this.ignoreLeft = false;
            this.ignoreRight = false;
            this.freezeTimer = 0;
        }
        // Scroll in canvas pixels is cameraTop * canvasHeight / 256, halved again for cellSize 1
        // and divided by 4096 for cellSize 5, so those backgrounds move more slowly. For example,
        // cameraTop 512 and canvasHeight 160 give 320.
        this.scaledScroll = this.cameraTop * this.canvasHeight >> 8;
        if (this.cellSize == 1) {
            this.scaledScroll = this.cameraTop * this.canvasHeight >> 9;
        }
        if (this.cellSize == 5) {
            this.scaledScroll = this.cameraTop * this.canvasHeight >> 12;
        }
        // Converts scroll into a row of levelTable and a pixel offset. For example, scaledScroll
        // 200 gives bandIndex 3 and bandOffset -(200 - 192) = -8, and bandIndex then becomes 12
        // because every row has 4 table entries. bandIndex is not wrapped while the six rows are
        // drawn, so levelTable must hold 24 entries past the last wrapped row start.
        this.bandY = 0 - this.scaledScroll % 128;
        this.bandOffset = this.scaledScroll % GameCanvas.levelSizes[this.cellSize];
        this.bandIndex = this.bandOffset >> 6;
        this.bandOffset -= this.bandIndex << 6;
        this.bandOffset = 0 - this.bandOffset;
        this.bandIndex <<= 2;
        if (this.cellSize == 5) {
            this.bubbleAlpha = 0;
            while (this.bubbleAlpha < 6) {
                this.graphics2.setClip(0, this.bandOffset, this.baseY, 64);
                this.tileX = 0;
                this.loopIndex = 0;
                // Each row is clipped to a 64-pixel band and the strip is shifted up by
                // levelTable[i] * 64, so only one 64-pixel cell of activeSprite2 shows per column.
                // For example, an entry of 2 shows the third cell.
                while (this.loopIndex < 4) {
                    this.activeSprite2.draw(this.graphics2, this.tileX, this.bandOffset - (this.levelTable[this.bandIndex] << 6), 20);
                    this.bandIndex++;
                    this.tileX += 64;
                    loopIndex++;
                }
                this.bandOffset += 64;
                this.bubbleAlpha++;
            }
            this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
            if (this.gridWidth == 5) {
                this.activeSprite1.draw(this.graphics2, 0, this.canvasHeight - 320 + (this.bonusCount - this.cameraTop >> 3), 20);
            }
        } else {
            this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
            if (this.cellSize == 1) {
                this.graphics2.setColor(63, 137, 255);
                this.graphics2.fillRect(0, 0, this.baseY, this.canvasHeight);
                this.activeSprite3.draw(this.graphics2, 0, this.canvasHeight - 86 + (this.bonusCount - this.cameraTop >> 5), 20);
                this.bubbleAlpha = 0;
                while (this.bubbleAlpha < 6) {
                    this.graphics2.setClip(0, this.bandOffset, this.baseY, 64);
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
                // goes from 0 to bonusCount. For example, with canvasHeight 160 and cameraTop at
                // half of bonusCount, y is -80. bonusCount must not be 0, and the same holds for
                // the progress bar below.
                this.activeSprite1.draw(this.graphics2, 0, 0 - this.cameraTop * (320 - this.canvasHeight) / this.bonusCount, 20);
                this.hillIndex = 0;
                while (this.hillIndex < 4) {
                    this.activeSprite3.draw(this.graphics2, 32, this.bandY, 20);
                    this.bandY += 128;
                    this.hillIndex++;
                }
                this.bubbleAlpha = 0;
                while (this.bubbleAlpha < 6) {
                    this.graphics2.setClip(0, this.bandOffset, this.baseY, 64);
                    this.tileX = 0 + 64;
                    this.loopIndex = 0;
                    while (this.loopIndex < 3) {
                        this.activeSprite2.draw(this.graphics2, this.tileX, this.bandOffset - (this.levelTable[this.bandIndex] << 6), 20);
                        this.bandIndex++;
                        this.tileX += 64;
                        this.loopIndex++;
                    }
                    // Only three columns are drawn here, starting at x = 64. This extra step skips
                    // the fourth entry so each row still consumes 4 table entries.
                    this.bandIndex++;
                    this.bandOffset += 64;
                    this.bubbleAlpha++;
                }
            }
        }
        int spare = 0;
        this.pendingIconX = -1;
        this.secondIconX = -1;
        this.loopIndex = 0;
        while (this.loopIndex < this.spriteCount) {
            this.entityTypeCur = this.entityType[this.loopIndex];
            if (this.entityTypeCur > -1) {
                this.drawY = this.entityY[this.loopIndex] - this.cameraTop;
                // The visible window is -16 < drawY < 128, in the same units as cameraTop.
                // Entities outside it are skipped but keep their state.
                if (this.drawY < 128 && this.drawY > -16) {
                    this.drawX2 = this.entityX[this.loopIndex] + 0;
                    switch (this.entityTypeCur) {
                        case 3:
                            if (this.entityState[this.loopIndex] == 0) {
                                // State 0 cycles frames 6 to 9, changing every two frames. Other
                                // states pick a frame from 28 upward at one step per 4 states.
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
                            this.drawX2 += this.entityVelX[this.loopIndex];
                            // States 1 to 4 lift the sprite by 2 and use one frame. Higher states
                            // sink it by 4 and use another.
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
                            // This counter advances only on frames where the entity is on screen,
                            // and it wraps as a byte. The & 3 below still keeps the frame within
                            // 6..9.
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
                            if (this.cellSize == 0) {
                                this.spriteType = 58;
                                if ((this.frame & 2) == 0) {
                                    this.spriteType += 2;
                                }
                                if (this.entityParam[this.loopIndex] == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.cellSize == 1) {
                                this.spriteType = 62;
                                if ((this.frame & 4) == 0) {
                                    this.spriteType += 2;
                                }
                                if (this.entityParam[this.loopIndex] == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.cellSize == 2) {
                                this.spriteType = 66;
                                if ((this.frame & 2) == 0) {
                                    this.spriteType += 2;
                                }
                                if (this.entityParam[this.loopIndex] == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.cellSize == 3) {
                                this.spriteType = 70;
                                if (this.entityParam[this.loopIndex] == 0) {
                                    this.spriteType = 102;
                                }
                                if ((this.frame & 2) == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.cellSize == 4) {
                                this.spriteType = 72;
                                if (this.entityParam[this.loopIndex] == 0) {
                                    this.spriteType = 74;
                                }
                                if ((this.frame & 4) == 0) {
                                    ++this.spriteType;
                                }
                                this.drawSpriteBottom(this.activeTile, this.drawX2 + this.entityVelX[this.loopIndex], this.drawY, this.spriteType);
                            }
                            if (this.cellSize == 5) {
                                // Ping-pong animation: frame >> 1 & 7 runs 0..7, and values above
                                // 4 fold back to 8 - n. This gives 0,1,2,3,4,3,2,1, added to 104.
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
                                // From state 4 on, the frame index steps up once every 4 states,
                                // starting at 26.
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
                            // While aimLocked is non-zero, the body blinks on frame bit 1. The
                            // arms are still drawn every frame.
                            if (this.aimLocked == 0 || (this.frame & 2) == 0) {
                                if (this.cellSize == 5) {
                                    this.drawSpriteBottom(this.activeTile, this.drawX2, this.drawY, 81);
                                } else {
                                    this.drawSpriteBottom(this.ringSprite, this.drawX2, this.drawY, 76 + this.cellSize);
                                }
                            }
                            // cellSize 3 draws two straight arms 14 units to each side. Otherwise
                            // one arm is drawn from armDx/armDy, plus a second from armDx2/armDy2
                            // when cellSize is 4 or more.
                            if (this.cellSize == 3) {
                                this.drawTargetMarker(this.drawX2 - 14, this.drawY + 10, this.drawX2 - 14, this.drawY + 10 + this.armDy, 0);
                                this.drawTargetMarker(this.drawX2 + 14, this.drawY + 10, this.drawX2 + 14, this.drawY + 10 + this.armDy2, 0);
                                break;
                            }
                            this.drawTargetMarker(this.drawX2, this.drawY + 10, this.drawX2 + this.armDx, this.drawY + 10 + this.armDy, 0);
                            if (this.cellSize < 4) break;
                            this.drawTargetMarker(this.drawX2, this.drawY + 10, this.drawX2 + this.armDx2, this.drawY + 10 + this.armDy2, 1);
                            break;
                        case 5:
                            this.spriteType = this.entityState[this.loopIndex] >> 2;
                            if (this.spriteType == 0) {
                                this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY, 11);
                                this.deltaY = this.boxHeight - this.entityY[this.loopIndex];
                                // In phase 0, when the entity lies within -16 < deltaY < 24 of the
                                // player's boxHeight, the overlay sprite is queued instead of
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
                                this.deltaY = this.boxHeight - this.entityY[this.loopIndex];
                                // Same deferral as the other kind: near the player the overlay is
                                // queued so it draws over the player sprite.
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
                            if (this.gridHeight >= 2) break;
                            // Reads the state of the entity three slots later, so that slot must
                            // exist within the 354-entry arrays.
                            this.hitIndex = this.loopIndex + 3;
                            this.yOffset = 0;
                            if (this.entityState[this.hitIndex] > 0) {
                                this.yOffset = 4;
                            }
                            this.drawX2 += 4;
                            this.drawMarker(this.drawX2, this.drawY + this.yOffset);
                            this.drawSpriteBottom(this.hudSprite, this.drawX2, this.drawY + this.yOffset, 39);
                            break;
                    }
                }
            }
            ++this.loopIndex;
        }
        this.iconType = 14;
        this.extraIconType = -1;
        this.iconAdjust = 0;
        switch (this.playerState) {
            case 1: {
                if (this.deadFlag == 1) {
                    this.iconType = 43;
                    break;
                }
                if (this.letterCount < -13) {
                    this.iconType = 16;
                    break;
                }
                if (this.letterCount > 3) {
                    this.iconType = 18;
                    break;
                }
                this.iconAdjust = -2;
                // For letterCount from -13 to 3, the even frames 20, 22 and 24 cycle, and alt adds
                // 1 later to pick the odd neighbour. For example, -10 gives 20 and -9 gives 22.
                // Values outside that range use fixed frames.
                this.iconType = 20 + ((this.letterCount - -13) % 3 << 1);
                if (this.jumpTimer == 0 || this.letterCount >= 0) break;
                // The extra overlay, from 30 to 33, is shown only while jumpTimer is non-zero and
                // letterCount is below 0. With alt set it is shifted by 68.
                this.extraIconType = 30 + (this.letterCount - -13) % 4;
                break;
            }
            case 2: {
                this.iconType = 20 + (this.aboutTicks % 3 << 1);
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
                // In state 6 the player's x follows the referenced entity plus offset, and the
                // default frame 14 is kept.
                this.boxWidth = this.entityX[this.ref] + this.entityVelX[this.ref] + this.offset;
            }
        }
        if (this.alt > 0) {
            ++this.iconType;
        }
        // While hideRings is non-zero, the player is drawn only on even frames, so it blinks.
        if (this.hideRings == 0 || (this.frame & 1) == 0) {
            this.drawSpriteCentred(this.hudSprite, this.boxWidth, this.boxHeight - this.cameraTop + this.iconAdjust + 1, this.iconType);
            if (this.extraIconType >= 0) {
                if (this.alt > 0) {
                    this.drawSpriteCentred(this.hudSprite, this.boxWidth, this.boxHeight - this.cameraTop, this.extraIconType + 98 - 30);
                } else {
                    this.drawSpriteCentred(this.hudSprite, this.boxWidth, this.boxHeight - this.cameraTop, this.extraIconType);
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
            int remaining = this.messageTimer - 1;
            this.messageTimer = remaining;
            // messageTimer counts down once per frame. While it runs, the text shows for two
            // frames and hides for two.
            if ((this.frame & 2) == 0) {
                this.cursorY = 48;
                this.drawCenteredLine(this.message);
            }
        }
        if (this.bonusTimer != -1) {
            this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
            this.graphics2.setColor(0, 0, 100);
            this.graphics2.fillRect(this.baseY - 112 >> 1, this.canvasHeight - 7, 112, 6);
            this.graphics2.setColor(255, 0, 0);
            // The bar is full, at 110 pixels, when bossHealth is 512. For example, bossHealth 256
            // gives 110 * 256 / 2 >> 8 = 55.
            this.graphics2.fillRect(this.baseY - 110 >> 1, this.canvasHeight - 6, 110 * this.bossHealth / 2 >> 8, 4);
        }
        this.drawSpriteAt(this.ringSprite, 2, 2, 34);
        this.drawText(23, 2, "" + this.coinCount, 0);
        if (this.buttonStates[5] == 0 || (frame & 2) == 0) {
            this.drawSpriteAt(this.hudSprite, 2, 22, 35);
        }
        this.drawText(31, 25, "" + this.bonus, 0);
        int timeKey = this.seconds + 60 * this.minutes;
        // selectedIndex rises once each time the clock value changes, not once per frame. Both
        // values are static and shared by all instances.
        if (timeKey != lastTickKey) {
            lastTickKey = timeKey;
            ++selectedIndex;
        }
        // Only the last digit of minutes is shown, while seconds always get two digits.
        this.drawText(2, 2, "" + this.minutes % 10 + "e" + this.seconds / 10 + this.seconds % 10, 2);
        this.drawText(2, 26, "" + this.fadeTicks, 2);
        this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
        this.barX = this.baseY - 6;
        this.barY = 60;
        this.barMaxLen = 160;
        // Marker position on a bar 160 long: cameraTop / bonusCount of its length. For example,
        // half way gives 80.
        this.barLen = this.barMaxLen * this.cameraTop / this.bonusCount;
        this.graphics2.setColor(0, 0, 0);
        this.graphics2.fillRect(this.barX - 1, this.barY - 1, 4, this.barMaxLen + 2);
        this.graphics2.setColor(255, 255, 0);
        this.graphics2.fillRect(this.barX, this.barY, 2, this.barMaxLen);
        this.graphics2.setColor(255, 0, 0);
        this.graphics2.fillRect(this.barX, this.barY, 2, this.barLen);
        this.drawSpriteAt(this.ringSprite, this.barX - 9, this.barY + this.barLen - 5, 36);
        // While shakeTimer is non-zero, the raw cameraTop value is printed at the bottom left.
        if (this.shakeTimer != 0) {
            this.charsDrawn = 0;
            this.charLimit = 9999;
            this.drawSmallText(0, this.canvasHeight - 20, "" + this.cameraTop, 1);
        }
        // Drawn only on screen 1. animStep 0 shows 4 lines in a 118-high panel and animStep 1
        // shows 8 lines in a 202-high panel. Any other animStep keeps the previous coinsBonus.
        if (this.freezeTimer != 0 && currentScreen == 1) {
            this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
            if (this.animStep == 0) {
                this.coinsBonus = 4;
            }
            if (this.animStep == 1) {
                this.coinsBonus = 8;
            }
            this.cursorY = 40;
            this.listHeight = 0;
            if (this.animStep == 0) {
                this.listHeight = 118;
            }
            if (this.animStep == 1) {
                this.listHeight = 202;
            }
            this.drawPanel(this.listHeight);
            // The up arrow appears when lines are scrolled off the top. The down arrow appears
            // while coinsHeld + coinsBonus does not pass lineTotal.
            if (this.coinsHeld > 0) {
                this.drawClipped(this.arrowImage, this.baseY - 10 >> 1, this.cursorY + 24, 9, 5, 0, 0);
            }
            if (this.coinsHeld + this.coinsBonus <= this.lineTotal) {
                this.drawClipped(this.arrowImage, this.baseY - 10 >> 1, this.cursorY + this.listHeight + 19, 9, 5, 0, 4);
            }
            this.drawCenteredLine(messages[5]);
            this.advanceLine();
            this.charsDrawn = 0;
            this.charLimit = 9999;
            this.loopIndex = 0;
            while (this.loopIndex < this.coinsBonus) {
                // The index is loopIndex + coinsHeld, which must stay below the 100 entries of
                // textLines.
                this.drawSmallText(0, this.cursorY, this.textLines[this.loopIndex + this.coinsHeld], 1);
                this.cursorY += 20;
                ++this.loopIndex;
            }
        }
        if (this.playerState == 6 && this.gridHeight == 2) {
            this.drawInfoPanel();
        }
    }

    public int yOffset;
    public int iconType;
    public int extraIconType;
    public int iconAdjust;
    public int barLen;
    public int barX;
    public int barY;

    public int barMaxLen;

    public int coinsHeld;

    public int coinsBonus;

    public int hasBonus;

    public int bonusTime;

    public int extraCount;

    // Draws a dotted line from (fromX, fromY) to (toX, toY) and the target sprite at its end.
    public final void drawTargetMarker(int fromX, int fromY, int toX, int toY, int variant) {
        int startY = fromY + this.damageSum;
        int endY = toY + (this.damageSum << 1);
        // Logical coordinates on a 0..128 scale are mapped to screen pixels: x * baseY >> 7 and y
        // * canvasHeight >> 7. damageSum moves the start by its value and the end by twice its
        // value.
        int scaledX = fromX * this.baseY;
        int scaledY = startY * this.canvasHeight;
        fromX = scaledX >> 7;
        fromY = scaledY >> 7;
        scaledX = toX * this.baseY;
        scaledY = endY * this.canvasHeight;
        toX = scaledX >> 7;
        toY = scaledY >> 7;
        scaledX = toX - fromX;
        scaledY = toY - fromY;
        // The steps use 8.8 fixed point. Seven dots are drawn at steps 0 to 6, so the last dot
        // stops one step short of the target. For example, a screen span of 70 gives stepY 2560,
        // which puts dots 10 pixels apart.
        int spanX = scaledX << 8;
        int spanY = scaledY << 8;
        int spare = 0;
        int stepX = spanX / 7;
        int stepY = spanY / 7;
        for (int dot = 0; dot < 7; ++dot) {
            this.drawCursor(fromX + (stepX * dot >> 8), fromY + (stepY * dot >> 8));
        }
        // A gridWidth outside 0..6 draws no target sprite. For 5 and 6 the variant picks the
        // sprite.
        if (this.gridWidth == 0) {
            this.drawSpriteAt(this.ringSprite, toX - 24, toY - 12, 120);
        }
        if (this.gridWidth == 1) {
            this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 119);
        }
        if (this.gridWidth == 2) {
            this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 121);
        }
        if (this.gridWidth == 3) {
            this.drawSpriteAt(this.ringSprite, toX - 24, toY - 12, 122);
        }
        if (this.gridWidth == 4) {
            this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 127);
        }
        if (this.gridWidth == 5) {
            if (variant == 0) {
                this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 123);
            } else {
                this.drawSpriteAt(this.ringSprite, toX - 12, toY - 12, 125);
            }
        }
        if (this.gridWidth == 6) {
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

    public int deltaY;

    public int ref;
    public int offset;

    public int spriteCount;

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
        // The low 4 bits give one of 16 angles per turn. sinTable[angle + 4] is a quarter turn
        // later, so it acts as cosine. The arm is 17 units long; for example, angle 2 gives armX =
        // 17 * 181 >> 8 = 12.
        int angle = entityVelX[slot] & 0xF;
        byte column = this.entityX[slot];
        lift = lift + this.entityY[slot] + sink - this.cameraTop;
        int scaledX = column * this.baseY;
        int scaledY = lift * this.canvasHeight;
        int px = scaledX >> 7;
        int py = scaledY >> 7;
        px += 7;
        py -= 6;
        int armX = 17 * this.sinTable[angle] >> 8;
        int armY = 17 * this.sinTable[angle + 4] >> 8;
        // Two grey lines offset by one pixel, with a light line drawn on top, give the arm a
        // thicker, shaded look.
        this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
        this.graphics2.setColor(132, 132, 132);
        this.graphics2.drawLine(px + 1, py, px + 1 + armX, py - armY);
        this.graphics2.drawLine(px, py + 1, px + armX, py + 1 - armY);
        this.graphics2.setColor(214, 214, 214);
        this.graphics2.drawLine(px, py, px + armX, py - armY);
        int tipSprite = 40;
        // Speeds above 15 make the tip alternate sprites every 4 frames.
        if (entityVelX[slot] > 15 && (this.frame & 4) == 0) {
            tipSprite = 41;
        }
        this.drawSpriteAt(this.hudSprite, px + armX - 4, py - armY - 5, tipSprite);
    }

    public static String[] messages;

}
