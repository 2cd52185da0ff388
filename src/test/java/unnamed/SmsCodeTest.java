package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.cv.sms.SmsApiMIDlet;

import org.junit.Test;

/** The billing SDK's SMS code check, driven as the SDK and the operator would. */
public class SmsCodeTest {
	static final String OK = "\u786e\u5b9a";
	static final String RETURN = "\u8fd4\u56de";

	/** What the SDK stand-in has printed so far. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** System.out, copied into printed. */
	static class Tee extends PrintStream {
		/**
		 * Each byte goes to the wrapped stream first and then to printed, and autoflush is on so
		 * that lines reach the console at once.
		 */
		Tee(final PrintStream out) {
			super(new OutputStream() {
				public void write(int b) {
					out.write(b);
					printed.write(b);
				}
			}, true);
		}
	}

	static SmsCodeReceiver receiver() throws Exception {
		Phone.start();
		// Wrapped only once per JVM, since a second Tee would copy every byte into printed twice.
		if (!(System.out instanceof Tee))
			System.setOut(new Tee(System.out));
		// Cleared so that a line printed by an earlier test cannot satisfy waitForLine.
		printed.reset();
		SmsCodeReceiver receiver = new SmsCodeReceiver(Phone.midlet);
		// The game is the screen the receiver returns to, which the first test checks after
		// return.
		receiver.currentScreen = Phone.game;
		return receiver;
	}

	static void waitForLine(String line) throws Exception {
		Phone.waitFor("the line " + line, () -> printed.toString().contains(line));
	}

	static boolean showing(String title) {
		return Phone.current() instanceof Form && title.equals(Phone.current().getTitle());
	}

	/** The operator sends the code to port 5000. */
	static void sendCode(String code) throws Exception {
		MessageConnection operator = (MessageConnection) Connector.open("sms://+10086:5000");
		TextMessage message = (TextMessage) operator.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText(code);
		operator.send(message);
		operator.close();
	}

	@Test
	public void okWaitsForTheCodeSmsWhichIsCheckedAndTheNoticeGivesTheScreenBack() throws Exception {
		SmsCodeReceiver receiver = receiver();
		receiver.showPrompt("\u9a8c\u8bc1\u7801");
		Phone.waitFor("the prompt", () -> showing("\u63d0\u793a"));
		Phone.pressCommand(OK);
		// the notice: only return left
		Phone.waitFor("the notice", () -> showing("\u63d0\u793a") && !Phone.shows(OK));
		sendCode("1234");
		// Unpaid, the check fails with reason 4.
		waitForLine("SmsApiMIDlet: failed, reason 4");
		// in test code only: paid, the code is the right one
		SmsApiMIDlet.paid = true;
		try {
			sendCode("1234");
			waitForLine("SmsApiMIDlet: code accepted 1");
		} finally {
			SmsApiMIDlet.paid = false;
		}
		Phone.pressCommand(RETURN);
		Phone.waitFor("the game again", () -> Phone.current() == Phone.game);
		waitForLine("SmsApiMIDlet: forms reset");
		// the connection is closed: nobody listens any more
		try {
			sendCode("1234");
			throw new AssertionError("sent with nobody listening");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void backOnThePromptDeclines() throws Exception {
		SmsCodeReceiver receiver = receiver();
		receiver.showPrompt("\u9a8c\u8bc1\u7801");
		Phone.waitFor("the prompt", () -> showing("\u63d0\u793a"));
		Phone.pressCommand(RETURN);
		waitForLine("SmsApiMIDlet: prompt declined");
	}

	@Test
	public void theErrorFormLeadsToTheRetryPrompt() throws Exception {
		SmsCodeReceiver receiver = receiver();
		receiver.showError("\u53d1\u9001\u5931\u8d25");
		Phone.waitFor("the error form", () -> showing("\u9519\u8bef"));
		Phone.pressCommand(RETURN);
		Phone.waitFor("the retry prompt", () -> showing("\u63d0\u793a"));
		assertTrue(((javax.microedition.lcdui.StringItem) ((Form) Phone.current()).get(0)).getText().contains("\u91cd\u8bd5"));
		Phone.pressCommand(RETURN);
		waitForLine("SmsApiMIDlet: prompt declined");
		receiver.restoreScreen(false);
	}
}
