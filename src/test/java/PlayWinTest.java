/*
 * Wins level 0 and checks that its state becomes 2, level 1 opens, and the score enters the first
 * record slot while the old -300 moves to the second. After the results screens it checks that the
 * level grid shows with the cursor on level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayWinTest
{
	@Test
	public void goalWinsUnlocksTheNextLevelAndEntersTheRecord() throws Exception
	{
		final GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1 });
		Emulator.playLevel(0);
		Emulator.playOn();
		assertEquals(14, GameCanvas2.currentScreen);
		assertTrue(game.coinCount >= 50);
		// The recorded score is points plus 100 per coin plus the time bonus: 2000 points, 50
		// coins and a 300 bonus give 7300.
		int score = game.points + game.coinCount * 100 + game.timeBonus;
		byte[] record = Emulator.savedRecord();
		assertEquals(2, record[10]);
		assertEquals(1, record[11]);
		assertEquals(score, game.getBlockValue(0, 0));
		assertEquals(-300, game.getBlockValue(0, 1));
		assertEquals(1, game.hasBonus);
		Emulator.fire();
		assertEquals(24, GameCanvas2.currentScreen);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.coinsShown == game.coinCount; } });
		Emulator.fire();
		Emulator.waitScreen(5);
		assertEquals(1, game.levelColumn);
		assertEquals(0, game.levelRow);
	}
}
