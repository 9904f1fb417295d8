/*
 * Opens main menu entry 3 and checks its text fills at least a screen. It scrolls down one line
 * with '8' and back with '2', then leaves with the right soft key.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTextTest
{
	@Test
	public void helpTextScrollsAndBackReturnsToTheMenu() throws Exception
	{
		final GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		Emulator.choose(2, 3);
		Emulator.frames(12);
		assertTrue(game.lineTotal >= game.visibleLines);
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.scrollLine == 1; } });
		Emulator.press('2', new Emulator.Check() { public boolean holds() { return game.scrollLine == 0; } });
		MainMenuTest.back(2);
	}
}
