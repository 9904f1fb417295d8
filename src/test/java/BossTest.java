/*
 * Plays the third level with the first three open and checks that the boss ends at 0 health, the
 * level is won with at least 10000 points, and the saved state of level 3 (record byte 13) becomes
 * 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest
{
	@Test
	public void goalOfTheThirdActStartsTheBossAndBeatingItWins() throws Exception
	{
		GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1, 1, 1 });
		Emulator.playLevel(2);
		Emulator.playOn();
		assertEquals(14, GameCanvas2.currentScreen);
		assertEquals(0, game.bossHealth);
		assertEquals(1, game.endState);
		assertTrue(game.points >= 10000);
		assertEquals(1, Emulator.savedRecord()[13]);
	}
}
