package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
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

	/** Waits for the title menu, and a moment more for it to listen to the keys. */
	public static void toTitle() throws Exception {
		waitFor("the title menu", () -> atTitle());
		Thread.sleep(300);
	}

	/** The title menu is up: its soft keys read OK and Quit. */
	public static boolean atTitle() {
		return !GameScreen.rendering && Main.display.getCurrent() == game
				&& "\u9000\u51fa".equals(game.softKeyLabels[1]);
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
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}
}
