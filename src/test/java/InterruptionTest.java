/*
 * Checks that an idle timeout and a pauseApp/startApp pair both show the resume screen 7 and that
 * sound is muted while it shows and restored after fire, from options and from play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterruptionTest
{
	static void interruptAndResume(GameCanvas2 game, int resumeScreen) throws InterruptedException
	{
		// Sound is set to mode 2 both live and in saveData, so the muted 0 and the restored 2 can
		// be told apart.
		game.soundMode = 2;
		game.saveData[0] = 2;
		Shell.instance.pauseApp();
		assertEquals(7, GameCanvas2.currentScreen);
		assertEquals(0, game.soundMode);
		Shell.instance.startApp();
		Emulator.frames(12);
		assertEquals(7, GameCanvas2.currentScreen);
		Emulator.fire();
		Emulator.waitScreen(resumeScreen);
		assertEquals(2, game.soundMode);
	}

	@Test
	public void anIncomingCallOrAnIdleTimeoutShowsTheResumeScreenAndAKeyGoesOn() throws Exception
	{
		final GameCanvas2 game = Emulator.startWithLevels(new byte[] { 1 });
		Emulator.choose(2, 2);
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.soundMode == 2; } });
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.soundMode == 0; } });
		// An idle timeout of 300 brings screen 7 up from the options screen, and it is set back to
		// 0 before going on.
		Shell.idleTimeout = 300;
		Emulator.waitScreen(7);
		Shell.idleTimeout = 0;
		Emulator.frames(12);
		Emulator.fire();
		Emulator.waitScreen(15);
		MainMenuTest.back(2);
		interruptAndResume(game, 15);
		MainMenuTest.back(2);
		Emulator.playLevel(0);
		Shell.frameInterval = 15;
		Emulator.frames(20);
		// From play, the resume screen leads to the pause menu, 13, and entry 0 there returns to
		// play.
		interruptAndResume(game, 13);
		Emulator.choose(13, 0);
		assertEquals(1, GameCanvas2.currentScreen);
	}
}
