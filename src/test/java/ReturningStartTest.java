/*
 * Starts from a saved record with sound mode 1 and vibration off. It checks that the language and
 * sound questions (34, 17) never show, that screens 29, 19 and 12 pass, and that the saved
 * language, sound and vibration are in effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReturningStartTest
{
	@Test
	public void savedLanguageSoundAndVibrationComeBackWithoutQuestions() throws Exception
	{
		byte[] record = Emulator.record(new byte[] { 1 });
		record[0] = 1;
		record[1] = 0;
		Emulator.start("target/game.jad", record);
		List<Integer> seen = new ArrayList<Integer>();
		while (GameCanvas2.currentScreen != 2)
		{
			int screen = GameCanvas2.currentScreen;
			// A screen is added only when it differs from the last one added, so seen lists the
			// changes of screen in order.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != screen)
				seen.add(screen);
			// On the title or resume screen, fire is pressed only if that screen is still showing
			// after 12 frames.
			if (screen == 12 || screen == 7)
			{
				Emulator.frames(12);
				if (GameCanvas2.currentScreen == screen)
					Emulator.fire();
			}
			else
				Emulator.frames(1);
		}
		assertFalse(seen.toString(), seen.contains(34) || seen.contains(17));
		assertTrue(seen.toString(), seen.contains(29) && seen.contains(19) && seen.contains(12));
		GameCanvas2 game = Emulator.game();
		assertEquals(1, GameCanvas2.language);
		assertEquals("JOGAR", GameCanvas2.messages[2]);
		assertEquals(1, game.soundMode);
		assertEquals(0, game.vibration);
	}
}
