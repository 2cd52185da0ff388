package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialPaidTest {

	@Test
	public void aPaidTrialIsStoredAndNotAskedAgain() throws Exception {
		final GameScreen game = Phone.start();
		PurchaseTest.toLevelOne();
		// in test code only: the billing stand-in set to paid
		Phone.buyTrial();
		assertTrue(game.bought);
		assertEquals("1", RecordStorage.read("buy"));
		// play goes on well past the 200 trial frames
		int ticks = game.tickCounter;
		Thread.sleep(3000);
		assertTrue(Phone.inPlay() && game.tickCounter > ticks + 1000);
		// a new start reads the stored purchase
		assertTrue(new GameScreen(Phone.midlet).bought);
	}
}
