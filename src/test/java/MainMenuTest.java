/*
 * Opens each of the six main menu entries in turn, checks the screen each one shows and the texts
 * of entries 3 and 4, and returns with the right soft key; it also holds the text and back helpers
 * other tests share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest
{
	/**
	 * Joins textLines[0] through textLines[lineTotal] inclusive, since lineTotal is the last
	 * line's index, not a count.
	 */
	static String text(GameCanvas2 game)
	{
		StringBuffer all = new StringBuffer();
		for (int i = 0; i <= game.lineTotal; i++)
			all.append(game.textLines[i]);
		return all.toString();
	}

	/**
	 * Waits two frames, then holds the right soft key (-7) until the given screen shows.
	 */
	static void back(final int screen) throws InterruptedException
	{
		Emulator.frames(2);
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == screen; } });
	}

	@Test
	public void eachEntryOpensItsScreenAndComesBack() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		int[] screens = { 5, 4, 15, 16, 16, 8 };
		for (int entry = 0; entry < screens.length; entry++)
		{
			Emulator.choose(2, entry);
			assertEquals(screens[entry], GameCanvas2.currentScreen);
			if (entry == 3)
				assertTrue(text(game), text(game).startsWith("USE ESQUERDA E DIREITA"));
			if (entry == 4)
			{
				assertEquals("JOGO DE PULOS", game.textLines[0]);
				assertTrue(game.textLines[1], game.textLines[1].endsWith(" 1.0.0") && !text(game).contains("%"));
			}
			back(2);
		}
		// wrapText of one word, or of an empty string, gives back exactly that text.
		game.wrapText("FIM ");
		assertEquals("FIM ", text(game));
		game.wrapText("");
		assertEquals("", text(game));
	}
}
