import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends GameCanvas
  {
    public static boolean paused;
    public static boolean dirty;
    public static GameCanvas2 instance;
    public Graphics graphics;
    public DeviceImage background = new DeviceImage();
    public Graphics baseGraphics;
    public static int language;
    public int keyLeft = 0;
    public int keyRight = 0;
    public int keyFire = 0;
    public int keyNum1 = 0;
    public int keyBack = 0;
    public static int currentScreen;
    /**
     * currentScreen starts at 0, so the first paint always takes the screen-change branch and
     * enters screen 34.
     */
    public int nextScreen = 34;
    public int initPending = 1;
    public int cursorTimer;
    public int mode = 1;
    public int fadeTimer = 0;
    public int blink = 0;
    public int loopIndex;
    public int dataPos;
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
    /**
     * baseY is used throughout as the screen width, and canvasHeight as the height.
     */
    private int baseY;
    private int canvasHeight;
    public int frame;
    private DeviceImage arrowImage;
    public int levelId;
    public int cursorY;
    public int frameCounter;
    public int keyPressed;
    public int lastCommand;
    public int minutes;
    public int seconds;
    public int lastKey;
    public int leftChoice;
    public int menuY;
    public int hoverIndex;
    public int lineSpacing;
    public int cursorX;
    public int cursorAlt;
    public boolean firstFrame = true;
    public int fadeLevel = 0;
    public Graphics graphics2;
    public int pressed = 0;
    public int hideRings;
    public int freezeTimer = 0;
    public int cursorX2 = 0;
    public int animStep = 0;
    public int shakeTimer = 0;
    public int gridWidth;
    public int gridHeight;
    public int cellSize;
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
    public int alpha;
    public int barLength;
    public int levelIndex = 0;
    public int frameSkip = 0;
    public int levelRow = 0;
    public int lapTime;
    public int checkpointX;
    public int checkpointY;
    public int checkpointA;
    public String demoMode2 = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");
    public int soundOn = 0;
    public int[] frameIndices;
    public int levelGroup = 1;
    /**
     * baseOffX and baseOffY shift the whole screen while they are nonzero, and paint2 decays them
     * toward 0.
     */
    public int baseOffX = 0;
    public int baseOffY = 0;
    public int drawOffX = 0;
    public int blocked = 0;
    /**
     * This array is indexed by the soft key value itself, so only entries 7..10 are read as
     * message indices.
     */
    public int[] iconIndexMap = {21, 9, 11, 10, 12, 14, 13, 7, 191, 193, 192};
    private DeviceImage bgImage = null;
    private DeviceImage fontDefault = new DeviceImage(196618);
    private DeviceImage fontMenu = null;
    private DeviceImage barImage = null;
    public static boolean needsRepaint;
    public static Image backBuffer;
    public static Graphics backGraphics;
    public int drawX;
    /**
     * Each entry is a glyph's sheet x for the small font, looked up by shifted code minus 42.
     */
    public int[] glyphWidths = new int[55];
    public int charsDrawn;
    public int charLimit;
    public int lastLine;
    public int pressTimer = 0;
    public int labelX;
    public int listHeight;
    public int remainderHeight = 0;
    public int bubbleAlpha;
    public int spare;
    public static String[] messages;
    
    /**
     * One update pass and then one draw pass run per paint, both picked by the numeric screen id.
     * When needsRepaint is set, this call only runs enterScreen and returns without drawing, so
     * that frame shows nothing new.
     */
    public final void paint2(final Graphics gr)
    {
        if (GameCanvas2.backBuffer == null)
        {
            GameCanvas2.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            GameCanvas2.backGraphics = GameCanvas2.backBuffer.getGraphics();
        }
        final Graphics backBuf = GameCanvas2.backGraphics;
        if (GameCanvas2.needsRepaint)
        {
            GameCanvas2.needsRepaint = false;
            this.enterScreen();
            return;
        }
        this.graphics = backBuf;
        this.graphics2 = this.baseGraphics;
        --this.pressTimer;
        // The mask keeps pressTimer in 0..255, so a decrement from 0 wraps to 255.
        this.pressTimer &= 0xFF;
        // This loop body runs exactly once per paint, and bubbleAlpha is left at 1 afterwards.
        // Screen ids changed inside it are acted on only in the next paint's check.
        for (this.bubbleAlpha = 0; this.bubbleAlpha < 1; ++this.bubbleAlpha)
        {
            // Screen change: load the images the new screen needs
            if (GameCanvas2.currentScreen != this.nextScreen)
            {
                // Old state is flushed before currentScreen changes, so the flush still sees the
                // screen being left. initPending and cursorTimer are then reset, which gives every
                // new screen the same start.
                this.flushState();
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
                        // cellSize indexes arrays of length 6, so it must stay in 0..5. Sprite ids
                        // are 131072 + 3 * cellSize plus 1, 2 and 0 for the three rows. For
                        // example, cellSize 2 gives 131079, 131080 and 131078. Sprites are loaded
                        // once and then reused from the arrays. activeTile is taken as stored and
                        // is not loaded here.
                        this.activeTile = this.levelTiles[this.cellSize];
                        if (this.row1Sprites[this.cellSize] == null)
                        {
                            this.row1Sprites[this.cellSize] = new DeviceImage(131073 + 3 * this.cellSize);
                        }
                        if (this.row2Sprites[this.cellSize] == null)
                        {
                            this.row2Sprites[this.cellSize] = new DeviceImage(131074 + 3 * this.cellSize);
                        }
                        if (this.row3Sprites[this.cellSize] == null)
                        {
                            this.row3Sprites[this.cellSize] = new DeviceImage(131072 + 3 * this.cellSize);
                        }
                        this.activeSprite1 = this.row1Sprites[this.cellSize];
                        this.activeSprite2 = this.row2Sprites[this.cellSize];
                        this.activeSprite3 = this.row3Sprites[this.cellSize];
                        break;
                    }
                    case 20:
                    case 22:
                    {
                        // Each level group uses five entries of frameIndices, starting at group *
                        // 5. For group 0 the icons load only when language is 2. In every other
                        // case the switch breaks, and the active icon sprites keep their earlier
                        // values.
                        int slot = this.levelGroup * 5;
                        if (this.levelGroup == 0 && GameCanvas2.language == 1)
                        {
                            slot = 5;
                        }
                        if (this.levelGroup == 0 && GameCanvas2.language != 2)
                        {
                            break;
                        }
                        if ((this.iconSprites[this.frameIndices[slot]] == null))
                        {
                            // Icon ids are 65536 + (index - 1), so index 4 loads 65539. Indices
                            // must be below 28, the length of iconSprites. A zero index in the
                            // second or third entry means there is no icon there and nothing is
                            // loaded.
                            this.iconSprites[this.frameIndices[slot]] = new DeviceImage(65536 + (this.frameIndices[slot] - 1));
                        }
                        if ((this.iconSprites[this.frameIndices[slot + 1]] == null) && ((this.frameIndices[slot + 1]) != 0))
                        {
                            this.iconSprites[this.frameIndices[slot + 1]] = new DeviceImage(65536 + (this.frameIndices[slot + 1] - 1));
                        }
                        if ((this.iconSprites[this.frameIndices[slot + 2]] == null) && ((this.frameIndices[slot + 2]) != 0))
                        {
                            this.iconSprites[this.frameIndices[slot + 2]] = new DeviceImage(65536 + (this.frameIndices[slot + 2] - 1));
                        }
                        this.activeSprite4 = this.iconSprites[this.frameIndices[slot]];
                        this.activeSprite5 = this.iconSprites[this.frameIndices[slot + 1]];
                        this.activeSprite6 = this.iconSprites[this.frameIndices[slot + 2]];
                        break;
                    }
                }
            }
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
                this.updateInput();
            }
            if (GameCanvas2.currentScreen == 4)
            {
                this.updateOptionsMenu();
            }
            if (GameCanvas2.currentScreen == 5)
            {
                this.updateLevelSelect2();
            }
            if (GameCanvas2.currentScreen == 9)
            {
                this.updateIntro2();
            }
            if (GameCanvas2.currentScreen == 6)
            {
                this.updateLoadingPhase();
            }
            if (GameCanvas2.currentScreen == 7)
            {
                this.updateExitCheck();
            }
            if (GameCanvas2.currentScreen == 8)
            {
                this.updateAboutMenu();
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
                this.updateIntro();
            }
            if (GameCanvas2.currentScreen == 13)
            {
                this.updateSoundMenu();
            }
            if (GameCanvas2.currentScreen == 14)
            {
                this.updateScoreScreen();
            }
            if (GameCanvas2.currentScreen == 15)
            {
                this.updateMainMenu2();
            }
            if (GameCanvas2.currentScreen == 16)
            {
                this.updateFadeIn();
            }
            if (GameCanvas2.currentScreen == 17)
            {
                this.updateDifficultyMenu();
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
                this.updateHelp();
            }
            if (GameCanvas2.currentScreen == 21)
            {
                this.updateHelpMenu();
            }
            if (GameCanvas2.currentScreen == 22)
            {
                this.updateLevelSelect();
            }
            if (GameCanvas2.currentScreen == 24)
            {
                this.updateScoreScreen2();
            }
            if (GameCanvas2.currentScreen == 26)
            {
                this.updateCreditsMenu();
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
        this.drawOffX = this.baseOffX;
        this.blocked = this.baseOffY;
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
            this.buildLevelMenu();
        }
        if (GameCanvas2.currentScreen == 9)
        {
            this.drawLevelIntro();
        }
        if (GameCanvas2.currentScreen == 6)
        {
            this.drawMenu();
        }
        if (GameCanvas2.currentScreen == 7)
        {
            this.buildAboutScreen();
        }
        if (GameCanvas2.currentScreen == 8)
        {
            this.buildSaveMenu();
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
            this.buildVolumeMenu();
        }
        if (GameCanvas2.currentScreen == 14)
        {
            this.showInfo();
        }
        if (GameCanvas2.currentScreen == 15)
        {
            this.buildSoundMenu();
        }
        if (GameCanvas2.currentScreen == 16)
        {
            this.drawListMenu();
        }
        if (GameCanvas2.currentScreen == 17)
        {
            this.buildConfirmMenu();
        }
        if (GameCanvas2.currentScreen == 19)
        {
            this.drawProgressB();
        }
        if (GameCanvas2.currentScreen == 20)
        {
            this.drawHeader();
        }
        if (GameCanvas2.currentScreen == 21)
        {
            this.buildHelpMenu();
        }
        if (GameCanvas2.currentScreen == 22)
        {
            this.drawTextPanel();
        }
        if (GameCanvas2.currentScreen == 24)
        {
            this.drawResults();
        }
        if (GameCanvas2.currentScreen == 26)
        {
            this.buildDemoMenu();
        }
        if (GameCanvas2.currentScreen == 27)
        {
            this.drawListMenu();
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
            this.drawSettingsScreen();
        }
        if (GameCanvas2.currentScreen == 33)
        {
            this.drawListMenu();
        }
        // Screen offsets shrink by a third each frame, and integer division truncates toward zero.
        // For example, 10 goes to 6, 4, 2, 1 and then 0, and negative values reach 0 the same way.
        // The offsets are then cleared so the soft keys are drawn unshifted.
        this.baseOffX = this.baseOffX * 2 / 3;
        this.baseOffY = this.baseOffY * 2 / 3;
        this.drawOffX = 0;
        this.blocked = 0;
        // Soft key labels, swapped when soundOn is set
        int left = this.cursorX;
        int right = this.cursorAlt;
        if (this.soundOn != 0)
        {
            left = this.cursorAlt;
            right = this.cursorX;
        }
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
            this.drawClipped(this.arrowImage, this.baseY - 26 - 1, this.canvasHeight - 22 - 1, 26, 22, 28 * (right - 1), 136);
        }
        this.graphics.setClip(0, 0, this.baseY, this.canvasHeight);
        // Anchor 20 is TOP | LEFT. The background is drawn onto the back buffer after the soft
        // keys, with the clip reset to the full screen first.
        this.background.draw(this.graphics, 0, 0, 20);
        this.firstFrame = false;
    }
    
    public static final void repaintNow()
    {
        GameCanvas2.instance.repaint();
        GameCanvas2.instance.serviceRepaints();
    }
    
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
        // Align 0 uses x as the left edge. Aligns 1 and 3 centre on the screen and add x. Align 2
        // puts the right edge x pixels in from the screen edge. Align 4 centres on x.
        if (align == 1)
        {
            x += this.baseY - textWidth >> 1;
        }
        if (align == 2)
        {
            x = this.baseY - 1 - x - textWidth;
        }
        if (align == 3)
        {
            x = (this.baseY - textWidth >> 1) + x;
        }
        if (align == 4)
        {
            x -= textWidth >> 1;
        }
        x += this.drawOffX;
        y += this.blocked;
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
                    code -= 28;
                    if (code >= 28)
                    {
                        code -= 28;
                        rowY += 14;
                    }
                    this.graphics2.setClip(x, y, 14, 14);
                    this.arrowImage.draw(this.graphics2, x - code * 14, y - rowY, 20);
                }
                else
                {
                    // Accent marks drawn over the previous letter
                    if (code != 107)
                    {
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
        // A trailing space's width is dropped so the text centres on its visible glyphs, but its
        // extra spacing pixel stays.
        if (len > 1 && chars[len - 1] == ' ')
        {
            textWidth -= this.smallCharWidths[0];
        }
        textWidth <<= 1;
        if (align == 1)
        {
            x += this.baseY - textWidth >> 1;
        }
        if (align == 2)
        {
            x = this.baseY - 1 - x - textWidth;
        }
        if (align == 3)
        {
            x = (this.baseY - textWidth >> 1) + x;
        }
        if (align == 4)
        {
            x -= textWidth >> 1;
        }
        x += this.drawOffX;
        y += this.blocked;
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
                xAdvance = this.smallCharWidths[code - 32] << 1;
                if (code > 32)
                {
                    // Shadow first, then the glyph itself
                    this.graphics2.setClip(x + 2, y + 2, xAdvance, 16);
                    // glyphWidths gives each glyph's sheet x, doubled like the widths. The shadow
                    // comes from a separate sheet row and is drawn 2 pixels right and down.
                    this.arrowImage.draw(this.graphics2, x + 2 - (this.glyphWidths[code - 42] << 1), y + 2 - 159, 20);
                    this.graphics2.setClip(x, y, xAdvance, 16);
                    this.arrowImage.draw(this.graphics2, x - (this.glyphWidths[code - 42] << 1), y - 30, 20);
                }
                xAdvance += 2;
                ++this.charsDrawn;
            }
            else
            {
                // A small accent steps back by the advance of the last drawn char. xAdvance starts
                // at 0, so an accent at the very start stays in place. Each mark is drawn twice:
                // first the shadow from x 390, then the mark from x 406.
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
        // frameCounter serves as the pen x here and is overwritten. The text is centred across the
        // screen.
        this.frameCounter = this.baseY - totalWidth >> 1;
        for (int k = 0; k < len; ++k)
        {
            int code;
            if ((code = chars[k]) == 46)
            {
                this.drawClipped(this.arrowImage, this.frameCounter, y + 22 - 7, 7, 7, 242, 85);
            }
            else if (code < 102)
            {
                // Codes from 78 ('N') up come from the lower glyph row at sheet y 70, and the
                // others from y 48.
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
    
    private void drawLine(final String s)
    {
        // This uses the large font, centred, and moves down one 24-pixel line.
        this.drawLetters(this.cursorY, s);
        this.cursorY += 24;
    }
    
    private void fillScreen(final int r, final int g, final int b)
    {
        this.graphics2.setColor(r, g, b);
        this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
        this.graphics2.fillRect(0, 0, this.baseY, this.canvasHeight);
    }
    
    private void showLoading(final int arg)
    {
        ++this.frame;
        this.fillScreen(66, 150, 253);
        if (arg == 1)
        {
            this.barImage.draw(this.graphics2, this.baseY >> 1, this.canvasHeight >> 1, 3);
            this.cursorY = 10;
        }
        // cursorY always ends at 40, whatever arg is.
        this.cursorY = 10;
        this.cursorY += 30;
    }
    
    private void drawTitle()
    {
        if (this.bgImage != null)
        {
            ++this.frame;
            this.fillScreen(62, 155, 247);
            this.bgImage.draw(this.graphics2, this.baseY >> 1, this.canvasHeight >> 1, 3);
            // The prompt shows for 4 frames and then hides for 4. charLimit 9999 turns off
            // truncation for the small text below.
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
            // a 5-char message, x is baseY - 84 + 18, which is baseY - 66.
            if ("1".equals(this.demoMode2) || "2".equals(this.demoMode2))
            {
                this.drawSmallText(this.baseY - (GameCanvas2.messages[179].length() + 1) * 14 + (GameCanvas2.messages[179].length() - 2) * 6, 10, GameCanvas2.messages[179], 0);
            }
        }
    }
    
    private void drawProgressA()
    {
        this.drawProgressBar(50 - this.cursorTimer / 8);
    }
    
    private void drawProgressB()
    {
        // The splash image is drawn once and then released. Later frames draw only the bar.
        if (this.fontMenu != null)
        {
            this.fillScreen(255, 255, 255);
            this.fontMenu.draw(this.graphics2, this.baseY >> 1, this.canvasHeight >> 1, 3);
            this.fontMenu = null;
        }
        this.drawProgressBar(110 - this.cursorTimer / 8);
    }
    
    private void drawProgressC()
    {
        if (this.fontDefault != null)
        {
            this.fillScreen(255, 255, 255);
            this.fontDefault.draw(this.graphics2, this.baseY >> 1, this.canvasHeight >> 1, 3);
        }
        this.drawProgressBar(25 - this.cursorTimer / 8);
    }
    
    /**
     * n is not clamped. The fill fits inside the 110-pixel track only for n in 0..110. With
     * cursorTimer 10 on entry, the three screens start at 49, 109 and 24.
     */
    private void drawProgressBar(final int n)
    {
        this.graphics2.setClip(0, 0, this.baseY, this.canvasHeight);
        this.graphics2.setColor(0, 0, 100);
        // The outer frame is 112 pixels wide and the track 110, both centred across the bottom
        // five rows.
        this.graphics2.fillRect((this.baseY >> 1) - 55, this.canvasHeight - 5, 112, 4);
        this.graphics2.setColor(63, 40, 127);
        this.graphics2.fillRect((this.baseY >> 1) - 54, this.canvasHeight - 4, 110, 2);
        this.graphics2.setColor(239, 144, 16);
        this.graphics2.fillRect((this.baseY >> 1) - 54, this.canvasHeight - 4, n, 2);
    }
    
    private void drawLabel(final boolean highlight, final String s)
    {
        this.labelX = 0;
        if (highlight)
        {
            this.drawText(this.labelX, this.cursorY, s, 1);
            // Animated selection marker left of the text
            int frameNo = this.pressTimer & 0x3;
            frameNo += 113;
            this.drawSpriteAt(this.arrowImage, this.drawX - 14 - (super.spriteData[frameNo << 2] >> 1) + 5, this.blocked + this.cursorY - 1, frameNo);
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
     * cursorY is computed from the listHeight stored by the previous call, because the argument
     * replaces it only on the next line. Changing this order moves the panel. The body height ends
     * up as the argument minus 30.
     */
    public final void drawPanel(final int listHeight)
    {
        this.cursorY = this.canvasHeight - 14 - this.listHeight >> 1;
        this.listHeight = listHeight;
        final int panelX = 2 + this.drawOffX;
        int panelY = this.blocked + this.cursorY;
        panelY -= 6;
        final int innerWidth = this.baseY - 4 - 10;
        this.listHeight -= 38;
        panelY -= 3;
        this.listHeight += 8;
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
}
