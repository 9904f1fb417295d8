import java.util.Random;
import java.util.Timer;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2
  extends GameCanvas
{
  public static boolean paused = false;
  public static boolean dirty;
  public static int globalValue;
  public byte[] flags = new byte[34];
  public int keyLeft = 0;
  public int keyRight = 0;
  public int keyUp = 0;
  public int keyDown = 0;
  public int keyFire = 0;
  public int keyGameA = 0;
  public int keyGameB = 0;
  public int keyGameC = 0;
  public int keyGameD = 0;
  public int comboCount = 0;
  public int energy = 0;
  public int key2Pressed = 0;
  public int distance = 0;
  public boolean canJump = true;
  public int extraState = 0;
  public static int currentScreen;
  public boolean timerStarted = false;
  private Timer timer;
  private TickTask animation;
  public int nextScreen = 34;
  public int initPending = 1;
  public int cursorTimer;
  public byte[] saveData = new byte[220];
  private Random random;
  public int blink = 0;
  public int loopIndex;
  private int drawY;
  public byte[] entityX = new byte[354];
  public int[] entityY = new int[354];
  public byte[] entityType = new byte[355];
  public byte[] entityParam = new byte[354];
  public int[] entityVelX = new int[354];
  public int[] entityState = new int[354];
  public int[] buttonStates = { 0, 0, 0, 0, 0, 0 };
  public int keyPressed;
  public int lapTime;
  public int minutes;
  public int seconds;
  public int flashTimer;
  public int freezeTimer = 0;
  public int cursorX2 = 0;
  public boolean optionOnePending = false;
  public boolean optionTwoPending = false;
  public boolean optionOneActive = false;
  public boolean optionTwoActive = false;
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
  public int aboutTicks;
  public int coinCount;
  public int bonus;
  public int points;
  public int alpha;
  public int barLength;
  public int levelIndex = 0;
  public int frameSkip = 0;
  public int levelRow = 0;
  public int levelClock;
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
  // 16 steps per turn, scaled by 256; index + 4 gives the cosine
  public int[] sinTable = { 0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 0, 98, 181, 237 };
  public int soundId = 0;
  public int endState;
  public int endCountdown;
  public int[] attackTypes = { 1, 12, 8, 19, 71, 79, 79 };
  public String demoMode2 = ((MIDlet) Shell.instance).getAppProperty("ms-demoMode");
  public int lineTotal;
  public int deadTimer;
  public int bubbleAlpha;
  public int coinsHeld;
  public int coinsBonus;
  public int allClear = 0;
  public int hasBonus;
  public int focusedKey = -1;
  public int lapTimer;
  public int timeBonus;
  public int entityTypeCur;
  public int attackPhase;
  public int stepX;
  public int stepY;
  public int attackProgress;
  public int spriteCount;
  
  /**
   * Runs once per tick for the loading screen. The first call arms a one-shot TickTask. If bonus
   * was left on entry, play resumes at screen 9 when the task fires; otherwise a two-option menu
   * is shown.
   */
  private void updateLoadingPhase()
  {
    if (initPending == 1)
    {
      // Cleared before scheduling, so only a flag set after this call counts as the timer firing.
      cursorTimer = 10;
      initPending = 0;
      setCursor(0, 0);
      flags[6] = 0;
      // Only this copy is tested below. Changes to bonus during the wait do not reopen or close
      // the menu.
      deadTimer = bonus;
      animation = null;
      timer = null;
      animation = new TickTask(this);
      timer = new Timer();
      timerStarted = false;
      // Fires once, 2000 ms later; the task is never rescheduled here.
      timer.schedule(animation, 2000L);
    }
    if (deadTimer <= 0)
    {
      setCursor(1, 0);
      handleOptionMenu(6, 2);
      if (keyPressed == 0)
      {
        timer.cancel();
        setLevelComplete();
        nextScreen = 9;
      }
      // Both demo-mode values skip screen 2 and go to screen 32.
      if (keyPressed == 1) {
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
    if (timerStarted)
    {
      if (deadTimer > 0)
      {
        // Spends one bonus and resumes play at screen 9.
        bonus -= 1;
        nextScreen = 9;
      }
      timerStarted = false;
    }
  }
  
  /**
   * Runs once per tick for the score screen. The first call updates unlock flags, the three best
   * scores and the save. Later calls only handle the menu.
   */
  private void updateScoreScreen()
  {
    if (initPending == 1)
    {
      boolean changed = false;
      cursorTimer = 10;
      initPending = 0;
      setCursor(1, 0);
      flags[14] = 0;
      
      // saveData[10 + level] holds a per-level state, 1 = unlocked and 2 = 50+ coins collected.
      // This unlocks the next level, except after level 17 and for levels 20 and up.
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
      // saveData[28] is set only once all 18 levels (slots 10..27) have state 2.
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
      lapTimer = 0;
      // Time bonus drops 100 per second of play and is floored at zero. For example, 2:15 is 135
      // s, so 18000 - 13500 = 4500. Anything from 180 s up gives 0.
      timeBonus = 18000;
      timeBonus -= 100 * (minutes * 60 + seconds);
      if (timeBonus < 0) {
        timeBonus = 0;
      }
      int score = points + coinCount * 100 + timeBonus;
      
      // Each level keeps three scores in slots 0..2, best first. Stored values are compared by
      // magnitude, so a negative entry counts as its absolute value.
      int level = getBlockValue(levelIndex, 0);
      if (level < 0) {
        level = 0 - level;
      }
      hasBonus = 1;
      // A new score shifts the lower slots down one place before taking its own slot, so the order
      // stays descending.
      if (score > level)
      {
        setColour(levelIndex, 2, getBlockValue(levelIndex, 1));
        setColour(levelIndex, 1, getBlockValue(levelIndex, 0));
        setColour(levelIndex, 0, score);
        changed = true;
        
        // With gridWidth = level / 3 and gridHeight = level % 3, this is level * 3 + slot. For
        // level 4 that is 9 + 3 = 12 for slot 0.
        focusedKey = (gridWidth * 9 + gridHeight * 3 + 0);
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
          
          focusedKey = (gridWidth * 9 + gridHeight * 3 + 1);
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
            
            focusedKey = (gridWidth * 9 + gridHeight * 3 + 2);
          }
          else
          {
            // hasBonus ends as 1 only when the score entered one of the three slots.
            hasBonus = 0;
          }
        }
      }
      // The save is rewritten only when a flag or score actually changed.
      if (changed) {
        writeSaveData();
      }
    }
    handleOptionMenu(14, 2);
    if (keyPressed == 0) {
      nextScreen = 24;
    }
    if (keyPressed == 1)
    {
      if ((demoMode2.equals("1")) || (demoMode2.equals("2")))
      {
        frameSkip++;
        levelClock = 0;cursorX2 = 0;keyFire = 0;cursorTimer = 5;
        
        // Demo mode steps straight to the next level. The level splits into a group (gridWidth)
        // and a position within it (gridHeight); level 7 gives group 2, position 1.
        levelIndex = (frameSkip + levelRow * 3);
        gridWidth = (levelIndex / 3);
        gridHeight = (levelIndex - gridWidth * 3);
        cellSize = gridWidth;
        // Caps the music offset, so the sound chosen in updateGameplay stays within 107..112.
        if (cellSize > 5) {
          cellSize = 5;
        }
        nextScreen = 9;
      }
      else {
        nextScreen = 5;
      }
    }
    Shell.refresh();
  }
  
  /**
   * Only the first ending counts. A defeat after a victory, or the reverse, is ignored.
   */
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
    // Set even if a defeat is already running. In updateGameplay this switches the sound to 101.
    dirty = true;
    if (endState == 0)
    {
      endState = 1;
      endCountdown = 30;
      soundId = 101;
    }
    Shell.refresh();
  }
  
  // Point at the given radius on a circle; angle runs 0..255, result goes to armDx/armDy
  public final void setPolarOffset(int angle, int radius)
  {
    // The angle is taken mod 256. j is the 16-step sector, index1 the position inside it (0..15),
    // and index2 the next sector, wrapping 15 to 0. The +4 lookups reach at most index 19, which
    // is why the table has 20 entries.
    int j = (angle & 0xFF) >> 4;int index2 = j + 1 & 0xF;int index1 = (angle & 0xFF) - 16 * j;
    
    int x1 = radius * sinTable[j] >> 8;
    int y1 = radius * sinTable[(j + 4)] >> 8;
    
    int x2 = radius * sinTable[index2] >> 8;
    int y2 = radius * sinTable[(index2 + 4)] >> 8;
    // Linear interpolation between neighbouring table entries. Angle 72 with radius 30 gives j=4
    // and index1=8. x1=30 and x2=27, so the result is 30 + (-24 >> 4) = 28.
    int result3 = x1 + ((x2 - x1) * index1 >> 4);
    int result4 = y1 + ((y2 - y1) * index1 >> 4);
    armDx = result3;
    // The sign is flipped so that positive table values point up the screen.
    armDy = (-result4);
  }
  
  public final void resetPlayerState()
  {
    idleCount = 0;
    jumpTimer = 0;
    letterCount = -9;
    deadFlag = 0;
    playerState = 3;
  }
  
  /**
   * Runs once per tick of play: music choice, entity updates, the options overlay or player
   * movement, the clock, and the ending countdown.
   */
  private void updateGameplay()
  {
    if (initPending == 1)
    {
      initPending = 0;
      setCursor(0, 4);
      cursorTimer = 5;
      if ((currentScreen != 7) && ((bonusTimer == -1) || (paused)))
      {
        if (!dirty)
        {
          if (playerState != 5)
          {
            soundId = (107 + cellSize);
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
          soundId = (107 + cellSize);
        }
        else
        {
          soundId = 104;
        }
      }
      else
        soundId = 101;
    }
    if (flashTimer > 0) {
      flashTimer -= 1;
    }
    for (loopIndex = 0; loopIndex < spriteCount; loopIndex += 1)
    {
      entityTypeCur = entityType[loopIndex];
      
      // A type of -1 marks a free slot. Setting it is how every case below removes an entity.
      if (entityTypeCur > -1)
      {
        drawY = (entityY[loopIndex] - cameraTop);
        switch (entityTypeCur)
        {
        case 0: 
          if (((drawY > 128) && (drawY < -16)) || (freezeTimer != 0)) {
            break;
          }
          if (entityState[loopIndex] > 0) {
            entityState[loopIndex] -= 2;
          }
          // Entities that fall 128 or more below the camera top are dropped.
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
          // Type 1 becomes type 16 for 50 ticks, then turns back (see case 16). Types 13 and 17
          // pair up the same way.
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
          // Counts only while positive and removes itself at 12.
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
          // Stops at 0 and stays idle until something makes the state positive again.
          if (entityState[loopIndex] == 36) {
            entityState[loopIndex] = 0;
          }
          break;
        case 7: 
          // A positive state is a countdown. When it reaches 0 the entity turns into a type 19
          // effect lasting 8 ticks and awards 2000 points.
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
          // entityVelX swings between 0 and 48 by one per tick, and entityParam holds the
          // direction. The same swing is used by types 9, 11, 12 and 13.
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
          if (gridHeight < 2)
          {
            if (endState == 1)
            {
              alpha += 32;
              // barLength is set only when alpha lands exactly on 256, so alpha must move in steps
              // of 32 from a multiple of 32.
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
          // Boss phase 2 ends the countdown at once.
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
          // entityState is the vertical speed. It grows by one each tick, so the piece falls along
          // an arc.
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
          if (freezeTimer == 0)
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
            // gridWidth must be 0..6.
            case 0: 
              soundId = 113;
              attackIndex = attackTypes[gridWidth];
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
              // Each attackTable record has five entries: x step, y step, duration, next record,
              // arm phase.
              attackPhase = (attackIndex * 5);
              stepX = attackTable[(attackPhase + 0)];
              stepY = attackTable[(attackPhase + 1)];
              attackTimer -= 1;
              // Progress runs 0..19 over the duration. Steps are halved near both ends and
              // multiplied by 1.5 for progress 7..12, which eases the motion in and out.
              attackProgress = attackTimer * 20 / attackTable[(attackPhase + 2)];
              if ((attackProgress < 3) || (attackProgress > 16))
              {
                stepX >>= 1;stepY >>= 1;
              }
              if ((attackProgress > 6) && (attackProgress < 13))
              {
                stepX += (stepX >> 1);stepY += (stepY >> 1);
              }
              projX += stepX;projY += stepY;
              // projX/projY are in half pixels. The byte cast wraps any x above 127.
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
                  // Both branches give 5 at the ends: timer 0, and timer 50 where the second
                  // branch applies.
                  armDy = (5 + attackTimer * 64 / 40);
                }
                else {
                  armDy = (5 + (50 - attackTimer) * 64 / 10);
                }
              }
              if (attackPhase == 2)
              {
                // angleStep is always pulled toward angle 128, so the arm swings like a pendulum
                // around that point.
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
                // setPolarOffset overwrites armDx/armDy. The first arm must be copied out before
                // the second call.
                armDx2 = armDx;armDy2 = armDy;
                setPolarOffset(angle + 128, 40);
              }
              if (attackPhase == 7)
              {
                angle += 2;
                if (gridWidth == 6) {
                  angle += 1;
                }
                // Negative and doubled angles are allowed because setPolarOffset wraps them to
                // 0..255.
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
            // At zero health there is roughly a 55/256 chance per tick of a spark. Java's % keeps
            // the sign, so the x offset is -24..6.
            if ((bossHealth == 0) && ((random.nextInt() & 0xFF) > 200))
            {
              blink = 1;
              spawnEntity(entityX[loopIndex] + random.nextInt() % 16 - 9, entityY[loopIndex] + random
                .nextInt() % 8, 19, 0);
            }
            // Rolls of 0..255 never beat health of 256 or more. For health 100 the loop spawns 5
            // bubbles (256 down to 128).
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
    // and left/right change coinsHeld.
    if (freezeTimer != 0)
    {
      setCursor(1, 4);
      if (keyFire == 1)
      {
        freezeTimer = 0;keyFire = 0;
        if (optionOnePending)
        {
          optionOnePending = false;
          optionOneActive = false;
        }
        if (optionTwoPending)
        {
          optionTwoPending = false;
          optionTwoActive = false;
        }
        setCursor(0, 4);
      }
      if (keyLeft > 0)
      {
        if (coinsHeld > 0) {
          coinsHeld -= 1;
        }
        cursorTimer = 5;
      }
      if (keyRight > 0)
      {
        if (coinsHeld + coinsBonus <= lineTotal) {
          coinsHeld += 1;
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
          (comboCount == 1)) {
          startVictory();
        }
        if ((playerState != 5) && 
          ((deadFlag == 0) || (letterCount > 0)) && (delayTimer == 0)) {
          if ((keyUp == 1) || (energy == 1))
          {
            // Reversing direction first stops the player dead. Holding the key then doubles the
            // speed minus 4 each step (0, -4, -12), capped at -10.
            if (boxX > 0) {
              boxX = 0;
            } else {
              boxX += (boxX - 4);
              if (boxX < -10) {
                boxX = -10;
              }
            }
            alt = 0;
          }
          if (keyDown == 1 || distance == 1) {
            if (boxX < 0) {
              boxX = 0;
            } else {
              boxX += (boxX + 4);
              if (boxX > 10) {
                boxX = 10;
              }
            }
            alt = 1;
          }
        }
        // Friction takes one unit of horizontal speed per tick.
        if (boxX < 0) {
          boxX += 1;
        }
        if (boxX > 0) {
          boxX -= 1;
        }
        // States 0 → 3 → 4 → 1 pass through one per tick. Each handler sets the next state.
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
        // Position moves by half the speed and is clamped to 0..127.
        boxWidth += (boxX >> 1);
        if (boxWidth < 0) {
          boxWidth = 0;
        }
        if (boxWidth > 127) {
          boxWidth = 127;
        }
        // The camera only rises, keeping the player at least 56 below its top, and never goes
        // above 0.
        if (boxHeight < cameraTop + 56)
        {
          cameraTop = (boxHeight - 56);
        }
        if (cameraTop < 0)
        {
          cameraTop = 0;
        }
        // Dropping 144 below the camera top starts the fall state and a defeat. The player is held
        // just inside that limit.
        if ((boxHeight > cameraTop + 144) && (playerState != 5))
        {
          deadFlag = 0;letterCount = -10;boxX = 0;
          playerState = 5;
          boxHeight = (cameraTop + 144 - 1);
          startDefeat();
        }
      }
      if (buttonStates[1] == 0)
      {
        // Adds 2 per tick, so a second passes every 21 ticks while needRedraw is true.
        lapTime += 2;
        if ((lapTime > 40) && 
          (needRedraw)) {
          lapTime = 0;
          seconds += 1;
          if (seconds > 59)
          {
            seconds = 0;
            // The clock stops at 9:59, and reaching it counts as a defeat.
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
    // A victory shows screen 14 after 30 ticks; a defeat shows screen 6 after 40.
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
    // letterCount is the vertical speed, with positive meaning down. Gravity adds 1 per tick up to
    // 7.
    boxHeight += letterCount;
    letterCount += 1;
    if (letterCount > 7) {
      letterCount = 7;
    }
    setCursor(0, 0);
    soundId = 104;
  }
  
  private void switchToRunState()
  {
    playerState = 1;
    boxHeight -= 4;
  }
  
  private void enterHurtState()
  {
    boxX = 0;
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
    // A jump needs vertical speed in -6..8 and no jump since the last resetPlayerState. It then
    // sets the speed to -6.
    if ((letterCount >= -6) && (letterCount <= 8) && (jumpTimer == 0) && 
      (deadFlag == 0) && (canJump)) {
      if ((energy == 1) || (distance == 1) || (keyFire == 1))
      {
        keyFire = (key2Pressed = 0);
        jumpTimer = 1;
        letterCount = -6;
        if ((energy == 1) || (distance == 1)) {
          // A jump from energy or distance input blocks further jumps until canJump is set true
          // again; fire does not.
          canJump = false;
        }
      }
    }
    boxHeight += letterCount;
    letterCount += 1;
    if (letterCount > 7) {
      letterCount = 7;
    }
    updateEntities();
  }
  
  private void updateRespawn()
  {
    spawnParticles(10);
    boxHeight -= 4;
    // aboutTicks must be positive on entry. Otherwise the count goes below zero and the boss never
    // appears.
    aboutTicks -= 1;
    if (aboutTicks == 0)
    {
      playerState = 1;
      deadFlag = 0;
      letterCount = 0;
      // The boss enters at (64, -48). projX/projY start at twice that position because they are in
      // half pixels.
      spawnEntity(64, -48, 20, random.nextInt() & 0x1);
      projX = 128;projY = -96;
      aimLocked = 0;
      // Starting health of 512 suppresses bubbles until health drops below 256.
      bossHealth = 512;
      invulnTimer = 0;
      bonusTimer = 0;
    }
    collectPickups();
  }
}
