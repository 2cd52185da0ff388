/*
 * Checks the platform score kept by ScoreManager: its scaling and the 5000 cap, the reset to zero,
 * and the SMS body built when the play score is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreManagerTest {

	@Test
	public void thePlatformScoreIsScaledAndCappedAtFiveThousand() throws Exception {
		Phone.start();
		ScoreManager.setScale(1, 2);
		try {
			ScoreManager.setPlayScore(3001);
			// Half of 3001 is rounded down to 1500.
			assertEquals(1500, ScoreManager.upScore);
			ScoreManager.setPlayScore(20000);
			assertEquals(5000, ScoreManager.loadUpScore());
			assertEquals(20000, ScoreManager.loadPlayScore());
		} finally {
			// Restored even when an assertion fails, so later tests see an unscaled score.
			ScoreManager.setScale(1, 1);
		}
		ScoreManager.reset();
		assertEquals(0, ScoreManager.loadUpScore());
		assertEquals(0, ScoreManager.loadPlayScore());
	}

	@Test
	public void theSmsBodySpellsTheDigitsAsLetters() throws Exception {
		Phone.start();
		assertEquals("amepoinsgg", ScoreManager.digitsToLetters("1234567890"));
		ScoreManager.subscriberId = "id";
		ScoreManager.serviceCode = "sv";
		ScoreManager.setPlayScore(1250);
		// 1250 is spelled "amog" by the digit letters checked above.
		assertEquals("544,id,1,svUPSamog", ScoreManager.smsContent);
	}
}
