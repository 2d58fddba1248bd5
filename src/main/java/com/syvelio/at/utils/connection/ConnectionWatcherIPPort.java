/*
 * Checks on a timer whether a TCP port accepts connections. Each run opens a socket to host and
 * port and closes it at once. Any exception, such as a refused connection or an unknown host,
 * hands dataHolder to the handler's doOnConnectionLost. main shows the setup, scheduling a check
 * every 1000 ms.
 */
package com.syvelio.at.utils.connection;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionWatcherIPPort extends TimerTask {

	private String host;
	private int port = 7700;
	private Object dataHolder;
	private ConnectionHandlerInterface ch;

	public ConnectionWatcherIPPort(String host, int port, Object dataHolder,
			ConnectionHandlerInterface ch) {
		super();
		this.host = host;
		this.port = port;
		this.dataHolder = dataHolder;
		this.ch = ch;
	}

	public static void main(String[] args) {

		Integer dataHolder = 0;

		TimerTask con = new ConnectionWatcherIPPort("localhost",7700, dataHolder,
				new ConnectionHandlerInterface() {

					@Override
					public void doOnConnectionLost(Object object) {
						System.out.println(object);
					}
				});

		Timer timer = new Timer();
		timer.scheduleAtFixedRate(con, 1, 1000);

	}

	@Override
	public void run() {

		try {
			Socket socket = new Socket(host, port);
			DataInputStream dis = new DataInputStream(socket.getInputStream());

			// Nothing is read; a successful connect is the whole check.
			dis.close();
			socket.close();

		} catch (Exception e) {
			ch.doOnConnectionLost(dataHolder);
		}
	}
	
	public interface ConnectionHandlerInterface {
		void doOnConnectionLost(Object dataHolder);
	}
}
