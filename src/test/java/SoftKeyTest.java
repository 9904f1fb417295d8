/*
 * On the options screen, the right soft key is set to 2 and pressing it returns to the main menu.
 * Fire reopens options, and there an EXIT command sent to commandAction also leads back to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class SoftKeyTest
{
	@Test
	public void rightSoftKeyRunsTheCommandTheScreenSet() throws Exception
	{
		final GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		Emulator.select(2, 2);
		Emulator.fire();
		Emulator.waitScreen(15);
		Emulator.frames(2);
		assertEquals(2, game.rightSoftKey);
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 2; } });
		Emulator.fire();
		Emulator.frames(12);
		Shell.instance.commandAction(new Command("", Command.EXIT, 1), game);
		Emulator.waitScreen(2);
	}
}
