/*
 * Sets levels 1 and 2, saveData[5] and a record of 4321, then checks the reset confirm screen 21.
 * On no everything is kept, and on yes the save holds only level 0 open, byte 5 cleared and the
 * default -300.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetTest
{
	@Test
	public void yesRelocksLevelsAndResetsRecordsNoKeepsThem() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/game.jad");
		game.saveData[11] = 2;
		game.saveData[12] = 1;
		game.saveData[5] = 1;
		game.setColour(0, 0, 4321);
		Emulator.choose(2, 2);
		Emulator.choose(15, 3);
		assertEquals(21, GameCanvas2.currentScreen);
		Emulator.choose(21, 1);
		assertEquals(15, GameCanvas2.currentScreen);
		assertEquals(4321, game.getBlockValue(0, 0));
		Emulator.choose(15, 3);
		Emulator.choose(21, 0);
		assertEquals(15, GameCanvas2.currentScreen);
		byte[] record = Emulator.savedRecord();
		assertEquals(1, record[10]);
		assertEquals(0, record[11]);
		assertEquals(0, record[12]);
		assertEquals(0, record[5]);
		assertEquals(-300, game.getBlockValue(0, 0));
	}
}
