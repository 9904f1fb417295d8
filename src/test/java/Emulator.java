import org.microemu.app.Headless;

/**
 * Starts the real Shell in MicroEmulator in this JVM (headless, record stores in memory) and
 * waits on the game's own state.
 */
public final class Emulator
{
	public interface Check
	{
		boolean holds();
	}

	public static void start(String jad) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--propertiesjad", jad, "--resizableDevice", "240", "320",
				"--appclassloader", "system", "--rms", "memory", "Shell" });
		waitFor(new Check() { public boolean holds() { return Shell.instance != null && GameCanvas2.instance != null; } });
	}

	public static void waitFor(Check check) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!check.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out at screen " + GameCanvas2.currentScreen);
			Thread.sleep(10);
		}
	}

	/** Waits until the loop has run n more frames; gives how many it ran. */
	public static int frames(int n) throws InterruptedException
	{
		final long start = Shell.instance.frameTime;
		int seen = 0;
		long last = start;
		while (seen < n)
		{
			Thread.sleep(20);
			if (Shell.instance.frameTime != last)
			{
				last = Shell.instance.frameTime;
				seen++;
			}
		}
		return seen;
	}
}
