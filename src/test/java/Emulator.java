import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the real Shell in MicroEmulator in this JVM (headless, record stores in memory), presses
 * keys on its canvas and waits on the game's own state.
 */
public final class Emulator
{
	public interface Check
	{
		boolean holds();
	}

	static final String[] ARGS = { "--resizableDevice", "240", "320", "--appclassloader", "system" };

	public static void start(String jad) throws Exception
	{
		start(jad, null);
	}

	/** With a record, the emulator is set up as Headless.main does and "CCR" record 1 is written before the MIDlet starts. */
	public static void start(String jad, byte[] record) throws Exception
	{
		start(jad, record, J2SEDevice.class);
	}

	public static void start(String jad, byte[] record, Class<?> device) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Shell.frameInterval = 15;
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(ARGS));
		args.add(0, jad);
		args.add(0, "--propertiesjad");
		args.add("Shell");
		if (record == null)
			Headless.main(args.toArray(new String[0]));
		else
		{
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			Common common = (Common) field.get(new Headless());
			args.add(0, "memory");
			args.add(0, "--rms");
			common.initParams(args, new DeviceEntry("Default device", "org/microemu/device/default/device.xml", null, true, false), device);
			RecordStore store = common.getRecordStoreManager().openRecordStore("CCR", true);
			store.addRecord(record, 0, record.length);
			common.initMIDlet(true);
		}
		waitFor(new Check() { public boolean holds() { return Shell.instance != null && GameCanvas2.instance != null && GameCanvas2.backBuffer != null; } });
	}

	public static GameCanvas2 game()
	{
		return Shell.instance.gameScreen;
	}

	public static void waitFor(Check check) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (!check.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out on screen " + GameCanvas2.currentScreen);
			Thread.sleep(5);
		}
	}

	/** Waits until the loop has run n more frames. */
	public static void frames(int n) throws InterruptedException
	{
		for (int i = 0; i < n; i++)
		{
			final long last = Shell.instance.frameTime;
			waitFor(new Check() { public boolean holds() { return Shell.instance.frameTime != last; } });
		}
	}

	/** Holds the key down until the game has acted on it, then lets it go. */
	public static void press(int key, Check until) throws InterruptedException
	{
		game().keyPressed(key);
		waitFor(until);
		game().keyReleased(key);
		frames(2);
	}

	/** Presses fire ('5') until the game leaves the screen it is on. */
	public static void fire() throws InterruptedException
	{
		final int screen = GameCanvas2.currentScreen;
		press('5', new Check() { public boolean holds() { return GameCanvas2.currentScreen != screen; } });
	}

	/** Moves the cursor of the menu that keeps its place in flags[menu] to entry, then fires it to leave the screen. */
	public static void choose(final int menu, final int entry) throws InterruptedException
	{
		select(menu, entry);
		fire();
	}

	public static void select(final int menu, final int entry) throws InterruptedException
	{
		final GameCanvas2 game = game();
		while (game.flags[menu] != entry)
		{
			final int at = game.flags[menu];
			press(at < entry ? '8' : '2', new Check() { public boolean holds() { return game.flags[menu] != at; } });
		}
	}

	public static void waitScreen(final int screen) throws InterruptedException
	{
		waitFor(new Check() { public boolean holds() { return GameCanvas2.currentScreen == screen; } });
	}

	/** From the start, presses fire on the title (and on the resume screen) until the main menu shows. */
	public static void toMainMenu() throws InterruptedException
	{
		while (GameCanvas2.currentScreen != 2)
		{
			frames(12);
			if (GameCanvas2.currentScreen == 12 || GameCanvas2.currentScreen == 7)
				fire();
		}
	}

	/**
	 * A saved record: sound off, vibration on, language 1, the level states at 10 + level and the
	 * default record table (-300, -200, -100 for every level: three bytes each, low first, of the
	 * value plus 10000, each less 128).
	 */
	public static byte[] record(byte[] states)
	{
		byte[] record = new byte[220];
		record[1] = 1;
		record[3] = 1;
		System.arraycopy(states, 0, record, 10, states.length);
		for (int slot = 0; slot < 63; slot++)
		{
			int value = 10000 - 300 + 100 * (slot % 3);
			for (int b = 0; b < 3; b++)
				record[31 + slot * 3 + b] = (byte) (((value >> (8 * b)) & 0xFF) - 128);
		}
		return record;
	}

	/** Starts with a saved record: language 1 (Portuguese), sound off, vibration on, level 1 open. */
	public static GameCanvas2 startAtMainMenu(String jad) throws Exception
	{
		start(jad, record(new byte[] { 1 }));
		toMainMenu();
		return game();
	}

	/** Starts with level states saved at 10 + level (language 1, vibration on). */
	public static GameCanvas2 startWithLevels(byte[] states) throws Exception
	{
		start("target/game.jad", record(states));
		toMainMenu();
		return game();
	}

	/** From the main menu: play, the level grid's cursor to the level (moving right), fire, and wait for play. */
	public static void playLevel(final int level) throws InterruptedException
	{
		final GameCanvas2 game = game();
		choose(2, 0);
		waitScreen(5);
		while (game.levelColumn + game.levelRow * 3 != level)
		{
			final int at = game.levelColumn + game.levelRow * 3;
			press('6', new Check() { public boolean holds() { return game.levelColumn + game.levelRow * 3 != at; } });
		}
		fire();
		waitScreen(1);
		Shell.frameInterval = 1;
	}

	/** Plays on until the screen changes: no keys, but in a boss fight it keeps the player under the boss. */
	public static void playOn() throws InterruptedException
	{
		GameCanvas2 game = game();
		int held = 0;
		long end = System.currentTimeMillis() + 90000;
		while (GameCanvas2.currentScreen == 1 && System.currentTimeMillis() < end)
		{
			int key = 0;
			for (int i = 0; i < 354; i++)
				if (game.entityType[i] == 20 && game.bossHealth > 0)
				{
					int dx = game.entityX[i] - game.playerX;
					key = dx < -4 ? '4' : dx > 4 ? '6' : 0;
				}
			if (key != held)
			{
				if (held != 0)
					game.keyReleased(held);
				if (key != 0)
					game.keyPressed(key);
				held = key;
			}
			Thread.sleep(2);
		}
		if (held != 0)
			game.keyReleased(held);
		Shell.frameInterval = 15;
	}

	/** The links the MIDlet has handed to the phone with platformRequest. */
	public static final java.util.List<String> links = new java.util.Vector<String>();

	static
	{
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable throwable)
			{
				if (text != null && text.indexOf("URL: ") >= 0)
					links.add(text.substring(text.indexOf("URL: ") + 5));
			}
		});
	}

	/** Waits until the MIDlet has asked to close and its loop has stopped. */
	public static void waitClosed() throws InterruptedException
	{
		final GameCanvas2 game = game();
		waitFor(new Check() { public boolean holds() { return game.deathTimer == 1; } });
		long frame;
		do
		{
			frame = Shell.instance.frameTime;
			Thread.sleep(300);
		}
		while (frame != Shell.instance.frameTime);
	}

	public static byte[] savedRecord() throws Exception
	{
		return MIDletBridge.getRecordStoreManager().openRecordStore("CCR", false).getRecord(1);
	}
}
