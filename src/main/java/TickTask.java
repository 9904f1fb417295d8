/*
 * Timer task whose each run only sets the screen's timerFired flag.
 */
import java.util.TimerTask;

public final class TickTask extends TimerTask
{

	public GameCanvas2 screen;

	public TickTask(GameCanvas2 parent)
	{
		screen = parent;
	}

	public final void run()
	{
		screen.timerFired = true;
	}
}
