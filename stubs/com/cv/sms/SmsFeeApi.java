/*
 * Stand-in for the billing SDK, which sends premium SMS. It has no price list and answers
 * unpaid: each send throws unless SmsApiMIDlet.paid is set, which only test code does.
 */
package com.cv.sms;

public abstract class SmsFeeApi extends SmsApiMIDlet {

	public static String getPrice(int feeIndex) {
		return "";
	}

	public static String a(int feeIndex) {
		return "";
	}

	public void sendQuick(String channel, int feeIndex) {
		send("channel " + channel + ", fee " + feeIndex);
	}

	public void b(String code, String service, String body, int feeIndex) {
		send(code + " " + service + " " + body);
	}

	private void send(String what) {
		if (!paid)
			throw new SecurityException("not paid: " + what);
		System.out.println("SmsFeeApi: sent " + what);
	}
}
