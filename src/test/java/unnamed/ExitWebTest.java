/*
 * Checks that OK on the info screen ends the MIDlet and asks the emulator to open a web page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class ExitWebTest {

	@Test
	public void okOnTheInfoScreenAsksForTheWebPageAndEndsTheGame() throws Exception {
		final GameScreen game = Phone.start();
		final String[] asked = new String[1];
		// The emulator reports the platform request as a message, and its text is kept here.
		Message.addListener((level, title, text, error) -> asked[0] = text);
		ExitTest.toInfoScreen(game);
		Phone.press("SOFT1");
		Phone.waitFor("the end", () -> Phone.ended() && asked[0] != null);
		assertEquals("MIDlet requests that the device handle the following URL: http://wap.publisher.example", asked[0]);
	}
}
