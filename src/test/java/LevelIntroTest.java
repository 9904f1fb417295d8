/*
 * Starts level 0 and, during its intro screen 9, checks that 54 coins and 144 sprites were built
 * and the player placed at y 640 and x 64. It then checks that play starts no sooner than 1.5
 * seconds later.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelIntroTest
{
	@Test
	public void introBuildsTheLevelFromTheMapAndTheTimerStartsPlay() throws Exception
	{
		GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1 });
		Emulator.choose(2, 0);
		Emulator.waitScreen(5);
		Emulator.fire();
		assertEquals(9, GameCanvas2.currentScreen);
		Emulator.frames(3);
		int coins = 0;
		for (int i = 0; i < 354; i++)
			if (game.entityType[i] == 3)
				coins++;
		assertEquals(54, coins);
		assertEquals(144, game.spriteCount);
		assertEquals(80 * 8, game.playerY);
		assertEquals(6 * 8 + 4 + 12, game.playerX);
		long shown = System.currentTimeMillis();
		Emulator.waitScreen(1);
		assertEquals(true, System.currentTimeMillis() - shown >= 1500);
	}
}
