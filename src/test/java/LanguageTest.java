/*
 * Through options entry 2 and language entry 1, switches to language 2 and checks that it is saved
 * in record byte 3 and its texts are loaded. It then opens the language screen again and goes
 * back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest
{
	@Test
	public void otherLanguageIsSavedAndItsTextsLoaded() throws Exception
	{
		Emulator.startAtMainMenu("target/game.jad");
		Emulator.choose(2, 2);
		Emulator.choose(15, 2);
		assertEquals(3, GameCanvas2.currentScreen);
		Emulator.choose(3, 1);
		Emulator.waitScreen(15);
		assertEquals(2, GameCanvas2.language);
		assertEquals(2, Emulator.savedRecord()[3]);
		assertEquals("JUGAR", GameCanvas2.messages[2]);
		Emulator.choose(15, 2);
		MainMenuTest.back(15);
	}
}
