/*
 * With sound mode 1 saved, checks that all 18 tracks load and no track plays on the title, and
 * that mode 2 set in options plays track 1 on the main menu. It then checks that the level's track
 * 100 stops on pauseApp and starts again after resuming.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest
{
	/**
	 * Reads a static field of MidiPlayer by reflection and turns any failure into an
	 * AssertionError.
	 */
	static Object midi(String name)
	{
		try
		{
			Field field = MidiPlayer.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void effectsModeLeavesTheTitleTrackOffMusicModeStartsItAndALevelsTrackStartsAgainAfterAPause() throws Exception
	{
		byte[] record = Emulator.record(new byte[] { 1 });
		record[0] = 1;
		Emulator.start("target/game.jad", record);
		while (GameCanvas2.currentScreen != 12)
		{
			Emulator.frames(12);
			if (GameCanvas2.currentScreen == 7)
				Emulator.fire();
		}
		Emulator.frames(5);
		byte[][] tracks = (byte[][]) midi("trackData");
		assertEquals(18, tracks.length);
		for (int i = 0; i < tracks.length; i++)
			assertNotNull(tracks[i]);
		assertEquals(1, Emulator.game().soundMode);
		// currentTrack is -1 on the title in sound mode 1, so no track has been started.
		assertEquals(-1, midi("currentTrack"));
		Emulator.toMainMenu();
		Emulator.choose(2, 2);
		final GameCanvas2 game = Emulator.game();
		Emulator.press('5', new Emulator.Check() { public boolean holds() { return game.soundMode == 2; } });
		MainMenuTest.back(2);
		Emulator.frames(3);
		assertEquals(1, midi("currentTrack"));
		Emulator.choose(2, 0);
		Emulator.fire();
		Emulator.waitScreen(9);
		// The value read by reflection is boxed, so it is compared with equals against Integer
		// 100, the track expected once the level starts.
		Emulator.Check levelTrack = new Emulator.Check() { public boolean holds() { return Integer.valueOf(100).equals(midi("currentTrack")); } };
		Emulator.waitFor(levelTrack);
		Shell.instance.pauseApp();
		assertEquals(-1, midi("currentTrack"));
		Shell.instance.startApp();
		// Fire leaves the resume screen, and the level's track is then expected to play again.
		Emulator.fire();
		Emulator.waitFor(levelTrack);
	}
}
