import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class SoftKeyTest
{
	@Test
	public void rightSoftKeyRunsTheCommandTheScreenSet() throws Exception
	{
		byte[] record = new byte[220];
		record[3] = 1;
		record[10] = 1;
		Emulator.start("target/game.jad", record);
		while (GameCanvas2.currentScreen != 2)
		{
			Emulator.frames(12);
			if (GameCanvas2.currentScreen == 12 || GameCanvas2.currentScreen == 7)
				Emulator.fire();
		}
		final GameCanvas2 game = Emulator.game();
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.flags[2] == 1; } });
		Emulator.press('8', new Emulator.Check() { public boolean holds() { return game.flags[2] == 2; } });
		Emulator.fire();
		Emulator.waitScreen(15);
		Emulator.frames(2);
		assertEquals(2, game.request);
		Emulator.press(-7, new Emulator.Check() { public boolean holds() { return GameCanvas2.currentScreen == 2; } });
		Emulator.fire();
		Emulator.frames(12);
		Shell.instance.commandAction(new Command("", Command.EXIT, 1), game);
		Emulator.waitScreen(2);
	}
}
