package unnamed;

/**
 * Started by OK on the receiver's prompt: listens for the code SMS and tells the user to wait
 * for it.
 */
public class ReceiptHandler extends Thread {
	private SmsCodeReceiver receiver;

	public ReceiptHandler(SmsCodeReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		receiver.openConnection();
		receiver.showNotice("\u6b63\u5728\u7b49\u5f85\u9a8c\u8bc1\u7801\u77ed\u4fe1, \u8bf7\u7a0d\u5019..."); // waiting for the code SMS, please wait...
	}
}
