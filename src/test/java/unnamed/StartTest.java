package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughTheLoadingBarToTheTitleMenu() throws Exception {
		GameScreen game = Phone.start();
		// one step of the bar per image loaded: 274 sprites, 45 player frames and the title
		assertTrue(game.loadProgress > 274 + 45);
		// the title's tune
		assertEquals(7, game.currentTrack);
		assertEquals(Player.STARTED, game.musicPlayers[7].getState());
		// the title image in the middle, the caption of item 0 (Start) under it
		assertEquals(0xC82828, Phone.pixel(88, 80));
		assertEquals(0, Phone.pixel(60, 135));
		Phone.press("RIGHT");
		// item 1's caption is the wider platform score picture
		Phone.waitFor("the caption of item 1", () -> Phone.pixel(60, 135) == 0xFFD700);
		Phone.press("LEFT");
		Phone.waitFor("the caption of item 0", () -> Phone.pixel(60, 135) == 0);
	}
}
