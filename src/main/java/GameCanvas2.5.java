import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends GameCanvas
{

    public final void drawSpinningCoin(int x, int y)
    {
        int j;
        // Folds alpha's low byte into a triangle wave that rises over 0..127 and falls over
        // 128..255; 200 becomes 55.
        if((j = alpha & 0xff) > 127)
        {
            j = 255 - j;
        }

        int k;

        // Converts logical to screen units: 128 units span baseY across and canvasHeight down. x =
        // 64 with baseY = 240 gives 120.
        int l = x * baseY;
        int i1 = y * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        // Lifts the image by its 28-pixel height so its bottom edge sits at y.
        k1 -= 28;

        // barLength picks the source row in the sheet: 104 when it is zero, 76 otherwise.
        int value = barLength == 0 ? 104 : 76;

        // Visible width in columns. j = 64 gives 25.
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
                // Fixed-point step with 7 fraction bits, so i columns sample across the 50 source
                // columns (6350 is 50 * 127). For i = 25 the step is 254, so the source columns
                // drawn are 0, 1, 3, 5, and so on.
                k = 6350 / i;
                int j2 = 0;
                for(int i2 = 0; i2 < i; i2++)
                {
                    // Each pass draws a 1-pixel-wide column, clipped so only that column of the
                    // sheet shows.
                    drawClipped(hudSprite, x1, k1, 1, 28,
                            90 + (j2 >> 7),
                            value);
                    j2 += k;
                    x1++;
                }
        
            }
        
    }

    /**
     * spriteData holds four ints per frame k: width, height, source x and source y. The position
     * is logical, scaled like drawSpinningCoin, and marks the frame's top-left corner.
     */
    public final void drawSpriteScaled(DeviceImage image, int i, int j, int k)
    {
        int l = i * baseY;
        int i1 = j * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        k <<= 2;
        drawClipped(image, j1, k1, super.spriteData[k],
                super.spriteData[k + 1], super.spriteData[k + 2],
                super.spriteData[k + 3]);
    }

    /**
     * i and j are screen pixels, not scaled.
     */
    public final void drawSpriteAt(DeviceImage image, int i, int j, int k)
    {
        k <<= 2;
        drawClipped(image, i, j, super.spriteData[k],
                super.spriteData[k + 1], super.spriteData[k + 2],
                super.spriteData[k + 3]);
    }

    public final void drawSpriteCentred(DeviceImage image, int i, int j, int k)
    {
        int l = i * baseY;
        int i1 = j * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        // Centres the frame on x, with its bottom edge 2 pixels below y.
        k1 += 2;
        k <<= 2;
        drawClipped(image, j1 - (super.spriteData[k] >> 1), k1
                - super.spriteData[k + 1], super.spriteData[k],
                super.spriteData[k + 1], super.spriteData[k + 2],
                super.spriteData[k + 3]);
    }

    public final void drawSpriteBottom(DeviceImage image, int i, int j, int k)
    {
        int l = i * baseY;
        int i1 = j * canvasHeight;
        int j1 = l >> 7;
        int k1 = i1 >> 7;
        k <<= 2;
        // Centres the frame on x, with its top edge at y.
        drawClipped(image, j1 - (super.spriteData[k] >> 1), k1,
                super.spriteData[k], super.spriteData[k + 1],
                super.spriteData[k + 2], super.spriteData[k + 3]);
    }

    /**
     * Clips to the destination rectangle and draws the whole sheet shifted so that source (i1, j1)
     * lands on (i, j). Anchor 20 is TOP|LEFT. The clip stays set afterwards and confines later
     * drawing on graphics2.
     */
    public final void drawClipped(DeviceImage image, int i, int j, int k, int l, int i1,
            int j1)
    {
        graphics2.setClip(i, j, k, l);
        image.draw(graphics2, i - i1, j - j1, 20);
    }

    /**
     * Returns the game action for key code i, with j as the fallback. Digits 2, 4, 6, 8 and 5 give
     * Canvas UP (1), LEFT (2), RIGHT (5), DOWN (6) and FIRE (8). The first group of keys gives 0,
     * which drops the platform's own mapping for them.
     */
    public final int mapKeyToAction(int i, int j)
    {
        switch(i)
        {
        default:
            break;

        case -10:
        case 35: // '#'
        case 42: // '*'
        case 48: // '0'
        case 100: // 'd'
        case 107: // 'k'
            j = 0;
            break;

        case 50: // '2'
            j = 1;
            break;

        case 52: // '4'
            j = 2;
            break;

        case 53: // '5'
            j = 8;
            break;

        case 54: // '6'
            j = 5;
            break;

        case 56: // '8'
            j = 6;
            break;
        }
        return j;
    }

    /**
     * While penaltyPending is set, '0' or 'm' adds 10 to coinCount and '*' requests screen 14.
     * Both return before the flag is cleared.
     */
    public final synchronized void keyPressed(int i)
    {
        if(penaltyPending)
        {
            super.keyPressed(i);
            if(i == 48 || i == 109)
            {
                coinCount += 10;
                return;
            }
            if(i == 42)
            {
                nextScreen = 14;
                return;
            }
            
        }
        
        super.keyPressed(i);
        penaltyPending = false;
        // keyNum1 and keyBack are not cleared on release, because handleEvent never touches them,
        // so screen code must reset them (updateIntro does).
        if(i == -6)
        {
            applyRequest(cursorX);
            keyNum1 = 1;
        } else
        if(i == -7)
        {
            applyCommand(cursorY);
            keyBack = 1;
        } else
        {
            handleEvent(1, i);
        }
    }

    public final synchronized void keyReleased(int i)
    {
        // Restores the 5-frame delay in handleOptionMenu for the next press.
        keyHoldFrames = 0;
        handleEvent(0, i);
        // Releasing a key cancels the input delay so the next press acts at once. On screens 10,
        // 11 and 19 the timer keeps running.
        if(currentScreen != 10 && currentScreen != 11 && currentScreen != 19)
        {
            cursorTimer = 0;
        }
        // Jumping is re-armed only by releasing '1' or '3'.
        if(i == 49 || i == 51)
        {
            canJump = true;
        }
    }

    public final void keyRepeated(int i)
    {
    }

    /**
     * i is 1 on press and 0 on release, so each flag mirrors whether its key is held. Code -5
     * returns early and skips the game-action pass.
     */
    public final void handleEvent(int i, int j)
    {
        if(j == -5)
        {
            keyFire = i;
            return;
        }
        if(j == 42)
        {
            fuel = i;
        }
        if(j == 35)
        {
            comboCount = i;
        }
        if(j == 50)
        {
            keyLeft = i;
        }
        if(j == 52)
        {
            keyUp = i;
        }
        if(j == 54)
        {
            keyDown = i;
        }
        if(j == 56)
        {
            keyRight = i;
        }
        if(j == 53)
        {
            keyFire = i;
        }
        if(j == 49)
        {
            energy = i;
        }
        // '2' sets both keyLeft and key2Pressed.
        if(j == 50)
        {
            key2Pressed = i;
        }
        if(j == 51)
        {
            distance = i;
        }
        if(j == 55 || j == 57 || j == 48)
        {
            key0Pressed = i;
        }
        // Pairs actions with flags the same way the digits above do: UP drives keyLeft, DOWN
        // keyRight, LEFT keyUp and RIGHT keyDown.
        int k = mapKeyToAction(j, getGameAction(j));
        if(k == 1)
        {
            keyLeft = i;
        }
        if(k == 6)
        {
            keyRight = i;
        }
        if(k == 2)
        {
            keyUp = i;
        }
        if(k == 5)
        {
            keyDown = i;
        }
        if(k == 8)
        {
            keyFire = i;
        }
    }


    private void updateIntro()
    {
        if(initPending == 1)
        {
            fadeLevel = 1;
            initPending = 0;
            // Only the later value, 10, survives, so keys are ignored for the first 10 frames.
            cursorTimer = 280;
            setCursor(0, 0);
            cursorTimer = 10;
            soundId = 1;
        }
        soundId = 1;
        if(cursorTimer == 0)
        {
            // Any held or latched key ends the intro. All flags are cleared so the same press does
            // not act on screen 2.
            if(keyLeft == 1 || keyRight == 1 || keyUp == 1 || keyDown == 1 || keyFire == 1 || keyNum1 == 1 || keyBack == 1 || keyBack2 == 1 || fuel == 1 || comboCount == 1 || energy == 1 || key2Pressed == 1 || distance == 1 || key0Pressed == 1)
            {
                keyLeft = 0;
                keyRight = 0;
                keyUp = 0;
                keyDown = 0;
                keyFire = 0;
                keyNum1 = 0;
                keyBack = 0;
                keyBack2 = 0;
                fuel = 0;
                comboCount = 0;
                energy = 0;
                key2Pressed = 0;
                distance = 0;
                key0Pressed = 0;
                nextScreen = 2;
            }
        } else
        {
            cursorTimer--;
        }
        Shell.markActive();
    }

    /**
     * Loading is split into stages by initPending, one stage per call. cursorTimer drops by 24 per
     * call and the screen moves on once it reaches 0 or below; from 200 that is the 9th call.
     */
    private void loadMapResources()
    {
        if(initPending == 1)
        {
            initPending++;
            cursorTimer = 200;
            new DeviceImage(196620);
            // Sized by lastKey, which stage 4 of loadFonts sets. That stage must run before this
            // one.
            levelData = new byte[lastKey];
            // Any read failure, including a file shorter than lastKey bytes, is swallowed and
            // leaves the unread tail of levelData zero.
            try
            {
                InputStream inputstream = getClass().getResourceAsStream("/map.bin");
                DataInputStream datainputstream;
                (datainputstream = new DataInputStream(inputstream)).readFully(levelData, 0, lastKey);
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
        // Publishes the stage as a progress marker; it reads 10 once all stages are done.
        frameTimers[0] = initPending + 10;
    }

    /**
     * The timer starts at 480, so the switch to screen 12 comes on the 20th call, after all five
     * stages have run.
     */
    private void loadSpriteSheets()
    {
        if(initPending == 1)
        {
            initPending++;
            cursorTimer = 480;
            fontMenu = new DeviceImage(196615);
            System.gc();
            setCursor(0, 0);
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
                // A failing sound call sets demoMode to 0, after which drawMenuFrame and
                // advanceMenu leave mode unchanged.
                playSound(0, 0, 0);
            }
            catch(Exception _ex)
            {
                demoMode = 0;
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

    /**
     * Stage 1 returns before the timer decrement and the progress marker, so the screen switches
     * on the 10th call.
     */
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
            setCursor(0, 0);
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
            // Running sums: each offset is the total width of the entries before it, giving 0,
            // 288, 612, 978 and so on. The sum of all 21 widths, 8858, becomes lastKey and fits in
            // a short.
            short word0 = 0;
            int j = 0;
            for(int i = 0; i < 21; i++)
            {
                levelOffsets[i] = word0;
                word0 += levelWidths[i];
            }

            lastKey = word0;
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
            // barImage and cachedImage fall back to sharing bgImage.
            if(barImage == null)
            {
                barImage = bgImage;
            }
            if(cachedImage == null)
            {
                cachedImage = bgImage;
            }
            // && binds tighter than ||, so this loads for demo mode "1", or for "2" when audioFlag
            // is "1". A failed load leaves fontExtra null.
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

    /**
     * Moves flags[i] through 0..j-1, wrapping at both ends. menuChoice ends as -1 if nothing
     * happened, -2 if the cursor moved, or the chosen index on fire.
     */
    private void handleOptionMenu(int i, int j)
    {
        menuChoice = -1;
        if(cursorTimer == 0)
        {
            if(blocked == 0)
            {
                if(blocked == 0)
                {
                    if(keyLeft == 1)
                    {
                        flags[i]--;
                        if(flags[i] == -1)
                        {
                            flags[i] = (byte)(j - 1);
                        }
                        // The 5-frame delay is set only while keyHoldFrames is 0; otherwise a held
                        // key moves the cursor every frame.
                        if(keyHoldFrames == 0)
                        {
                            cursorTimer = 5;
                        }
                        frame = 0;
                        menuChoice = -2;
                        pressTimer = 4;
                    }
                    if(keyRight == 1)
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
                        // Clearing keyFire makes one press confirm only once.
                        keyFire = 0;
                        menuChoice = flags[i];
                        if(i == 2)
                        {
                            // The main menu position is kept here and restored by updateMainMenu
                            // on entry.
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
            if(blocked == 0)
            {
                if(blocked == 0)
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

    private void setCursor(int i, int j)
    {
        cursorX = i;
        cursorY = j;
    }

    /**
     * upsellOption, demoOption and demoLevel are only ever set, never cleared, so the extra items
     * shift every later index. With ms-upSell "1" and ms-demoMode "0", item 0 is the up-sell, item
     * 1 starts play and item 2 goes to screen 4.
     */
    private void updateMainMenu()
    {
        ignoreLeft = false;
        ignoreRight = false;
        flagK = false;
        canTrigger = false;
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
            setCursor(1, 0);
            baseOffX = -baseY;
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
        // Item count: six fixed items plus buttonStates[0], plus one each for the up-sell and demo
        // entries.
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
            // wrapText wraps to startY pixels, so the width is set before each call.
            startY = baseY - 56; 

            hintTimer = 200;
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
            columnIndex = 0;
            menuScrollB = 0;
            nextScreen = 4;
        }
        if(menuChoice == 2 + upsellOption + demoOption)
        {
            nextScreen = 15;
        }
        if(menuChoice == 3 + upsellOption + demoOption)
        {
            startY = baseY - 56; 

            hintTimer = 5;
            wrapText(messages[205]);
            nextScreen = 16;
        }
        if(menuChoice == 4 + upsellOption + demoOption)
        {
            startY = baseY - 56; 

            hintTimer = 6;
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
     * frameIndices holds five ints per levelGroup. Slot 3 is a messages index, or -1 for none.
     * Slot 4 gives what follows the text: 0 is the next group, -1 screen 2, -2 screen 9, -3 screen
     * 5, and -6 group 0 then screen 20.
     */
    private void updateLevelSelect()
    {
        int i = levelGroup * 5;
        if(initPending == 1)
        {
            cursorTimer = 10;
            initPending = 0;
            soundId = 1;
            setCursor(1, 0);
            startY = baseY - 18;
            if(frameIndices[i + 3] != -1)
            {
                wrapText(messages[frameIndices[i + 3]]);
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
                    // Fire advances coinsHeld until coinsHeld + coinsBonus exceeds lineTotal; the
                    // fire after that follows slot 4.
                    if(coinsHeld + coinsBonus <= lineTotal)
                    {
                        coinsHeld++;
                    } else
                    {
                        currentScreen = 23;
                        if(frameIndices[i + 4] == 0)
                        {
                            levelGroup++;
                        }
                        if(frameIndices[i + 4] == -1)
                        {
                            nextScreen = 2;
                        }
                        if(frameIndices[i + 4] == -2)
                        {
                            nextScreen = 9;
                        }
                        if(frameIndices[i + 4] == -3)
                        {
                            nextScreen = 5;
                        }
                        if(frameIndices[i + 4] == -6)
                        {
                            levelGroup = 0;
                            nextScreen = 20;
                        }
                    }
                } else
                {
                    // While lastLine is nonzero, fire only sets charLimit to 9999.
                    charLimit = 9999;
                }
            }
            if(keyLeft > 0)
            {
                if(coinsHeld > 0)
                {
                    coinsHeld--;
                }
                cursorTimer = 5;
            }
            if(keyRight > 0)
            {
                if(coinsHeld + coinsBonus <= lineTotal)
                {
                    coinsHeld++;
                }
                cursorTimer = 5;
                return;
            }
        } else
        {
            cursorTimer--;
        }
    }

    private void updateHelp()
    {
        int i = 0;
        if(initPending == 1)
        {
            cursorTimer = 10;
            initPending = 0;
            soundId = 113;
            setCursor(1, 0);
        }
        handleConfirm();
        if(menuChoice != -1)
        {
            currentScreen = 23;
            nextScreen = 12;
        }
    }

    /**
     * Returns the text from textPos up to the next space or newline. The delimiter is consumed but
     * not included, and lastChar records it, or 0 when the word ends the buffer. Two delimiters in
     * a row give an empty word. textPos must be below textLength on entry.
     */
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
                s = new StringBuffer().append(s).append(c).toString();
                lastChar = 0;
                return s;
            }
            
            s = new StringBuffer().append(s).append(c).toString();
        } while(true);
    }

    /**
     * Fills textLines for a width of startY pixels; lineTotal ends as the index of the last line,
     * not a count. Only 100 lines fit. Also resets coinsHeld and records the calling screen in
     * backScreen.
     */
    public final void wrapText(String s)
    {
        int i = 0;
        backScreen = currentScreen;
        coinsHeld = 0;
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
        // Any one-character string, such as " ", yields lineTotal 0 with every line empty.
        if(textLength == 1)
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
                lineTotal++;
                i = 0;
            } else
            {
                if(j > startY)
                {
                    // word wider than a line: split it into equal chunks
                    char ac[] = s1.toCharArray();
                    // The chunk count is the number of startY widths needed to cover the word:
                    // width 250 with startY 100 gives 3.
                    wrapParts = 0;
                    
                    while(wrapParts * startY < j)  wrapParts++;
                    for(int k = 0; k < wrapParts; k++)
                    {
                        wordBuffer = "";
                        for(int l = ac.length / wrapParts * k; l < ac.length / wrapParts * (k + 1); l++)
                        {
                            wordBuffer = new StringBuffer().append(wordBuffer).append(ac[l]).toString();
                        }

                        textLines[lineTotal] = wordBuffer;
                        lineTotal++;
                    }
                    
                    // Steps back so the last chunk stays the current line and the next word can
                    // join it.
                    lineTotal--;
                    i = 0;
                } else
                if(i + j > startY)
                {
                    i = j;
                    lineTotal++;
                    textLines[lineTotal] = s1;
                } else
                {
                    i += j;
                    textLines[lineTotal] = new StringBuffer().append(textLines[lineTotal]).append(s1).toString();
                }
                // lastChar 0 means the final word was read, which ends wrapping.
                if(lastChar != 0)
                {
                    textLines[lineTotal] = new StringBuffer().append(textLines[lineTotal]).append(" ").toString();
                    i += dummy[0] << 1;
                    i += 2;
                } else
                {
                    return;
                }
            }
        } while(true);
    }

    /**
     * saveData[10..30] holds one byte per level. The first val entries become 1 and the rest 0, so
     * val must be 0..21.
     */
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
        // Each of the 21 rows i holds three values j (0..2) of three bytes each, starting at
        // saveData[31]. Row 20, value 2 ends at byte 219, the last of the 220.
        j = (i * 3 + j) * 3;
        j += 31;
        int k = saveData[j + 0];
        int l = saveData[j + 1];
        int i1 = saveData[j + 2];
        k += 128;
        l += 128;
        i1 += 128;
        // Reassembles the 24-bit number. Stored bytes 100, -91 and -128 become 228, 37 and 0,
        // giving 228 + 37*256 = 9700, and 9700 - 10000 = -300.
        i = k + (l << 8) + (i1 << 16);
        i -= 10000;
        return i;
    }

    /**
     * Writes a value in the layout getBlockValue reads back. The round trip holds for values from
     * -10000 to 16767215, whose biased form fits in 24 bits.
     */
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
            // Every row starts with -300, -200 and -100 in slots 0, 1 and 2.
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
            setCursor(1, 2);
            buttonStates[2] = 0;
        }
        handleOptionMenu(18, 4);
        if(menuChoice == 0)
        {
            buttonStates[1] = 1 - buttonStates[1];
        }
        if(menuChoice == 1)
        {
            // Cycles 1, 2, 3, 1. Entering the screen resets it to 0, so the first press gives 1.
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
                // Opens 8 entries and marks entries 0-3 and 5-7 as 2, leaving entry 4 at 1.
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
                // Opens all 21 entries and marks the first 18 as 2.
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
        if(keyBack2 == 1)
        {
            nextScreen = 2;
        }
    }

    /**
     * demoMode 1 toggles mode between 0 and 1. demoMode 3 sends 0 to 1, and both 1 and 2 to 0 or
     * 1. demoMode 2 returns without playing or storing anything.
     */
    public final void drawMenuFrame()
    {
        if(demoMode == 1)
        {
            mode++;
            if(mode >= 2)
            {
                mode = 0;
            }
        }
        if(demoMode == 2)
        {
            return;
        }
        if(demoMode == 3)
        {
            mode++;
            if(mode == 2)
            {
                mode = 0;
            }
            if(mode == 3)
            {
                mode = 1;
            }
        }
        if(mode == 0)
        {
            soundId = -1;
            playSound(2, 0, 0);
        } else
        {
            playSound(2, 0, 0);
            soundId = 2;
            playSound(1, 2, 1);
            soundId = -3;
        }
        saveData[0] = (byte)mode;
    }

    /**
     * demoMode 2 and 3 alternate mode between 0 and 2 (1 goes to 2). demoMode 1 returns with no
     * change.
     */
    public final void advanceMenu()
    {
        if(demoMode == 1)
        {
            return;
        }
        if(demoMode == 2)
        {
            mode++;
            if(mode == 1)
            {
                mode = 2;
            }
            if(mode == 3)
            {
                mode = 0;
            }
        }
        if(demoMode == 3)
        {
            mode++;
            if(mode == 1)
            {
                mode = 2;
            }
            if(mode == 3)
            {
                mode = 0;
            }
        }
        if(mode == 0)
        {
            soundId = -1;
            playSound(2, 0, 0);
            Shell.markActive();
        } else
        {
            playSound(2, 0, 0);
            soundId = 2;
            playSound(1, 2, 1);
            Shell.markActive();
            soundId = -3;
        }
        saveData[0] = (byte)mode;
    }

    public byte flags[] = new byte[34];
    public int keyLeft;
    public int keyRight;
    public int keyUp;
    public int keyDown;
    public int keyFire;
    public int deathTimer;
    public int keyNum1;
    public int keyBack;
    public int keyBack2;
    public int fuel;
    public int comboCount;
    public int energy;
    public int key2Pressed;
    public int distance;
    public int key0Pressed;
    public boolean canJump = true;
    public int keyHoldFrames;
    public static int currentScreen;
    public int nextScreen = 34;
    /**
     * 1 makes the current screen run its first stage. Loaders count it up and set it to 0 when
     * done.
     */
    public int initPending = 1;
    public int cursorTimer;
    public int mode = 1;
    /**
     * Layout: [0] mode, [10..30] one byte per level, [31..219] 21 rows of three 3-byte values.
     */
    public byte saveData[] = new byte[220];
    private DeviceImage bgImage;
    private DeviceImage fontLarge;
    private DeviceImage fontDefault = new DeviceImage(196618);
    private DeviceImage fontMenu;
    private DeviceImage barImage;
    private DeviceImage fontTitle;
    public int loopIndex;
    private DeviceImage hudSprite;
    private DeviceImage levelTiles[] = new DeviceImage[6];
    private DeviceImage ringSprite;
    private int baseY;
    private int canvasHeight;
    public int frame;
    public int buttonStates[] = {0, 0, 0, 0, 0, 0};
    public int menuChoice;
    public byte savedChoice;
    public int lastKey;
    public short levelWidths[] = new short[21];
    public short levelOffsets[] = new short[21];
    public byte levelData[];
    private DeviceImage fontExtra;
    public boolean flagPending;
    public int cursorX;
    public int cursorY;
    public int fadeLevel;
    public Graphics graphics2;
    public boolean ignoreLeft;
    public boolean ignoreRight;
    public boolean flagK;
    public boolean canTrigger;
    public int shakeTimer;
    public int gridWidth;
    public int gridHeight;
    public int cellSize;
    public int boxWidth;
    public int boxHeight;
    public int boxX;
    public int alt;
    public int playerState;
    public int coinCount;
    public int alpha;
    public int barLength;
    public int soundId;
    private DeviceImage cachedImage;
    public int demoMode = 2;
    /**
     * getAppProperty returns null for an absent attribute, and the menu code calls equals on these
     * strings directly.
     */
    public String upSell = ((MIDlet) Shell.instance).getAppProperty("ms-upSell");
    public String upSellUrl = ((MIDlet) Shell.instance).getAppProperty("ms-upSellUrl");
    public String demoMode2 = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");
    public static String buyUrl;
    public static String audioFlag;
    public int upsellOption;
    public int demoOption;
    public int frameIndices[];
    public int levelGroup = 1;
    public int baseOffX;
    public int blocked;
    public String textLines[] = new String[100];
    public int lineTotal;
    public int charLimit;
    public int lastLine;
    public int pressTimer;
    public boolean penaltyPending;
    public int demoLevel;
    public int textPos;
    public int lastChar;
    public char charBuffer[];
    public int startY;
    public int textLength;
    public int coinsHeld;
    public int coinsBonus;
    public int hintTimer;
    public int backScreen;
    public String wordBuffer = "";
    public int wrapParts;
    public int columnIndex;
    public int menuScrollB;
    public int spare;
    public static String messages[];
    public static long frameTimers[];
    public static boolean dirty;
    public static MidiPlayer resourceCache;
    public static boolean paused;
    public static int selectedIndex;
    public static int language;
    public static boolean initialised = true;
}
