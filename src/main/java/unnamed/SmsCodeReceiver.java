/*
 * Listens for text messages on an SMS port, hands each message's text to the MIDlet, and manages
 * prompt, notice and error forms. openConnection opens connectionUrl and registers this object as
 * listener; notifyIncomingMessage then starts a thread whose run receives the message and calls
 * midlet.d with its text, followed by midlet.c(1) if that returns true or midlet.b(4) if not, and
 * midlet.b(3) on an exception. Each show method replaces one form and makes it current.
 * commandAction dispatches on which form fired, and restoreScreen returns to currentScreen,
 * optionally closing the connection, then drops all four forms.
 */
package unnamed;

import com.cv.sms.SmsApiMIDlet;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsCodeReceiver implements CommandListener, Runnable,
		MessageListener {
	public SmsApiMIDlet midlet;

	public Display display;

	private MessageConnection connection;
	private Message receivedMessage;

	private Form promptForm;
	private Form notifyForm;
	private Form errorForm;
	private Form infoForm;

	private Command okCommand;
	private Command returnCommand;

	public String port;
	public String connectionUrl;

	public int state = 1;
	/**
	 * Screen restoreScreen returns to; nothing in this class assigns it.
	 */
	public Displayable currentScreen;
	public String lastText;

	public String[] smsStrings;

	public SmsCodeReceiver(SmsApiMIDlet midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);

		initFields();
	}

	/**
	 * With restart true the connection is closed before returning, so a new openConnection is
	 * needed to receive again.
	 */
	public void restoreScreen(boolean restart) {
		if (restart)
			closeConnection();
		display.setCurrent(currentScreen);

		resetForms();
	}

	public void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			connection = null;
		}
	}

	public void commandAction(Command command, Displayable displayable) {

		if (displayable.equals(promptForm)) {
			if (command.equals(okCommand)) {
				// OK on the prompt starts a ReceiptHandler thread built with this object; any
				// other command on it calls midlet.d().
				new ReceiptHandler(this).start();
			} else {
				midlet.d();
			}
		} else if (displayable.equals(errorForm)) {
			if (command.equals(returnCommand)) {
				// Returning from the error form brings up a fresh prompt offering another try.
				showPrompt("是否重试一次？");
			}
		} else if (displayable.equals(infoForm)) {
			if (command.equals(returnCommand)) {
				midlet.c();
			}
		} else if (displayable.equals(notifyForm)) {
			if (command.equals(returnCommand)) {
				restoreScreen(true);
			}
		}
	}

	public void openConnection() {
		try {
			// Any previous connection is closed first, so only one connection is open and
			// registered at a time.
			if (connection != null) {
				closeConnection();
			}

			connection = (MessageConnection) Connector.open(connectionUrl);

			connection.setMessageListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initFields() {
		port = ":5000";

		connectionUrl = "sms://" + port;
		okCommand = new Command("确定", Command.OK, 1);
		returnCommand = new Command("返回", Command.BACK, 1);
	}

	public void notifyIncomingMessage(MessageConnection mc) {
		// Only the current connection starts a thread; receive blocks, so it runs outside the
		// listener callback.
		if (mc == connection) {
			System.out.println("Get Receive Msg!");
			new Thread(this).start();
		}
	}

	private void resetForms() {
		midlet.a(true);

		errorForm = null;
		notifyForm = null;
		infoForm = null;
		promptForm = null;

		System.gc();
	}

	public void run() {
		try {
			// Blocks until a message is available on the connection.
			receivedMessage = connection.receive();
			if ((receivedMessage != null)
					&& (receivedMessage instanceof TextMessage)) {
				if (midlet.d(((TextMessage) receivedMessage)
						.getPayloadText())) {
					System.out.println("Right ValidateCode!");
					midlet.c(1);
				} else {
					System.out.println("Wrong ValidateCode!");
					midlet.b(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			midlet.b(3);
		}
	}

	public void showError(String txt) {
		// Any old form is dropped before a new one is built; System.gc is only a hint to the VM.
		if (errorForm != null) {
			errorForm = null;
			System.gc();
		}
		errorForm = new Form("错误");
		errorForm.append(txt);
		errorForm.addCommand(returnCommand);
		errorForm.setCommandListener(this);
		display.setCurrent(errorForm);
	}

	public void showPrompt(String txt) {
		if (promptForm != null) {
			promptForm = null;
			System.gc();
		}
		promptForm = new Form("提示");
		promptForm.append(txt);
		promptForm.addCommand(okCommand);
		promptForm.addCommand(returnCommand);
		promptForm.setCommandListener(this);
		display.setCurrent(promptForm);
	}

	public void showNotice(String txt) {
		if (notifyForm != null) {
			notifyForm = null;
			System.gc();
		}
		notifyForm = new Form("提示");
		notifyForm.append(txt);
		notifyForm.addCommand(returnCommand);
		notifyForm.setCommandListener(this);
		display.setCurrent(notifyForm);
	}
}
