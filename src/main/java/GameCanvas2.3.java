import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends GameCanvas {
	public static boolean paused;
	public static int lastMenuItem;
	public static boolean dirty;
	public static int selectedIndex;
	public static int language;
	
	public byte flags[] = new byte[34];
  public int    keyLeft  = 0;
  public int    keyRight = 0;
  public int    keyUp    = 0;
  public int    keyDown  = 0;
  public int    keyFire  = 0;
  public int    keyNum1  = 0;
  public int distance = 0;
  public static int currentScreen;
  public int nextScreen = 34;
  public int initPending = 1;
  public int cursorTimer;
  public int mode = 1;
  public int fadeTimer = 0;
  public byte saveData[] = new byte[220];
  private Random random;
  public int blink = 0;
  private DeviceImage bgImage = null;
  private DeviceImage fontDefault = new DeviceImage(196618);
  private DeviceImage fontMenu = null;
  private DeviceImage barImage = null;
  private DeviceImage fontTitle = null;
  public int loopIndex;
  public int dataPos;
  private DeviceImage hudSprite;
  private DeviceImage activeSprite1;
  private DeviceImage activeSprite2;
  private DeviceImage activeSprite3;
  private DeviceImage activeSprite4;
  private DeviceImage activeSprite5;
  private DeviceImage activeSprite6;
  private DeviceImage activeTile;
  private DeviceImage ringSprite;
  private int baseY;
  private int canvasHeight;
  public int frame;
  private DeviceImage arrowImage;
  private DeviceImage tempImage;
  public int levelId;
  public int cursorY;
  public int frameCounter;
  public int buttonStates[] = {0, 0, 0, 0, 0, 0};
  public int keyPressed;
  public int lastCommand;
  public int minutes;
  public int seconds;
  public int lastKey;
  public DataInputStream dataStream;
  private DeviceImage brandLayer = new DeviceImage();
  private boolean hasSaveGame = false;
  private DeviceImage fontExtra;
  public int leftChoice;
  public int menuY;
  public int hoverIndex;
  public int lineSpacing;
  public int cursorX;
  public int listCount;
  public int fadeLevel = 0;
  public Graphics graphics2;
  public int frameSkip = 0;
  public int levelRow = 0;
  public int soundId = 0;
  private DeviceImage cachedImage;
  public int demoMode = 2;
  public String langCode = "1";
  public String upSell = ((MIDlet)Shell.instance).getAppProperty("ms-upSell");
  public String demoMode2 = ((MIDlet)Shell.instance).getAppProperty("ms-demoMode");
  public static String audioFlag;
  public int hasMusic = 1;
  public int upsellOption = 0;
  public int demoOption = 0;
  public int frameIndices[];
  public int levelGroup = 1;
  public byte iconTypes[] = {
    0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2,
    1, 2, 2, 2, 2, 3, 3, 3, 1, 4
  };
  public int baseOffX = 0;
  public int drawOffX = 0;
  public int blocked = 0;
  public String textLines[] = new String[100];
  public int lineTotal;
  public int charsDrawn;
  public int charLimit;
  public int lastLine;
  public int listHeight;
  public int panelY;
  public int panelHeight;
  public int demoLevel = 0;
  public int coinsHeld;
  public int coinsBonus;
  public int hintTimer;
  public int columnIndex;
  public int menuScrollB;
  public int savedLanguage;
  public int allClear = 0;
  public int focusedKey = -1;
  public static String messages[];
  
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
    // The panel grows by 24 pixels per row. The upsell and demo rows each add one, and a nonzero
    // buttonStates[0] adds an extra last row. With only upsell enabled this gives 36 + 24 * 7 =
    // 204.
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
			// The upsell row sits after the demo rows. Every later row's selection index is
			// shifted by upsellOption and demoOption so that it still matches flags[2].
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

  private void drawTextPanel()
  {
		showLoading(0);
    frame++;
    panelY = 140;
  	panelY += 48;
  	cursorY = panelY + 11;
  	int i1 = levelGroup * 5;
  	graphics2.setClip(0, 0, baseY, canvasHeight);
  	drawIcon(activeSprite4, frameIndices[i1]);
  	drawIcon(activeSprite5, frameIndices[i1 + 1]);
  	drawIcon(activeSprite6, frameIndices[i1 + 2]);
  	panelHeight = canvasHeight - panelY;
  	graphics2.setColor(16, 52, 123);
  	graphics2.fillRect(0, panelY, baseY, panelHeight);
  	panelHeight -= 24;
  	// The number of text lines that fit in the panel, 20 pixels each. With canvasHeight 320 the
  	// panel is 132 high, 108 after the bottom strip, which gives (108 - 22) / 20 = 4 lines.
  	coinsBonus = (panelHeight - 22) / 20;
  	graphics2.setColor(255, 155, 0);
  	graphics2.fillRect(1, panelY + 1, baseY - 2, panelHeight - 2);
  	drawBorderBox(1, panelY + 1, baseY - 2, panelHeight - 2, 0xff, 0xff, 0x96, 0xd1, 0x7d, 0);
  	drawBorderBox(7, panelY + 1 + 6, baseY - 2 - 12, panelHeight - 2 - 12, 0xd1, 0x7d, 0, 0xff, 0xff, 0x96);
    // Scroll arrows blink, shown for 4 frames and hidden for 4. The up arrow appears only when
    // scrolled past the first line, and the down arrow only while lines remain below the view.
    if((frame & 4) == 0)
    {
      if(coinsHeld > 0)
      {
        drawClipped(arrowImage, baseY - 10 >> 1, panelY + 1, 9, 5, 0, 0);
      }
      if(coinsHeld + coinsBonus <= lineTotal)
      {
        drawClipped(arrowImage, baseY - 10 >> 1, panelY + panelHeight - 6, 9, 5, 0, 4);
      }
    }
    charsDrawn = 0;
    lastLine = 0;
    for(loopIndex = 0; loopIndex < coinsBonus; loopIndex++)
    {
      drawSmallText(9, cursorY, textLines[loopIndex + coinsHeld], 0);
      cursorY += 20;
    }

    // charLimit rises by one on each call and stops at 9999, the value other screens set directly.
    if(charLimit < 9999)
    {
      charLimit++;
    }
  }

  /**
   * Index 0 means no icon. Otherwise iconTypes picks the placement, so i must be below
   * iconTypes.length (28). The anchors are the standard MIDP ones: 20 is top-left, 36 is
   * bottom-left, 40 is bottom-right and 3 is centred.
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
      ld.draw(graphics2, baseY - 4, panelY, 40);
    }
    if(byte0 == 3)
    {
      ld.draw(graphics2, baseY / 2, panelY / 2, 3);
    }
    if(byte0 == 4)
    {
      int i1 = canvasHeight - panelHeight;
      ld.draw(graphics2, 0, i1, 36);
    }
  }

  private void drawHeader()
  {
  	showLoading(0);
  	int i = levelGroup * 5;
  	  if(levelGroup == 0 && language == 1)
		{
			i = 5;
		} 
    // This combination uses a dedicated image with placement entry 27. The image reference is
    // dropped right after drawing, so it is reloaded on every call.
    if(levelGroup == 0 && language == 1) {  
	
		tempImage = new DeviceImage("/cs27.png");	
		drawIcon(tempImage, 27);
		tempImage = null;
		return;
    } else {
		    
			drawIcon(activeSprite4, frameIndices[i]);
    }
  }

  private void buildSoundMenu()
  {
  	int i1 = 0;
    showLoading(1);
    cursorY = 30;
    // i1 counts the rows shown before the sound toggle: one for demoMode 1 or 2, two for demoMode
    // 3. Every later row index is offset by it.
    if(demoMode == 1 || demoMode == 2)
    {
      i1 = 1;
    }
    if(demoMode == 3)
    {
      i1 = 2;
    }
    if(langCode.equals("1"))
    {
      hasMusic = 1;
    }
    // Example: demoMode 2 with music gives 6 + 24 * (2 + 1 + 1 + 1) = 126 pixels.
    drawPanel(6 + 24*(2 + i1 + 1 + hasMusic));
    drawCenteredLine(messages[4]);
    advanceLine();
    if(demoMode != 0)
    {
      if(demoMode == 1)
      {
        if(mode == 0)
        {
          drawLabel(flags[15] == 0, messages[59]);
        } else
        if(mode == 1)
        {
          drawLabel(flags[15] == 0, messages[58]);
        }
      } else
      if(demoMode == 2)
      {
        if(mode == 0)
        {
          drawLabel(flags[15] == 0, messages[57]);
        } else
        if(mode == 2)
        {
          drawLabel(flags[15] == 0, messages[56]);
        }
      } else
      if(mode == 0)
      {
        drawLabel(flags[15] == 0, messages[59]);
        drawLabel(flags[15] == 1, messages[57]);
      } else
      if(mode == 1)
      {
        drawLabel(flags[15] == 0, messages[58]);
        drawLabel(flags[15] == 1, messages[57]);
      } else
      {
        drawLabel(flags[15] == 0, messages[59]);
        drawLabel(flags[15] == 1, messages[56]);
      }
    }
    if(fadeTimer == 0)
    {
      drawLabel(flags[15] == i1, messages[17]);
    } else
    {
      drawLabel(flags[15] == i1, messages[16]);
    }
    if(hasMusic == 1)
    {
      drawLabel(flags[15] == i1 + 1, messages[18]);
    }
    drawLabel(flags[15] == i1 + 1 + hasMusic, messages[51]);
  }

  private void buildLevelMenu()
  {
  	int i1 = 0;
    showLoading(1);
    cursorY = 30;
    drawPanel(198);
    drawCenteredLine(messages[55]);
    advanceLine();
    if((frame & 4) == 0)
    {
      frameCounter += drawOffX;
      if(menuScrollB > 0)
      {
        drawClipped(arrowImage, drawOffX + (baseY - 10 >> 1), blocked + cursorY - 6, 9, 5, 0, 0);
      }
      // Down and right arrows appear only when the neighbouring entry is nonzero. The next row in
      // the same column is 3 bytes ahead, and the next column is 1 byte ahead.
      if(menuScrollB < 6 && saveData[10 + menuScrollB * 3 + columnIndex + 3] != 0)
      {
        drawClipped(arrowImage, drawOffX + (baseY - 10 >> 1), blocked + cursorY + 198 - 42, 9, 5, 0, 4);
      }
      if(columnIndex > 0)
      {
        drawClipped(arrowImage, drawOffX + 25, blocked + cursorY + 60, 5, 9, 0, 0);
      }
      if(columnIndex < 2 && saveData[10 + menuScrollB * 3 + columnIndex + 1] != 0)
      {
        drawClipped(arrowImage, drawOffX + baseY - 30, blocked + cursorY + 60, 5, 9, 4, 0);
      }
    }
    advanceLine();
    drawCenteredLine(messages[62 + menuScrollB]);
    drawCenteredLine(messages[35]);
    drawCenteredLine(new StringBuffer().append(messages[45]).append(" ").append(columnIndex + 1).toString());
    advanceLine();
    for(int j = 0; j < 3; j++)
    {
      int k;
      // The focused entry blinks
      if(focusedKey != (k = menuScrollB * 9 + columnIndex * 3 + j) || (frame & 4) == 0)
      {
        int l = getBlockValue(columnIndex + menuScrollB * 3, j);
        // Stored values may be negative, and only the magnitude is displayed.
        if(l < 0)
        {
          l = -l;
        }
        
        drawText(0, cursorY, new StringBuffer().append("").append(j + 1).append(" ").append(l).toString(), 1);
      }
      cursorY += 24;
    }

  }

  private void buildLanguageMenu()
  {
		if(langCode.equals("lang.dat"))
		{
			return;
		}
    	int i1 = 0;
    	// After a language has been chosen, the title comes from the loaded strings. On first run
    	// the fixed title is used because no strings are loaded yet.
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
	    drawLabel(flags[3] == 0, "PORTUGUEhS");
	    drawLabel(flags[3] == 1, "ESPANfOL");
  }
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
  private void updateInput()
  {
    // Runs once per entry to this screen. It records the language in effect at entry so the screen
    // can tell a first-time choice from a later change.
    if(initPending == 1)
    {
      cursorTimer = 10;
      initPending = 0;
      flags[3] = 0;
      savedLanguage = language;
      baseOffX = baseY;
      setCursor(1, 0);
    }
    int i1 = 0;
    if(savedLanguage > 0)
    {
      i1 = 1;
    }
    int j = 0;
    handleOptionMenu(3, 2);
    if(i1 == 1 && keyPressed != -1)
    {
      soundId = 1;
    }
    
    if(keyPressed == 2)
    {
      nextScreen = 15;
    }
    // keyPressed 0 or 1 is the chosen row, so language becomes 1 or 2. It is stored in saveData[3]
    // and written before the strings are reloaded for it.
    if(keyPressed >= j && keyPressed <= j + 1)
    {
      language = flags[3] + 1;
      saveData[3] = (byte)language;
      writeSaveData();
      loadStrings(language);
      nextScreen = 15;
      // When fadeLevel is 0, the chosen language leads to screen 17. In demoMode 0 the next screen
      // instead depends on whether a saved game exists: 10 if it does, 29 if not.
      if(fadeLevel == 0)
      {
	      nextScreen = 17;
        if(demoMode == 0)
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

  public final void loadStrings(int i)
  {
    try
    {
      // Only the entry count is read here, so every entry starts out null apart from the three
      // filled in below. If reading fails, messages keeps its previous array.
      InputStream inputstream = getClass().getResourceAsStream("pt.dat");
      dataStream = new DataInputStream(inputstream);
			int size = dataStream.readInt();
			messages = new String[size];
			dataStream.close();
    }
    catch(Exception exception) { }
    // Language 1 gets one set of texts, and any other value gets the second set.
    if(i == 1)
    {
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

  private void buildHelpMenu()
  {
  	showLoading(1);
    cursorY = 30;
    drawPanel(186);
    drawCenteredLine(new StringBuffer().append(messages[51]).append(messages[29]).toString());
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

  private void buildConfirmMenu()
  {
  	showLoading(0);
    cursorY = 30;
    drawPanel(78);
    drawCenteredLine(messages[15]);
    advanceLine();
    drawLabel(flags[17] == 0, messages[25]);
    drawLabel(flags[17] == 1, messages[24]);
  }

  private void buildAboutScreen()
  {
    showLoading(0);
    drawCenteredLine(messages[26]);
    advanceLine();
    advanceLine();
    advanceLine();
    cursorY = canvasHeight / 2 - 24;
    drawCenteredLine(messages[28]);
  }

  private void buildSaveMenu()
  {
    showLoading(1);
    cursorY = 30;
    advanceLine();
    advanceLine();
    drawPanel(138);
    drawCenteredLine(new StringBuffer().append(messages[22]).append(messages[29]).toString());
    advanceLine();
    drawCenteredLine(messages[30]);
    advanceLine();
    advanceLine();
    drawLabel(flags[8] == 0, messages[25]);
    drawLabel(flags[8] == 1, messages[24]);
  }

  private void buildDemoMenu()
  {
    showLoading(1);
    cursorY = 30;
    advanceLine();
    advanceLine();
    drawPanel(138);
    if (demoMode2.equals("1") || demoMode2.equals("2")){
    	drawCenteredLine(new StringBuffer().append(messages[189]).append(messages[29]).toString());
    } else {
    	drawCenteredLine(new StringBuffer().append(messages[1]).append(messages[29]).toString());
    }
    advanceLine();
    drawCenteredLine(messages[30]);
    advanceLine();
    advanceLine();
    drawLabel(flags[26] == 0, messages[25]);
    drawLabel(flags[26] == 1, messages[24]);
  }

  private void buildVolumeMenu()
  {
    int i = 0;
    showLoading(1);
    cursorY = 30;
    if(demoMode == 1 || demoMode == 2)
    {
      i = 1;
    }
    if(demoMode == 3)
    {
      i = 2;
    }
    // One row for the first entry, one each for the sound toggle and the two trailing items, plus
    // the i mode rows. The extra 12 pixels is padding.
    drawPanel(12 + 24 * (5 + i));
    drawCenteredLine(messages[26]);
    advanceLine();
    drawLabel(flags[13] == 0, messages[27]);
    System.out.println("SoundAvailable: " + demoMode);
    if(demoMode != 0)
    {
      if(demoMode == 1)
      {
        if(mode == 0)
        {
          drawLabel(flags[13] == 1, messages[59]);
        } else
        if(mode == 1)
        {
          drawLabel(flags[13] == 1, messages[58]);
        }
      } else
      if(demoMode == 2)
      {
        if(mode == 0)
        {
          drawLabel(flags[13] == 1, messages[57]);
        } else
        if(mode == 2)
        {
          drawLabel(flags[13] == 1, messages[56]);
        }
      } else
      if(mode == 0)
      {
        drawLabel(flags[13] == 1, messages[59]);
        drawLabel(flags[13] == 2, messages[57]);
      } else
      if(mode == 1)
      {
        drawLabel(flags[13] == 1, messages[58]);
        drawLabel(flags[13] == 2, messages[57]);
      } else
      {
        drawLabel(flags[13] == 1, messages[59]);
        drawLabel(flags[13] == 2, messages[56]);
      }
    }
    if(fadeTimer == 0)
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

  private void drawListMenu()
  {
    listHeight = 0;
    // Screen 33 has no panel or title and uses almost the full height. Other screens leave 40
    // pixels for the frame.
    if (currentScreen == 33){
      showLoading(0);
      listHeight = canvasHeight - 10;
      
    } else {    
		  showLoading(1);
		  listHeight = canvasHeight - 40;
    }
    cursorY = 20;
    listHeight -= 23;
    // The list area is capped at 205 pixels, which gives at most (205 - 35) / 20 + 1 = 9 visible
    // lines.
    if(listHeight > 205)
    {
      listHeight = 205;
    }
    if (currentScreen != 33){
	    drawPanel(0 + listHeight);
	    drawCenteredLine(messages[hintTimer]);
	}
    advanceLine();
    coinsBonus = (listHeight - 35) / 20 + 1;
    
    if(blocked == 0 && blocked == 0 && (frame & 4) == 0)
    {
      if(coinsHeld > 0)
      {
        drawClipped(arrowImage, baseY - 10 >> 1, cursorY - 6, 9, 5, 0, 0);
      }
      if(coinsHeld + coinsBonus <= lineTotal)
      {
        drawClipped(arrowImage, baseY - 10 >> 1, cursorY + listHeight - 11, 9, 5, 0, 4);
      }
    }
    cursorY += 6;
    charsDrawn = 0;
    // Setting charLimit to 9999 shows every line in full.
    charLimit = 9999;
    for(loopIndex = 0; loopIndex < coinsBonus; loopIndex++)
    {
      drawSmallText(30, cursorY, textLines[loopIndex + coinsHeld], 0);
      cursorY += 20;
    }
  }

  private void buildScoreMenu()
  {
	showLoading(1);
    cursorY = 30;
    advanceLine();
    advanceLine();
    drawPanel(120);
    drawCenteredLine(new StringBuffer().append(messages[204]).append(messages[29]).toString());
    advanceLine();
    advanceLine();
    drawLabel(flags[28] == 0, messages[25]);
    advanceLine();
    drawLabel(flags[28] == 1, messages[24]);
  }

  private void drawLogo()
  {
    fillScreen(255, 255, 255);
    // Any failure while drawing the logo is ignored, leaving a plain white screen.
    try
    {
      brandLayer.draw(graphics2, baseY >> 1, canvasHeight >> 1, 3);
    }
    catch(Exception exception) { }
  }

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
        fontExtra.draw(graphics2, baseY >> 1, 10, 17);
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
        // An entry equal to "60" is redrawn from the number rather than the stored string.
        if(!as[l].equals("60"))
        {
          drawCenteredLine(as[l]);
          continue;
        }
        drawCenteredLine(new StringBuffer().append("").append(60).toString());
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
      drawCenteredLine(new StringBuffer().append("").append(60).toString());
      // The "60" line is always drawn above, so matching entries are skipped here to avoid showing
      // it twice.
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

  private void drawStartScreen()
  {
    if(audioFlag.equals("1"))
    {
    	fillScreen(247, 0, 0);
      cursorY = 30;
      if(fontExtra != null)
      {
        fontExtra.draw(graphics2, baseY >> 1, 10, 17);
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
		  drawListMenu();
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
      s1 = new StringBuffer().append(s1).append(s4 = String.valueOf(s.charAt(j))).toString();
      if(s4.equals(" ") || s4.equals("\n"))
      {
        // The trimmed copy drops the trailing space, so a wrapped line never ends in a blank.
        s2 = s1.trim();
        i = j;
      }
      // Width is estimated at 14 pixels per character. On overflow the line up to the last space
      // or newline is drawn and j rewinds to that break, so the loop's j++ resumes just after it.
      // With baseY 240 the limit is 230, so a line breaks once it reaches 17 characters (238).
      if(s1.length() * 14 > baseY - 10)
      {
        j = i;
        drawCenteredLine(s2);
        s1 = "";
        s2 = "";
      }
    }

    // Whatever remains after the last break is drawn as the final line, even if it is empty.
    String s3 = s1;
    drawCenteredLine(s3);
  }

  /**
   * The first colour draws the top and left edges, and the second the bottom and right. The edges
   * sit one pixel outside the rectangle and the corners are left open. Passing light then dark
   * gives a raised look, and the reverse gives an inset one.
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

  private void drawLevelGrid()
  {
    // The first call frees every other screen image before the level sheet is loaded, then asks
    // for garbage collection. This keeps both sets of images from being held in memory at once.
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
    blocked = 0;
    drawOffX = 0;
    showLoading(0);
    int i = 0;
    int j = 0;
    int k = 0;
    int l = 0;
    int i1 = 0;
    int j1 = 0;
    int full = 0;
    // A seventh row appears when everything is cleared or saveData[5] is 1. The whole grid then
    // starts 17 pixels higher (half a 34-pixel row) to make room for it.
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
      // Even rows take the strip 34 pixels lower in the sheet, so rows alternate in shade.
      if((row & 1) == 0)
      {
        offset = 34;
      }
      drawClipped(fontTitle, 0, cursorY, 240, 34, 0, offset);
      // The selected column on the focused row blinks: it is shown while bit 1 of frame is clear.
      if(row == levelRow && (frame & 2) == 0)
      {
        if(frameSkip == 0)
        {
          drawClipped(fontTitle, 32, cursorY, 54, 34, 0, 136 + offset);
        }
        if(frameSkip == 1)
        {
          drawClipped(fontTitle, 71, cursorY, 76, 34, 54, 136 + offset);
        }
        if(frameSkip == 2)
        {
          drawClipped(fontTitle, 132, cursorY, 54, 34, 130, 136 + offset);
        }
      }
      // Each row owns three save bytes from saveData[10 + row * 3]. A zero first byte marks the
      // row as locked, and it is drawn in the greyed style.
      if(saveData[10 + row * 3] == 0)
      {
        graphics2.setClip(0, 0, baseY, canvasHeight);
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
        // Bit 0, 1 or 2 is set when slot 0, 1 or 2 holds 2. A value of 7 means all three slots are
        // at 2, and a single combined badge replaces the three separate marks.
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
          // The sparkle overlay appears on roughly one frame in 256, since only the low byte of
          // the random value is tested.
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
        drawSmallText(109, cursorY + 8, new StringBuffer().append(messages[62 + row]).append(" ").append(messages[35]).toString(), 4);
      }
      cursorY += 34;
    }

  }

  }
