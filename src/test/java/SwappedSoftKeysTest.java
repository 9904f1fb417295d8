/*
 * A build with swapped soft keys sets softKeysSwapped to 1. The EXIT command then opens the
 * selected options entry, -6 goes back to the main menu, and -7 opens options again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class SwappedSoftKeysTest
{
	@Test
	public void skPosSwapsTheKeysAndTheCommandsFollowThem() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/skpos.jad");
		assertEquals(1, game.softKeysSwapped);
		Emulator.select(2, 2);
		Emulator.frames(6);
		Shell.instance.commandAction(new Command("", Command.EXIT, 1), game);
		Emulator.waitScreen(15);
		Emulator.frames(12);
		Emulator.press(-6, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 2; } });
		Emulator.frames(12);
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 15; } });
	}
}
