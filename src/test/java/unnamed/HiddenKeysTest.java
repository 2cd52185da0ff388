/*
 * Exercises hidden input: the direction sequences on the title that unlock lobbed shots and the
 * other player frames, the digit codes typed in play, and screen taps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HiddenKeysTest {

	@Test
	public void titleSequencesUnlockShotsAndFramesAndAWrongKeyStartsOver() throws Exception {
		final GameScreen game = Phone.start();
		// up left down right four times, broken by # once
		Phone.press("UP", "LEFT", "DOWN", "RIGHT", "UP", "LEFT", "POUND", "DOWN", "RIGHT");
		// The # broke the sequence, so three whole runs after it are not enough; the fourth run
		// below unlocks.
		for (int i = 0; i < 3; i++)
			Phone.press("UP", "LEFT", "DOWN", "RIGHT");
		assertFalse(game.lobbedShotsUnlocked);
		Phone.press("UP", "LEFT", "DOWN", "RIGHT");
		Phone.waitFor("lobbed shots", () -> game.lobbedShotsUnlocked);
		assertFalse(game.otherFramesUnlocked);
		// The first unlock leaves otherFramesUnlocked false; these ten presses set it.
		Phone.press("DOWN", "DOWN", "UP", "DOWN", "DOWN", "UP", "UP", "DOWN", "LEFT", "RIGHT");
		Phone.waitFor("the other frames", () -> game.otherFramesUnlocked);
		// the game shows the other player icon
		Phone.startGame();
		Phone.press("SOFT2");
		Phone.waitFor("the pause screen", () -> game.paused);
		// The pause screen shows the other player icon, read as the colour 0xFFA050 at pixel 8,8.
		assertEquals(0xFFA050, Phone.pixel(8, 8));
		Phone.press("SOFT1");
		Phone.waitFor("play", () -> Phone.inPlay());
		Phone.quitToTitle();
		// a new pass through the title forgets them
		assertFalse(game.lobbedShotsUnlocked || game.otherFramesUnlocked);
	}

	@Test
	public void oneThreeSevenNineShowsTheCreditsThenThePauseScreen() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		// CommandCanvas.onKeyEvent sets showCredits on these four digits; the credits card has a
		// left label only.
		Phone.press("1", "3", "7", "9");
		Phone.waitFor("the credits card", () -> "\u8fd4\u56de".equals(game.softKeyLabels[0]) && game.softKeyLabels[1] == null);
		Phone.press("SOFT1");
		Phone.waitFor("the pause screen", () -> game.paused && "\u7ee7\u7eed".equals(game.softKeyLabels[0]));
		Phone.press("SOFT1");
		Phone.waitFor("play", () -> Phone.inPlay());
		Phone.quitToTitle();
	}

	@Test
	public void nineSevenThreeOneClearsTheLevel() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		int lives = game.lives;
		Phone.clearLevel();
		// A cleared level adds at least 3500 points (500 times 7), and the lives stay as they
		// were.
		assertTrue(game.score >= 500 * 7);
		Phone.press("SOFT1");
		Phone.waitFor("level 1", () -> Phone.inPlay());
		assertEquals(lives, game.lives);
		Phone.quitToTitle();
	}

	@Test
	public void aTapActsAsTheLeftSoftKeyOnlyDuringALevel() throws Exception {
		final GameScreen game = Phone.start();
		// On the title a tap does nothing, so the title stays and pixel 60,135 stays black; in
		// play the same tap opens the back menu.
		Phone.tap(88, 110);
		Thread.sleep(300);
		assertTrue(Phone.atTitle());
		assertEquals(0, Phone.pixel(60, 135));
		Phone.startGame();
		Phone.tap(88, 110);
		Phone.waitFor("the back menu", () -> game.backMenuOpen);
		Phone.press("SOFT2");
		Phone.waitFor("play", () -> Phone.inPlay());
		Phone.quitToTitle();
	}
}
