/*
 * Keeps a DriverManager connection and one Statement usable. The constructor loads the driver,
 * connects and schedules this task on its own Timer, first after 1 ms and then every period ms.
 * Each run reconnects if the last attempt failed; otherwise it probes with dummy selects and
 * reconnects when none returns a row. Queries go through the synchronized execute, and stop
 * cancels the timer and closes both objects.
 */
package com.syvelio.at.utils.db;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This DBConnectionDirect use java.sql.DriverManager to connect and manage connection. 
 */

public class DBConnectionDirect extends TimerTask {

	private String url;
	private String user;
	private String pass;
	private Connection connection;
	private Statement statement;
	private boolean needReconnect = true;
	private Timer timer;
	/**
	 * Stays true until the first successful connect, so only failures before then print a stack
	 * trace; reconnect failures after that are silent.
	 */
	private boolean initiationTime = true;
	/**
	 * Set by stop to hide the connected and failed messages.
	 */
	private boolean stopped = false;

	public DBConnectionDirect(String url, String driver, String user,
			String pass, long period) throws ClassNotFoundException {
		super();

		this.url = url;
		this.user = user;
		this.pass = pass;

		// Loading the driver class lets DriverManager find it for url; an unknown class name
		// throws before any connect.
		Class.forName(driver);

		renewConnection();

		timer = new Timer();
		timer.scheduleAtFixedRate(this, 1, period);
	}

	public void stop() {

		// Timer.cancel lets a run already in progress finish, so stopped also hides that run's
		// messages.
		timer.cancel();
		stopped = true;
		try {
			statement.close();
		} catch (SQLException e) {
		}

		try {
			connection.close();
		} catch (SQLException e) {
		}

	}
	/**
	 * Returns the current Connection, which renewConnection replaces after a failed probe, so a
	 * held reference can go stale; the same holds for getStatement.
	 */
	public Connection getConnection() {
		return connection;
	}

	public Statement getStatement() {
		return statement;
	}

	
	public ResultSet executeQuery(String query) throws SQLException {
		return (ResultSet) execute(query, 0);
	}

	public boolean execute(String query) throws SQLException {
		return (boolean) execute(query, 1);
	}

	public int executeUpdate(String query) throws SQLException {
		return (int) execute(query, 2);
	}

	/**
	 * Prepares on the current connection; the returned statement is not kept here, so closing it
	 * is left to the caller.
	 */
	public PreparedStatement getStatement(String query) throws SQLException {
		return connection.prepareStatement(query);
	}

	/**
	 * @param query
	 * @param type
	 *            0: executeQuery
	 *            <p>
	 *            1: execute
	 *            <p>
	 *            2: executeUpdate
	 * @throws SQLException
	 */
	private synchronized Object execute(String query, int type)
			throws SQLException {

		// The shared CachedRowSet copy keeps rows readable after the next execute closes the
		// Statement's ResultSet; an unknown type returns null.
		switch (type) {
		case 0:
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			crs.populate(statement.executeQuery(query));
			return crs.createShared();
		case 1:
			return new Boolean(statement.execute(query));
		case 2:
			return new Integer(statement.executeUpdate(query));
		}
		return null;
	}

	private void renewConnection() {

		try {
			connection = DriverManager.getConnection(url, user, pass);
			statement = connection.createStatement();

			needReconnect = false;

			if (!stopped)
				System.out.println("[i] CONNECTION ESTABLISHED : " + url);
			
			initiationTime = false;
		} catch (SQLException e) {

			if (initiationTime) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void run() {
		if (needReconnect) {
			renewConnection();
			return;
		}

		if (statement != null) {

			try {
				ResultSet result = executeQuery("SELECT 1");
				if (result.next())
					return;
			} catch (Exception e) {
			}

			try {
				ResultSet result = executeQuery("SELECT 1 FROM DUAL");
				if (result.next())
					return;
			} catch (Exception e) {
			}

			try {
				ResultSet result = executeQuery("SELECT 1 FROM SYSIBM.SYSDUMMY1");
				if (result.next())
					return;
			} catch (Exception e) {
			}
		}

		if (!stopped)
			System.out.println("[!] CONNECTION FAILED: " + url);

		needReconnect = true;
		renewConnection();
	}
}
