/*
 * Main menu entry 5 opens the exit question, where no (entry 1) returns to the menu, while yes
 * with saveData[12] set closes the MIDlet and leaves 1 in saved byte 12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void noReturnsToTheMenuYesSavesAndCloses() throws Exception
	{
		final GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		Emulator.choose(2, 5);
		Emulator.choose(8, 1);
		assertEquals(2, GameCanvas2.currentScreen);
		game.saveData[12] = 1;
		Emulator.choose(2, 5);
		Emulator.select(8, 0);
		game.keyPressed('5');
		Emulator.waitClosed();
		assertEquals(1, Emulator.savedRecord()[12]);
	}
}
