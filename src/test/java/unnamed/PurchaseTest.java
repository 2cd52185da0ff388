package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest {

	/** A purchase prompt is up: OK and back. */
	static boolean atPrompt() {
		return Phone.game.paused && "\u8fd4\u56de".equals(Phone.game.softKeyLabels[1]);
	}

	static void toLevelOne() throws Exception {
		Phone.startGame();
		Phone.clearLevel();
		Phone.press("SOFT1");
		Phone.waitFor("level 1", () -> Phone.inPlay());
	}

	static void backToTitle() throws Exception {
		Phone.waitFor("the score screen", () -> Phone.atScores());
		Phone.press("SOFT1");
		Phone.toTitle();
	}

	@Test
	public void unpaidTheTrialEndsInTheTitleEachTime() throws Exception {
		final GameScreen game = Phone.start();
		toLevelOne();
		Phone.waitFor("the trial prompt", () -> atPrompt());
		// OK: the billing stand-in refuses
		Phone.press("SOFT1");
		backToTitle();
		toLevelOne();
		Phone.waitFor("the trial prompt again", () -> atPrompt());
		Phone.press("SOFT2");
		backToTitle();
		assertFalse(game.bought);
		assertNotEquals("1", RecordStorage.read("buy"));
	}

	@Test
	public void theInGameItemGivesAnInvincibleCompanionOnlyWhenPaid() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		Phone.press("POUND");
		Phone.waitFor("the item prompt", () -> atPrompt());
		Phone.press("SOFT1");
		// unpaid: the pause screen stays, and its continue resumes
		Phone.waitFor("the pause screen", () -> game.paused && "\u7ee7\u7eed".equals(game.softKeyLabels[0]));
		assertEquals(0, game.bonusSprite[2]);
		Phone.press("SOFT1");
		Phone.waitFor("play", () -> Phone.inPlay());
		Phone.press("POUND");
		Phone.waitFor("the item prompt", () -> atPrompt());
		Phone.pressPaid("SOFT1", "play", () -> Phone.inPlay());
		assertEquals(210, game.bonusSprite[2]);
		// fire off, so that the walker ahead meets the player
		Phone.press("5");
		Phone.walkRight(0, () -> game.playerX >= 1320);
		final int score = game.score;
		Phone.waitFor("the walker beaten by the companion", () -> game.score >= score + 100);
		assertEquals(2, game.lives);
		// long past 200 frames, it stays
		assertEquals(210, game.bonusSprite[2]);
		assertEquals(0, game.bonusSprite[3]);
		Phone.quitToTitle();
	}

	/** Walks into the pit until the game is over, and takes the continue offer there. */
	static void toContinueOffer(GameScreen game) throws Exception {
		Phone.walkRight(0, false, () -> game.lives < 0);
		Phone.waitFor("game over", () -> "\u5426".equals(game.softKeyLabels[1]));
		Phone.press("SOFT1");
		Phone.waitFor("the continue offer", () -> "\u8fd4\u56de".equals(game.softKeyLabels[1]));
	}

	@Test
	public void theContinueAfterGameOverGivesTwoLivesOnlyWhenPaid() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		toContinueOffer(game);
		Phone.press("SOFT1");
		// unpaid: the offer opens again; paid, the level goes on with two lives
		Phone.waitFor("the offer open again", () -> game.continueAvailable);
		Phone.press("SOFT1");
		Phone.waitFor("the continue offer", () -> !game.continueAvailable);
		Phone.pressPaid("SOFT1", "play", () -> Phone.inPlay());
		assertEquals(2, game.lives);
		assertTrue(game.playerX < 512);
		// and at the next game over, back leaves
		toContinueOffer(game);
		Phone.press("SOFT2");
		Phone.waitFor("the offer again", () -> game.continueAvailable);
		Phone.press("SOFT2");
		backToTitle();
	}
}
