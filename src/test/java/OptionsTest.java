/*
 * On the options screen, fire on entry 0 moves sound from 0 to 2, and fire on entry 1 moves
 * vibration from 1 to 0. Each change is checked in saved bytes 0 and 1 right away.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest
{
	@Test
	public void soundAndVibrationChangeAreSavedAndInEffect() throws Exception
	{
		final GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		Emulator.choose(2, 2);
		Emulator.select(15, 0);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.soundMode != 0; } });
		assertEquals(2, game.soundMode);
		assertEquals(2, Emulator.savedRecord()[0]);
		Emulator.select(15, 1);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.vibration != 1; } });
		assertEquals(0, game.vibration);
		assertEquals(0, Emulator.savedRecord()[1]);
		MainMenuTest.back(2);
	}
}
