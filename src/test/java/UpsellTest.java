/*
 * Drives the game through the emulator from the main menu's first entry to screen 27 and then
 * screen 28. It checks that option 1 on screen 28 leads back to screen 2, and that option 0,
 * confirmed with key '5', ends the run with exactly one link recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpsellTest
{
	@Test
	public void extraEntryShowsTheTextAndYesHandsOnTheLink() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/upsell2.jad");
		Emulator.choose(2, 0);
		assertEquals(27, GameCanvas2.currentScreen);
		assertTrue(MainMenuTest.text(game), MainMenuTest.text(game).startsWith("APERTE OK PARA VISITAR"));
		// Twelve frames pass before the fire key.
		Emulator.frames(12);
		Emulator.fire();
		assertEquals(28, GameCanvas2.currentScreen);
		Emulator.choose(28, 1);
		assertEquals(2, GameCanvas2.currentScreen);
		Emulator.choose(2, 0);
		Emulator.frames(12);
		Emulator.fire();
		Emulator.select(28, 0);
		game.keyPressed('5');
		Emulator.waitClosed();
		assertEquals("[http://localhost/more]", Emulator.links.toString());
	}
}
