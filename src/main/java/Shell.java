/*
 * MIDlet that creates the single GameCanvas2 and runs a game thread looping about every
 * frameInterval ms. Each pass it applies the idle timeout and dispatches the screen's soundId into
 * handleEvent calls. It also counts down soundTimer, fires a pending vibration, exits when
 * deathTimer is set, paints, and then sleeps out the rest of the frame. State is shared through
 * statics: instance, display and the GameCanvas2 fields.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Shell extends MIDlet implements CommandListener, Runnable
{
	private static Thread gameThread = null;
	private static volatile boolean running = false;
	
	public static Shell instance;
	
	public static Display display;
	public final GameCanvas2 gameScreen;
	private GameCanvas2 currentScreen;
	public int lastCommand = 0;
	
	public int started = 0;
	public long lastFrameTime = 0;
	public long frameTime;
	public long frameDelta;
	public static long frameInterval = 60;

	public static int idleTimeout = 0;
	private long lastActivityTime = -1;
	public static boolean introPlayed = false;

	public Shell()
	{
		// instance is set before GameCanvas2 is built, so the canvas can reach Shell.instance. The
		// thread starts only after gameScreen is assigned, because run reads it at once.
		gameThread = new Thread(this);
		display = Display.getDisplay(this);
		instance = this;

		gameScreen = new GameCanvas2();
		gameScreen.createBackground();

		gameThread.start();
	}

	public final void startApp()
	{
		// Repeated startApp calls, such as a resume after pauseApp, return early, so the canvas is
		// made current only on the first start.
		if (started != 0)
			return;

		started = 1;
		display.setCurrent(gameScreen);

	}

	public final void pauseApp()
	{
		// Pausing reuses the same hide-then-show pair that the idle timeout applies.
		gameScreen.hideNotify(); 
		gameScreen.showNotify();
	}

	public final void destroyApp(boolean unconditional)
	{
		// handleEvent(1,-1,1) runs before the save. Clearing running ends the loop after its
		// current pass.
		gameScreen.handleEvent(1,-1,1);
		gameScreen.writeSaveData();
		running = false;
		gameThread = null;
	}

	public final void commandAction(Command cmd, Displayable disp)
	{
		int cmdtype = cmd.getCommandType();

		if (cmdtype == Command.OK)
			gameScreen.onLeftSoftKey(gameScreen.leftSoftKey);

		if (cmdtype == Command.EXIT)
			gameScreen.onRightSoftKey(gameScreen.rightSoftKey);

	}

  /**
   * Static entry point for recording activity; until it is first called, lastActivityTime stays -1
   * and the idle check is skipped.
   */
  public static final void markActive()
  {
    instance.recordActivity();
  }

  public final void recordActivity()
  {
    lastActivityTime = System.currentTimeMillis();
  }

	public final void run()
	{
		currentScreen = gameScreen;

		running = true;

		while (running)
		{
          // screens on which the idle timeout is not applied
          if (GameCanvas2.currentScreen != 34 
                 && GameCanvas2.currentScreen != 10
                 && GameCanvas2.currentScreen != 11
                 && GameCanvas2.currentScreen != 19
                 && GameCanvas2.currentScreen != 12
                 && GameCanvas2.currentScreen != 9)
         {
            // The timeout is in ms, and 0 disables it. With idleTimeout 30000 and the last
            // activity 31 s ago, the hide/show pair fires and the clock resets, so it fires again
            // only after another 30 s of idleness.
            if (idleTimeout > 0 && lastActivityTime >= 0 )
            {
               long diff = System.currentTimeMillis() - lastActivityTime;
               if (diff > idleTimeout)
               {
						currentScreen.hideNotify();
						currentScreen.showNotify();
						lastActivityTime = System.currentTimeMillis();
               }
            }
         }

         if (currentScreen != null)
			{

				if (gameScreen.soundId != 0)
				{
					
					if (gameScreen.soundId == -1 || gameScreen.soundId == -2)
					GameCanvas2.soundTimer = 0;

					if (gameScreen.soundId == -3)
						gameScreen.handleEvent(1,2,1);

					if (gameScreen.soundId == 1)
						gameScreen.handleEvent(1,1,-1);

					if (gameScreen.soundId == 2)
						gameScreen.handleEvent(1,2,1);

					if (gameScreen.soundId == 3)
						gameScreen.handleEvent(1,3,1);

					if(gameScreen.soundId >=100)
					{
						lastCommand = gameScreen.soundId;
						
						// Ids from 100 up index cellTypes at soundId - 97, so id 100 reads
						// cellTypes[3]. Cell type 2 sends -1 as the third argument, and any other
						// type sends 1.
						int centreType = gameScreen.cellTypes[gameScreen.soundId - 97];
						if (centreType ==2)
							gameScreen.handleEvent(1,lastCommand,-1);
							else
							gameScreen.handleEvent(1,lastCommand,1);
					}

				}

				if (GameCanvas2.soundTimer > 0)
				{
					GameCanvas2.soundTimer--;
					// soundTimer counts frames. When it reaches 0 while the state is nonzero, that
					// state is kept in lastCommand and event 4 is sent. soundId -1 or -2 zeroes
					// the timer first and cancels this.
					if (GameCanvas2.soundTimer == 0 && gameScreen.getState() != 0)
					{
						
						lastCommand = gameScreen.getState();
						gameScreen.handleEvent(4,0,0);
					}
				}

				if (gameScreen.blink != 0)
				{
					// The duration is blink << 7 ms, so blink 3 gives 384 ms. blink is cleared
					// even with vibration off, so each request is handled once.
					if (gameScreen.vibration != 0)
					 gameScreen.vibrate(gameScreen.blink << 7, display);
					gameScreen.blink = 0;
				}

				if (gameScreen.deathTimer != 0)
				{
					// deathTimer is set by openUrl. Here the app saves and shuts down from inside
					// its own loop.
					destroyApp(false);
					notifyDestroyed();
				}

				gameScreen.paint2(null);

				GameCanvas2.repaintNow();

				frameTime = System.currentTimeMillis();

				// One-time intro trigger. It needs demoMode2 to be "1" or "2", flagPending set and
				// selectedIndex above 60. introPlayed then blocks it until initState rearms it.
				if ((gameScreen.demoMode2.equals("1") || gameScreen.demoMode2.equals("2") )&& gameScreen.flagPending && !introPlayed && GameCanvas2.selectedIndex>60)
				{
					gameScreen.onStart();
					gameScreen.nextScreen = 32;
					introPlayed = true;
				}

				frameDelta = (frameTime - lastFrameTime);
				// If the last frame ended at 1000 and this one ends at 1040, the delta is 40 and
				// the loop sleeps 20 ms. frameTime is re-read after the sleep, so the next delta
				// is measured from the wake-up time.
				if (frameDelta < frameInterval)
				{
					try
					{
						Thread.sleep(frameInterval - frameDelta);
					}
					catch (Exception ie)
					{
					}
					frameTime = System.currentTimeMillis();
				}

				lastFrameTime = frameTime;
			}
		}

	}

	/**
	 * Rearms the intro trigger checked in run.
	 */
	public final void initState()
	{
		introPlayed = false;
        gameScreen.flagPending = true;
	}

}
