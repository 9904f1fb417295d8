/*
 * With no saved record, the game opens on the language choice, screen 34, and has its back buffer
 * after five frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
	@Test
	public void newStoreStartsOnLanguageChoice() throws Exception
	{
		Emulator.start("target/game.jad");
		Emulator.frames(5);
		assertEquals(34, GameCanvas2.currentScreen);
		assertNotNull(GameCanvas2.backBuffer);
	}
}
