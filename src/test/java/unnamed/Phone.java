package unnamed;

import com.cv.sms.SmsApiMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the game under the headless emulator once per JVM and presses the
 * phone's buttons through the emulator's own input method, as a player would.
 */
public class Phone {
	public static Main midlet;
	public static GameScreen game;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static GameScreen start() throws Exception {
		if (game == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.Main" });
			midlet = (Main) MIDletBridge.getCurrentMIDlet();
			game = midlet.game;
		}
		toTitle();
		return game;
	}

	/** Waits for the title menu. */
	public static void toTitle() throws Exception {
		waitFor("the title menu", () -> atTitle());
	}

	/** The title menu is up: its soft keys read OK and Quit (in either language), the title picture above. */
	public static boolean atTitle() {
		return !GameScreen.rendering && Main.display.getCurrent() == game
				&& ("\u9000\u51fa".equals(game.softKeyLabels[1]) || "Quit".equals(game.softKeyLabels[1])) && pixel(88, 80) != 0x330099;
	}

	/** The colour of one pixel of what the game shows. */
	public static int pixel(int x, int y) {
		Image screen = Image.createImage(176, 220);
		game.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** A level is being played: its soft keys read Menu and Pause. */
	public static boolean inPlay() {
		return GameScreen.rendering && !game.paused && !game.backMenuOpen && ("\u6682\u505c".equals(game.softKeyLabels[1]) || "Pause".equals(game.softKeyLabels[1]));
	}

	/** The score screen after a level: OK alone. */
	public static boolean atScores() {
		return !GameScreen.rendering && Main.display.getCurrent() == game
				&& "\u786e\u5b9a".equals(game.softKeyLabels[0]) && game.softKeyLabels[1] == null;
	}

	/** From the title: Start, and wait for the round card to pass. */
	public static void startGame() throws Exception {
		press("SOFT1");
		waitFor("play", () -> inPlay());
	}

	/** From play: the menu, yes, and OK on the score screen. */
	public static void quitToTitle() throws Exception {
		press("SOFT1");
		waitFor("the back menu", () -> game.backMenuOpen);
		press("SOFT1");
		waitFor("the score screen", () -> atScores());
		press("SOFT1");
		toTitle();
	}

	/** Types 9 7 3 1, which clears the level, and waits for the score screen. */
	public static void clearLevel() throws Exception {
		press("9", "7", "3", "1");
		waitFor("the score screen", () -> atScores());
	}

	/** In test code only: presses a key with the billing stand-in set to paid. */
	public static void pressPaid(String key, String what, Condition until) throws Exception {
		SmsApiMIDlet.paid = true;
		try {
			press(key);
			waitFor(what, until);
		} finally {
			SmsApiMIDlet.paid = false;
		}
	}

	/** Buys the trial on its prompt in level 1, paid in test code only; play goes on. */
	public static void buyTrial() throws Exception {
		waitFor("the trial prompt", () -> game.paused && "\u8fd4\u56de".equals(game.softKeyLabels[1]));
		pressPaid("SOFT1", "play again", () -> inPlay());
	}

	/** The floor heights of a level's map, one per 16 pixel column. */
	public static byte[] heights(int level) throws Exception {
		DataInputStream in = new DataInputStream(Phone.class.getResourceAsStream("/map" + level + ".dat"));
		byte[] heights = new byte[132];
		in.readFully(heights);
		in.close();
		return heights;
	}

	/** Walks right as a player would, jumping where a pit comes up, until the condition holds. */
	public static void walkRight(int level, Condition until) throws Exception {
		walkRight(level, true, until);
	}

	public static void walkRight(int level, boolean jump, Condition until) throws Exception {
		byte[] heights = heights(level);
		long end = System.currentTimeMillis() + 60000;
		hold("RIGHT");
		while (!until.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out walking through level " + level);
			// a new life forgets the keys held; the emulator sends a release 50 ms late
			if ((game.keyFlags & 1 << 18) == 0 && inPlay()) {
				release("RIGHT");
				Thread.sleep(70);
				hold("RIGHT");
			}
			int ahead = (game.playerX + 19) / 16;
			if (jump && ahead < heights.length && heights[ahead] >= 96) {
				hold("UP");
				Thread.sleep(20);
				release("UP");
				Thread.sleep(40);
			}
			Thread.sleep(2);
		}
		release("RIGHT");
	}

	public static Displayable current() {
		return Main.display.getCurrent();
	}

	private static J2SEButton button(String name) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton b = (J2SEButton) e.nextElement();
			if (b.getName().equals(name))
				return b;
		}
		throw new IllegalArgumentException(name);
	}

	private static J2SEInputMethod input() {
		return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
	}

	public static void hold(String name) {
		input().buttonPressed(button(name), '\0');
	}

	public static void release(String name) {
		input().buttonReleased(button(name), '\0');
	}

	/** A tap on the phone's screen. */
	public static void tap(int x, int y) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		Thread.sleep(40);
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
		Thread.sleep(120);
	}

	private static SoftButton softKey(String label) {
		for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
			SoftButton b = (SoftButton) e.nextElement();
			if (b.getCommand() != null && b.getCommand().getLabel().equals(label))
				return b;
		}
		return null;
	}

	/** A soft key shows the given command. */
	public static boolean shows(String label) {
		return softKey(label) != null;
	}

	/** Presses the soft key that shows the given command. */
	public static void pressCommand(String label) throws Exception {
		if (!shows(label))
			throw new AssertionError("no soft key shows " + label);
		press(softKey(label).getName());
	}

	/** The MIDlet has ended: the emulator has gone back to its launcher. */
	public static boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Presses and lets go of a button: SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, SELECT, 0-9, * or #. */
	public static void press(String... names) throws Exception {
		for (String name : names) {
			hold(name);
			Thread.sleep(40);
			release(name);
			Thread.sleep(120);
		}
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		waitFor(what, condition, 20000);
	}

	public static void waitFor(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; soft keys " + game.softKeyLabels[0] + "/"
						+ game.softKeyLabels[1] + ", playing " + GameScreen.rendering + ", shown " + current());
			Thread.sleep(5);
		}
		// a screen polls its keys every 130 ms or so: a press before its first poll could read as held
		Thread.sleep(200);
	}
}
