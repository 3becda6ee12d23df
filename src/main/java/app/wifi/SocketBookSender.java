/*
 * Sends a book over a plain TCP socket to a fixed address. It connects at the start of run() and
 * again whenever the base class calls connect() before sending the cover, and closeConnection
 * closes the streams and the socket.
 */
package app.wifi;

import android.content.Context;

import com.elnoren.document.Book;

import app.log.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketBookSender extends BookSender {

	public static final String SOCKET_TAG = "FileSendByBluetooth";
	
	public Socket socket;
	public SocketAddress address;
	
	/**
	 * Connects when run() starts, on the thread that runs it; a failed connect only logs, leaving
	 * the streams null so run() does nothing.
	 */
	public SocketBookSender(SocketAddress address, Book book, Context context) {
		super(book, context);
		this.address = address;
	}

	@Override
	public void run() {
		connect();
		super.run();
	}

	@Override
	public void closeConnection() {
		closeStreams();
		if (socket != null) {
			Logger.debug(SOCKET_TAG, "closeSocket().....");
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void connect() {
		// Each call creates a new Socket. connect without a timeout blocks until it succeeds or
		// fails, and a failure leaves the stream fields as they were.
		socket = new Socket();
		try {
			socket.connect(address);
			outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
