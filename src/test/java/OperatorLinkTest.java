/*
 * On an operator build, the trial end's entry hands the operator link rather than the buy link.
 * Message 199 is first set to a text holding a word wider than a line.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OperatorLinkTest
{
	@Test
	public void operatorLinkReplacesTheBuyLinkOnTheTrialEndScreenWhoseTextMayHoldAWordWiderThanALine() throws Exception
	{
		GameCanvas2 game = Emulator.startAtMainMenu("target/test-classes/operator.jad");
		assertEquals("1", GameCanvas2.audioFlag);
		GameCanvas2.messages[199] = "GOSTOU? VISITE JOGOSDEPULOS.LOCALHOST";
		DemoBuyTest.toTrialEnd();
		game.keyPressed('5');
		Emulator.waitClosed();
		assertEquals("[http://localhost/operator]", Emulator.links.toString());
	}
}
