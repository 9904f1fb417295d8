import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongWordWrapTest
{
	@Test
	public void anAddressWiderThanALineKeepsTheWordsBeforeItAndAllItsCharacters() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/upsell1.jad");
		Emulator.choose(2, 0);
		assertEquals(27, GameCanvas2.currentScreen);
		assertEquals("VISITE LOCALHOSTe8080/MORE^GAMES PARA MAIS JOGOS.", MainMenuTest.text(game));
	}
}
