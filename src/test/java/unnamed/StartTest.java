package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	/** The colour of one pixel of what the game shows. */
	static int pixel(int x, int y) {
		Image screen = Image.createImage(176, 220);
		Phone.game.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void startsThroughTheLoadingBarToTheTitleMenu() throws Exception {
		GameScreen game = Phone.start();
		// one step of the bar per image loaded: 274 sprites, 45 player frames and the title
		assertTrue(game.loadProgress > 274 + 45);
		// the title image in the middle, the caption of item 0 (Start) under it
		assertEquals(0xC82828, pixel(88, 80));
		assertEquals(0, pixel(60, 135));
		Phone.press("RIGHT");
		// item 1's caption is the wider platform score picture
		Phone.waitFor("the caption of item 1", () -> pixel(60, 135) == 0xFFD700);
		Phone.press("LEFT");
		Phone.waitFor("the caption of item 0", () -> pixel(60, 135) == 0);
	}
}
