/*
 * From an empty store, answers the language question (screen 34) and the sound question (screen
 * 17) and passes the title to the main menu. It then checks the chosen language's texts, the sound
 * mode and the saved bytes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FirstStartTest
{
	@Test
	public void languageAndSoundChoiceReachTheMainMenuAndAreSaved() throws Exception
	{
		Emulator.start("target/game.jad");
		Emulator.waitScreen(34);
		final GameCanvas2 game = Emulator.game();
		// Down ('8') moves screen 34's cursor to entry 1, which the asserts below expect as
		// language 2, saved in record byte 3.
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.flags[3] == 1; } });
		Emulator.fire();
		Emulator.waitScreen(17);
		Emulator.press('2', new Emulator.Check() { public boolean holds() { return game.flags[17] == 0; } });
		Emulator.fire();
		Emulator.waitScreen(12);
		Emulator.frames(12);
		Emulator.fire();
		Emulator.waitScreen(2);
		assertEquals(2, GameCanvas2.language);
		assertEquals("JUGAR", GameCanvas2.messages[2]);
		assertEquals(2, game.soundMode);
		byte[] record = Emulator.savedRecord();
		assertEquals(2, record[3]);
		assertEquals(2, record[0]);
		assertEquals(1, record[10]);
	}
}
