package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class BossTest {

	/** Clears the levels up to the given one with 9 7 3 1, buying the trial on the way. */
	static void clearUpTo(int last, int[] tracks) throws Exception {
		for (int level = 0; level <= last; level++) {
			if (tracks != null)
				tracks[level] = Phone.game.currentTrack;
			if (level == 1 && !Phone.game.bought)
				Phone.buyTrial();
			Phone.clearLevel();
			Phone.press("SOFT1");
			Phone.waitFor("the next level", () -> Phone.inPlay());
		}
	}

	@Test
	public void theBossRoundIsWonByShots() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		int[] tracks = new int[3];
		clearUpTo(2, tracks);
		// looping music by round: 5 for rounds 0 and 2, 6 for round 1, 0 for the boss round
		assertEquals(5, tracks[0]);
		assertEquals(6, tracks[1]);
		assertEquals(5, tracks[2]);
		assertEquals(0, game.currentTrack);
		Player music = game.musicPlayers[0];
		assertNotNull(music);
		assertEquals(Player.STARTED, music.getState());
		// walk up to the boss and stand in front of it: auto fire does the rest. Shots drop as
		// they fly, so from behind x 1961 they fall below the boss's middle band before reaching it.
		Phone.walkRight(3, () -> game.playerX >= 1962);
		Phone.waitFor("the boss beaten", () -> Phone.atScores(), 30000);
		assertEquals(2, game.lives);
		// a won level leads on to the next one, a lost one back to the title
		Phone.press("SOFT1");
		Phone.waitFor("level 4", () -> Phone.inPlay());
		assertEquals(5, game.currentTrack);
		Phone.quitToTitle();
	}

	@Test
	public void theEndingAfterLevelFifteenLeadsToEndlessLevels() throws Exception {
		final GameScreen game = Phone.start();
		Phone.startGame();
		clearUpTo(14, null);
		assertFalse(game.lobbedShotsUnlocked || game.otherFramesUnlocked);
		press9731AndWaitForTheEnding(game);
		// clearing world 3 round 3 unlocks lobbed shots and the other player frames
		assertTrue(game.lobbedShotsUnlocked && game.otherFramesUnlocked);
		Phone.press("SOFT1");
		// the continue prompt: yes goes on
		Phone.waitFor("the continue prompt", () -> "\u662f".equals(game.softKeyLabels[0]));
		Phone.press("SOFT1");
		Phone.waitFor("the score screen", () -> Phone.atScores());
		Phone.press("SOFT1");
		Phone.waitFor("level 16", () -> Phone.inPlay());
		assertEquals(15, game.unlockedLevel);
		// a level stitched from four quarters, and the next one after it
		Phone.clearLevel();
		Phone.press("SOFT1");
		Phone.waitFor("level 17", () -> Phone.inPlay());
		Phone.quitToTitle();
	}

	static void press9731AndWaitForTheEnding(GameScreen game) throws Exception {
		Phone.press("9", "7", "3", "1");
		// the ending shows OK once its first pass is over
		Phone.waitFor("the ending", () -> game.unlockedLevel == 15 && Phone.atScores());
	}
}
