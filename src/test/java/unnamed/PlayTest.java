/*
 * Plays the game end to end through the Phone helper. Each test starts a fresh GameScreen, drives
 * it with key presses and walks, polls its public fields until a wanted state is reached, and ends
 * back at the title. The tests cover banking the score after a level, losing lives down to game
 * over, the pause screen and its key code, and the back menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	@Test
	public void levelZeroIsPlayedToItsResultsAndTheScoreIsBanked() throws Exception {
		final GameScreen game = Phone.start();
		// Read before play, so the banked total can be checked against it once the level is done.
		int banked = ScoreManager.loadPlayScore();
		Phone.startGame();
		Phone.walkRight(0, () -> Phone.atScores());
		assertEquals(1, game.unlockedLevel);
		int score = game.score;
		assertTrue("fruit, enemies and the finishing bonus", score > 5000);
		Phone.press("SOFT1");
		Phone.waitFor("level 1", () -> Phone.inPlay());
		// Only the hundreds of the level score are banked: with 40 banked and a score of 6250, the
		// record becomes "102".
		assertEquals(String.valueOf(banked + score / 100), RecordStorage.read("PlayScore"));
		assertEquals(0, game.score);
		Phone.quitToTitle();
	}

	@Test
	public void livesRestartTheSectionUntilTheGameIsOver() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		assertEquals(2, game.lives);
		// no jumping: the pit at column 20 takes a life each time
		for (int lives = 1; lives >= 0; lives--) {
			final int left = lives;
			Phone.walkRight(0, false, () -> game.lives == left);
			Phone.waitFor("the cue of a life lost", () -> game.currentTrack == 3);
			Phone.waitFor("the restart at the section start", () -> Phone.inPlay() && game.playerX == 32);
		}
		// One more fall takes the lives below zero.
		Phone.walkRight(0, false, () -> game.lives < 0);
		// the game over screen: yes offers a continue, no leaves
		Phone.waitFor("game over", () -> "\u5426".equals(game.softKeyLabels[1]));
		assertEquals(4, game.currentTrack);
		int score = game.score;
		assertTrue(score > 0);
		// The best score already holds the score at game over, and leaving through the score
		// screen must not change it.
		assertEquals(score, game.bestScore);
		Phone.press("SOFT2");
		Phone.waitFor("the score screen", () -> Phone.atScores());
		Phone.press("SOFT1");
		Phone.toTitle();
		assertEquals(score, game.bestScore);
	}

	@Test
	public void pauseResumesAndItsCodeGivesPowerForPoints() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		Phone.press("SOFT2");
		Phone.waitFor("the pause screen", () -> game.paused);
		Phone.press("SOFT1");
		Phone.waitFor("play again", () -> Phone.inPlay());
		Phone.press("SOFT2");
		Phone.waitFor("the pause screen", () -> game.paused);
		int score = game.score;
		Phone.press("LEFT", "LEFT", "RIGHT", "RIGHT", "UP", "UP", "DOWN", "DOWN");
		Phone.waitFor("the code", () -> game.powerLevel == 2);
		assertTrue(game.superMode);
		// The code costs 1000 points and never takes the score below zero: 600 points give 0.
		assertEquals(Math.max(0, score - 1000), game.score);
		assertTrue(game.paused);
		Phone.press("SOFT1");
		Phone.waitFor("play again", () -> Phone.inPlay());
		Phone.quitToTitle();
	}

	@Test
	public void theBackMenuLeadsToTheTitleOrBackToPlay() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		Phone.press("SOFT1");
		Phone.waitFor("the back menu", () -> game.backMenuOpen);
		Phone.press("SOFT2");
		Phone.waitFor("play again", () -> Phone.inPlay());
		assertFalse(game.backMenuOpen);
		Phone.quitToTitle();
		assertTrue(Phone.atTitle());
	}
}
