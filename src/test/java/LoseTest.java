/*
 * Falls off level 0 to restart at the checkpoint, then runs the clock out to reach the game-over
 * menu (screen 6) and retries from the start. It falls once more and quits from that menu to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoseTest
{
	static void fallOff(final GameCanvas2 game) throws InterruptedException
	{
		// Right ('6') is held until endState is 2, then the wait goes on until screen 6 shows.
		Emulator.press('6', new Emulator.Check() { public boolean holds() { return game.endState == 2; } });
		Emulator.waitScreen(6);
	}

	@Test
	public void lossesTakeLivesRestartFromTheCheckpointAndEndInTheGameOverMenu() throws Exception
	{
		final GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1 });
		Emulator.playLevel(0);
		Emulator.waitFor(new Emulator.Check() { public boolean holds() { return game.lapTime == 1; } });
		fallOff(game);
		Emulator.waitScreen(9);
		assertEquals(1, game.bonus);
		assertEquals(game.checkpointY, game.playerY);
		Emulator.waitScreen(1);
		game.bonus = 0;
		// With bonus at 0 and the clock set to 9:59, the next loss comes without any key and leads
		// to screen 6.
		game.minutes = 9;
		game.seconds = 59;
		Emulator.waitScreen(6);
		Emulator.frames(12);
		Emulator.choose(6, 0);
		assertEquals(9, GameCanvas2.currentScreen);
		assertEquals(2, game.bonus);
		assertEquals(80 * 8, game.playerY);
		Emulator.waitScreen(1);
		game.bonus = 0;
		fallOff(game);
		Emulator.frames(12);
		Emulator.choose(6, 1);
		assertEquals(2, GameCanvas2.currentScreen);
	}
}
