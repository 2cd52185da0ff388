/*
 * Stand-in for the phone's SMS, in place of MicroEmulator's empty class of this name (project
 * classes come first on the class path). It carries text messages within one JVM:
 * "sms://:PORT" listens on a port, "sms://+NUMBER:PORT" sends to whoever listens there.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	private static final Hashtable listening = new Hashtable();

	private String address;
	private String port;
	private MessageListener listener;
	private final Vector inbox = new Vector();

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		connection.port = portOf(name);
		if (name.startsWith("sms://:"))
			listening.put(connection.port, connection);
		return connection;
	}

	private static String portOf(String address) {
		return address.substring(address.lastIndexOf(':') + 1);
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	/**
	 * Only text messages are made here, where a WMA connection would also make binary ones.
	 */
	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type))
			throw new IllegalArgumentException(type);
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	/**
	 * Always 1 here, where WMA's numberOfSegments counts the segments the message needs and gives
	 * 0 when it cannot be sent.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		synchronized (inbox) {
			while (inbox.isEmpty()) {
				try {
					inbox.wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			Message message = (Message) inbox.firstElement();
			inbox.removeElementAt(0);
			return message;
		}
	}

	public void send(Message message) throws IOException {
		final Connection to = (Connection) listening.get(portOf(message.getAddress()));
		if (to == null)
			throw new IOException("nobody listens on " + message.getAddress());
		synchronized (to.inbox) {
			to.inbox.addElement(message);
			to.inbox.notifyAll();
		}
		if (to.listener != null) {
			new Thread() {
				public void run() {
					to.listener.notifyIncomingMessage(to);
				}
			}.start();
		}
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	/**
	 * This only drops the listener registration. Calls after close go on working here, where WMA
	 * makes them throw IOException.
	 */
	public void close() {
		if (listening.get(port) == this)
			listening.remove(port);
	}

	private static class Text implements TextMessage {
		private String address;
		private String text;
		private final Date timestamp = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
