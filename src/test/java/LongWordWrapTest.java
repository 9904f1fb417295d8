/*
 * Starts the game from a saved record with the upsell1 descriptor, fires the main menu's first
 * entry, and checks which screen follows and how its text was wrapped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongWordWrapTest
{
	@Test
	public void anAddressWiderThanALineKeepsAllItsCharactersAndTheWordsAroundItWrap() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/upsell1.jad");
		Emulator.choose(2, 0);
		assertEquals(27, GameCanvas2.currentScreen);
		assertEquals(3, game.lineTotal);
		String[] lines = {"VISITE ", "LOCALHOSTe80", "80/MORE^GAMES PARA ", "MAIS JOGOS."};
		// Compares the game's wrapped text lines in order against the expected split.
		for(int i = 0; i < lines.length; i++)
			assertEquals(lines[i], game.textLines[i]);
	}
}
