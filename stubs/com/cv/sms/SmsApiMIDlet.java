/*
 * Stand-in for the billing SDK's MIDlet base (the SDK itself can't be had). It holds no
 * purchase: paid stays false, so every code check and every send fails; only test code sets
 * it. The calls through which SmsCodeReceiver reports to the SDK each print one line.
 */
package com.cv.sms;

import javax.microedition.midlet.MIDlet;

public abstract class SmsApiMIDlet extends MIDlet {
	public static boolean paid = false;

	/** Is this the code that was paid for? Only when the purchase went through. */
	public boolean d(String code) {
		return paid;
	}

	public void a(boolean restart) {
		System.out.println("SmsApiMIDlet: forms reset");
	}

	public void b(int reason) {
		System.out.println("SmsApiMIDlet: failed, reason " + reason);
	}

	public void c() {
		System.out.println("SmsApiMIDlet: info left");
	}

	public void c(int result) {
		System.out.println("SmsApiMIDlet: code accepted " + result);
	}

	public void d() {
		System.out.println("SmsApiMIDlet: prompt declined");
	}
}
