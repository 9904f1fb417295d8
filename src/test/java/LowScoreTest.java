/*
 * Fills level 0's three record slots with 900000, 800000 and 700000, then wins the level with a
 * lower score. It checks that hasBonus stays 0 and that none of the three values moved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LowScoreTest
{
	@Test
	public void scoreBelowAllThreeLeavesTheTableAsItWas() throws Exception
	{
		GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1 });
		game.setColour(0, 0, 900000);
		game.setColour(0, 1, 800000);
		game.setColour(0, 2, 700000);
		Emulator.playLevel(0);
		Emulator.playOn();
		assertEquals(14, GameCanvas2.currentScreen);
		assertEquals(0, game.hasBonus);
		assertEquals(900000, game.getBlockValue(0, 0));
		assertEquals(800000, game.getBlockValue(0, 1));
		assertEquals(700000, game.getBlockValue(0, 2));
	}
}
