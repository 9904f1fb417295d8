/*
 * With levels 0, 1 and 3 open and level 2 locked, checks that the grid cursor never stops on level
 * 2. It also checks that fire on level 3 (row 1, column 0) starts its intro screen 9.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelGridTest
{
	@Test
	public void cursorSkipsLockedLevelsAndFireStartsTheChosenOne() throws Exception
	{
		final GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1, 1, 0, 1 });
		Emulator.choose(2, 0);
		Emulator.waitScreen(5);
		MainMenuTest.back(2);
		Emulator.choose(2, 0);
		Emulator.waitScreen(5);
		// Right from column 1 would reach locked level 2, so the second press is expected to put
		// the cursor back on column 0 of row 0.
		Emulator.press('6', new Emulator.Check() { public boolean holds() { return game.levelColumn == 1; } });
		Emulator.press('6', new Emulator.Check() { public boolean holds() { return game.levelColumn != 1; } });
		assertEquals(0, game.levelColumn);
		assertEquals(0, game.levelRow);
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.levelRow == 1; } });
		assertEquals(0, game.levelColumn);
		Emulator.fire();
		assertEquals(9, GameCanvas2.currentScreen);
		assertEquals(3, game.levelIndex);
	}
}
