/*
 * Checks the way out from the title: the exit prompt, its right soft key back to the title, and
 * the info screen that ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

	/**
	 * Waits until the right soft key shows the exit prompt's own label, which tells the prompt
	 * apart from the title.
	 */
	static void toExitPrompt(GameScreen game, String key) throws Exception {
		Phone.press(key);
		Phone.waitFor("the exit prompt", () -> "\u5426".equals(game.softKeyLabels[1]));
	}

	static void toInfoScreen(GameScreen game) throws Exception {
		toExitPrompt(game, "SOFT2");
		Phone.press("SOFT1");
		Phone.waitFor("the info screen", () -> "\u9000\u51fa".equals(game.softKeyLabels[1]) && Phone.pixel(5, 5) == 0x330099);
	}

	@Test
	public void noReturnsToTheMenuAndBackOnTheInfoScreenEndsTheGame() throws Exception {
		final GameScreen game = Phone.start();
		// item 5, left of Start
		Phone.press("LEFT");
		toExitPrompt(game, "SOFT1");
		Phone.press("SOFT2");
		Phone.toTitle();
		// back on the title asks the same
		toInfoScreen(game);
		Phone.press("SOFT2");
		Phone.waitFor("the end", () -> Phone.ended());
		assertTrue("the ticker stopped", game.tickStopped);
	}
}
