/*
 * With levels 0, 1 and 3 open in saveData, the records screen 4 cursor reaches level 1 and does
 * not move onto locked levels 2 or 4. It then goes left and down from column 0 to level 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest
{
	@Test
	public void cursorMovesOverOpenLevelsOnly() throws Exception
	{
		final GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		game.saveData[11] = 1;
		game.saveData[13] = 1;
		Emulator.choose(2, 1);
		assertEquals(4, GameCanvas2.currentScreen);
		Emulator.press('6', new Emulator.Check() { public boolean holds() { return game.recordsColumn == 1; } });
		// These waits end when cursorTimer is back at 0, since the cursor is expected not to move
		// off level 1.
		Emulator.press('6', new Emulator.Check() { public boolean holds() { return game.cursorTimer == 0; } });
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.cursorTimer == 0; } });
		assertEquals(1, game.recordsColumn);
		assertEquals(0, game.recordsRow);
		Emulator.press('4', new Emulator.Check() { public boolean holds() { return game.recordsColumn == 0; } });
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.recordsRow == 1; } });
		MainMenuTest.back(2);
	}
}
