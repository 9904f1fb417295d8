/*
 * Pauses level 0 with the right soft key and checks that play holds still and sound stops. It then
 * tries each pause entry: resume, sound, vibration, the text screen 16, and quit, whose confirm
 * screen 26 returns to the pause menu on no and to the main menu on yes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest
{
	@Test
	public void rightSoftKeyPausesPlayAndEachEntryWorks() throws Exception
	{
		final GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1 });
		Emulator.playLevel(0);
		// playLevel left frameInterval at 1, and it is put back to 15 here before counting frames.
		Shell.frameInterval = 15;
		Emulator.frames(40);
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 13; } });
		int y = game.playerY;
		int coins = game.coinCount;
		Emulator.frames(20);
		// Twenty frames after pausing, playerY is unchanged and soundId is -1.
		assertEquals(y, game.playerY);
		assertEquals(-1, game.soundId);
		Emulator.choose(13, 0);
		assertEquals(1, GameCanvas2.currentScreen);
		// Coins gathered before the pause are still counted after resuming.
		assertEquals(true, coins > 0 && game.coinCount >= coins);
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 13; } });
		Emulator.select(13, 1);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.soundMode == 2; } });
		assertEquals(2, Emulator.savedRecord()[0]);
		Emulator.select(13, 2);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.vibration == 0; } });
		assertEquals(0, Emulator.savedRecord()[1]);
		Emulator.choose(13, 3);
		assertEquals(16, GameCanvas2.currentScreen);
		MainMenuTest.back(13);
		Emulator.choose(13, 4);
		assertEquals(26, GameCanvas2.currentScreen);
		Emulator.choose(26, 1);
		assertEquals(13, GameCanvas2.currentScreen);
		Emulator.choose(13, 4);
		Emulator.choose(26, 0);
		assertEquals(2, GameCanvas2.currentScreen);
	}
}
