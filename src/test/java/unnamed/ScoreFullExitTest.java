/*
 * With a stored play score of 7000, above the 5000 cap, checks that the exit prompt's first soft
 * key opens the score form, that the command GameText.strings[23] leads back from it, and that the
 * command GameText.strings[8] ends the program.
 */
package unnamed;

import org.junit.Test;

public class ScoreFullExitTest {

	@Test
	public void atFiveThousandTheScoreFormOffersUploadOrExit() throws Exception {
		final GameScreen game = Phone.start();
		ScoreManager.setPlayScore(7000);
		ExitTest.toExitPrompt(game, "SOFT2");
		Phone.press("SOFT1");
		Phone.waitFor("the score form", () -> Phone.current() == ScreenManager.scoreForm);
		Phone.pressCommand(GameText.strings[23]);
		MenuTest.backFromForm();
		ExitTest.toExitPrompt(game, "SOFT2");
		Phone.press("SOFT1");
		Phone.waitFor("the score form", () -> Phone.current() == ScreenManager.scoreForm);
		Phone.pressCommand(GameText.strings[8]);
		Phone.waitFor("the end", () -> Phone.ended());
	}
}
