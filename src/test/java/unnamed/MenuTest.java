package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest {
	/** From the title, moves right to an item and takes it. */
	static void choose(int item) throws Exception {
		for (int i = 0; i < item; i++)
			Phone.press("RIGHT");
		Phone.press("SOFT1");
	}

	@Test
	public void setupChangesEachRowAndOkKeepsTheChanges() throws Exception {
		final GameScreen game = Phone.start();
		int bits = game.settingsBits;
		choose(2);
		Phone.waitFor("the setup menu", () -> "\u8fd4\u56de".equals(game.softKeyLabels[1]));
		// sound: on and off
		Phone.press("RIGHT");
		Phone.waitFor("sound off", () -> (game.settingsBits >> 4 & 3) == 0);
		// the three option bits, one row each
		Phone.press("DOWN", "RIGHT");
		Phone.waitFor("option 0x100", () -> (game.settingsBits & 0x100) != 0);
		Phone.press("DOWN", "RIGHT");
		Phone.waitFor("option 0x200", () -> (game.settingsBits & 0x200) != 0);
		Phone.press("DOWN", "RIGHT");
		Phone.waitFor("option 0x400", () -> (game.settingsBits & 0x400) != 0);
		// lives: 3 becomes 4
		Phone.press("DOWN", "RIGHT");
		Phone.waitFor("four lives", () -> (game.settingsBits & 0xF) == 4);
		// language: device, English, Chinese
		Phone.press("DOWN", "RIGHT");
		Phone.waitFor("English", () -> (game.settingsBits >> 14) == 1);
		assertEquals((bits & ~0x3F) | 0x700 | 0x4 | 0x4000, game.settingsBits);
		Phone.press("SOFT1");
		// the menus read in English, under the English title picture
		Phone.waitFor("the English title", () -> Phone.atTitle() && "Quit".equals(game.softKeyLabels[1]));
		assertEquals(0x2850C8, Phone.pixel(88, 80));
		// the next game has the lives set and no music
		Phone.press("LEFT", "LEFT");
		Phone.startGame();
		assertEquals(3, game.lives);
		assertNull(game.musicPlayers[5]);
		Phone.quitToTitle();
	}

	@Test
	public void setupBackRestoresTheSettings() throws Exception {
		final GameScreen game = Phone.start();
		int bits = game.settingsBits;
		choose(2);
		Phone.waitFor("the setup menu", () -> game.softKeyLabels[1] != null && game.softKeyLabels[1].matches("\u8fd4\u56de|Back"));
		// up from the first row wraps to the last: language
		Phone.press("UP", "LEFT", "DOWN", "DOWN", "RIGHT");
		Phone.waitFor("the edits", () -> game.settingsBits != bits && (game.settingsBits & 0x100) != (bits & 0x100));
		Phone.press("SOFT2");
		Phone.toTitle();
		assertEquals(bits, game.settingsBits);
		Phone.press("LEFT", "LEFT");
	}

	@Test
	public void helpAndAboutShowTheirTextAndScroll() throws Exception {
		final GameScreen game = Phone.start();
		int[] help = new int[3];
		for (int item = 3; item <= 4; item++) {
			choose(item);
			Phone.waitFor("the panel", () -> Phone.pixel(15, 15) == 0xFFD700);
			int top = row(30);
			assertNotEquals("text on the panel", 0xFFD700 * 156, top);
			Phone.press("DOWN");
			if (item == 3) {
				help[0] = top;
				// the help text is longer than the panel: it scrolls a line
				Phone.waitFor("a scroll", () -> row(30) != top);
				Phone.press("UP");
				Phone.waitFor("the top again", () -> row(30) == top);
			} else {
				assertNotEquals(help[0], top);
			}
			Phone.press("SOFT1");
			Phone.toTitle();
			for (int i = 0; i < item; i++)
				Phone.press("LEFT");
		}
	}

	/** The title waits a second after opening a form before it listens again. */
	static void backFromForm() throws Exception {
		Phone.waitFor("the game", () -> Phone.current() == Phone.game);
		Thread.sleep(1000);
	}

	/** The sum of one screen row's colours. */
	static int row(int y) {
		int sum = 0;
		for (int x = 10; x < 166; x++)
			sum += Phone.pixel(x, y);
		return sum;
	}

	@Test
	public void platformScoreShowsFormsAndUploadsThroughTheBillingStandIn() throws Exception {
		final GameScreen game = Phone.start();
		ScoreManager.reset();
		choose(1);
		// nothing to upload yet
		Phone.waitFor("the info form", () -> Phone.current() == ScreenManager.infoForm);
		Phone.press("SOFT1");
		backFromForm();
		Phone.press("LEFT");
		Phone.toTitle();
		// a cleared level banks points
		Phone.startGame();
		Phone.clearLevel();
		Phone.press("SOFT1");
		Phone.waitFor("level 1", () -> Phone.inPlay());
		Phone.quitToTitle();
		int points = ScoreManager.loadUpScore();
		choose(1);
		Phone.waitFor("the result form", () -> Phone.current() == ScreenManager.resultForm);
		assertEquals(GameText.strings[10] + points + "\n", ((StringItem) ScreenManager.resultForm.get(0)).getText());
		Phone.press("SOFT2");
		Phone.waitFor("the pay form", () -> Phone.current() == ScreenManager.payForm);
		// unpaid: the upload fails
		Phone.press("SOFT2");
		Phone.waitFor("the failure form", () -> Phone.current() == ScreenManager.mainForm);
		assertEquals(points, ScoreManager.loadUpScore());
		Phone.press("SOFT1");
		backFromForm();
		// in test code only: paid, the upload goes through and the score starts over
		Phone.press("SOFT1");
		Phone.waitFor("the result form", () -> Phone.current() == ScreenManager.resultForm);
		Phone.press("SOFT2");
		Phone.waitFor("the pay form", () -> Phone.current() == ScreenManager.payForm);
		Phone.pressPaid("SOFT2", "the start form", () -> Phone.current() == ScreenManager.startForm);
		assertEquals(0, ScoreManager.loadUpScore());
		Phone.press("SOFT1");
		backFromForm();
		Phone.press("LEFT");
		Phone.toTitle();
	}
}
