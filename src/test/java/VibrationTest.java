/*
 * Starts the game on a device that logs vibrate durations, then presses '5' twice on screen 15 to
 * turn vibration on and off, checking that one 256 vibration is logged.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDevice;

public class VibrationTest
{
	/** The emulator's device, recording what the MIDlet asks it to vibrate. */
	public static class RecordingDevice extends J2SEDevice
	{
		/**
		 * Static, so the test can read what the emulator-created instance logged; Vector keeps the
		 * adds synchronized.
		 */
		static final List<Integer> vibrations = new Vector<Integer>();

		public boolean vibrate(int duration)
		{
			vibrations.add(duration);
			return true;
		}
	}

	@Test
	public void blinkVibratesOnlyWithVibrationOn() throws Exception
	{
		byte[] record = Emulator.record(new byte[] { 1 });
		record[1] = 0;
		Emulator.start("target/game.jad", record, RecordingDevice.class);
		Emulator.toMainMenu();
		final GameCanvas2 game = Emulator.game();
		Emulator.choose(2, 2);
		Emulator.select(15, 1);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.vibration == 1 && game.blink == 0; } });
		assertEquals("[256]", RecordingDevice.vibrations.toString());
		// With vibration off the log must still hold only the first entry, so this press made no
		// new vibrate call.
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.vibration == 0 && game.blink == 0; } });
		assertEquals("[256]", RecordingDevice.vibrations.toString());
	}
}
