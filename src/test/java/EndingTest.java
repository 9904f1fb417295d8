/*
 * Opens all 18 levels, the last at state 1 and the rest at 2, plays level 17 through, and checks
 * the ending screen 20 and the saved byte 28 (10 + 18) set to 1. It then checks that fire leads on
 * to screen 12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest
{
	@Test
	public void finishingLevel17ShowsTheEndingAndOpensTheLastRow() throws Exception
	{
		byte[] levels = new byte[18];
		java.util.Arrays.fill(levels, (byte) 2);
		levels[17] = 1;
		final GameCanvas2 game = Emulator.startWithLevels(levels);
		Emulator.playLevel(17);
		Emulator.playOn();
		assertEquals(14, GameCanvas2.currentScreen);
		Emulator.fire();
		// Fire is held until the shown coin count has caught up with coinCount.
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.coinsShown == game.coinCount; } });
		Emulator.fire();
		assertEquals(20, GameCanvas2.currentScreen);
		byte[] record = Emulator.savedRecord();
		assertEquals(1, record[28]);
		assertEquals(1, game.saveData[5]);
		Emulator.frames(12);
		Emulator.fire();
		Emulator.waitScreen(12);
	}
}
