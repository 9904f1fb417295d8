/*
 * Drives a demo build from the main menu to the trial's end screen, then checks that this screen's
 * right soft key is 10 and that the buy entry there hands its link to the phone and closes the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DemoBuyTest
{
	/** From the main menu of a demo "2": the demo, play, pause, quit, yes: the trial's end screen. */
	static void toTrialEnd() throws InterruptedException
	{
		Emulator.choose(2, 1);
		assertEquals(31, GameCanvas2.currentScreen);
		Emulator.fire();
		Emulator.waitScreen(1);
		Emulator.frames(20);
		// After 20 frames of play, the right soft key (-7) is held until the pause menu, screen
		// 13, shows.
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 13; } });
		Emulator.choose(13, 4);
		Emulator.choose(26, 0);
		assertEquals(32, GameCanvas2.currentScreen);
		Emulator.frames(12);
	}

	@Test
	public void trialEndGoesBackAndTheBuyEntryHandsOnTheLinkAndCloses() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/demo2.jad");
		toTrialEnd();
		assertEquals(10, game.rightSoftKey);
		MainMenuTest.back(2);
		Emulator.select(2, 0);
		// Fire is pressed directly, not through press, so no release or frame wait follows the
		// close that waitClosed then waits for.
		game.keyPressed('5');
		Emulator.waitClosed();
		assertEquals("[http://localhost/buy]", Emulator.links.toString());
	}
}
