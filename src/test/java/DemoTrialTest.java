/*
 * Plays a demo build level after level until its end screen, 32, then checks several things:
 * levels 0 and 1 came first and in that order, the level grid (screen 5) never showed,
 * selectedIndex passed 60, the end text and hint are shown, and the saved record is byte for byte
 * unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DemoTrialTest
{
	@Test
	public void demoPlaysLevelAfterLevelUntilSixtyClockSecondsAndSavesNothing() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/demo1.jad");
		byte[] before = Emulator.savedRecord();
		Emulator.choose(2, 0);
		assertEquals(31, GameCanvas2.currentScreen);
		Emulator.fire();
		List<Integer> levels = new ArrayList<Integer>();
		List<Integer> screens = new ArrayList<Integer>();
		// Each pass plays a level with Shell.frameInterval at 1 (playOn puts 15 back), takes entry
		// 1 on screen 14, or waits one frame, and it adds each level and screen only the first
		// time it is seen.
		while (GameCanvas2.currentScreen != 32)
		{
			int screen = GameCanvas2.currentScreen;
			if (!screens.contains(screen))
				screens.add(screen);
			if (screen == 1)
			{
				if (!levels.contains(game.levelIndex))
					levels.add(game.levelIndex);
				Shell.frameInterval = 1;
				Emulator.playOn();
			}
			else if (screen == 14)
				Emulator.choose(14, 1);
			else
				Emulator.frames(1);
		}
		assertTrue(levels.toString(), levels.size() >= 2 && levels.get(0) == 0 && levels.get(1) == 1);
		assertFalse(screens.toString(), screens.contains(5));
		assertTrue(GameCanvas2.selectedIndex > 60);
		assertEquals(190, game.hintMessage);
		assertTrue(MainMenuTest.text(game), MainMenuTest.text(game).startsWith("FIM DA DEMO. OBRIGADO"));
		assertArrayEquals(before, Emulator.savedRecord());
	}
}
