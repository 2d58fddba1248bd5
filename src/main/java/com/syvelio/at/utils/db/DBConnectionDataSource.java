/*
 * Keeps one Statement from a JNDI DataSource usable. The constructor looks up the source and
 * connects, then schedules this task on its own Timer, first after 1 ms and then every period ms.
 * Each run reconnects if the last attempt failed; otherwise it probes with dummy selects and
 * reconnects when none returns a row. The public query methods share the Statement through the
 * synchronized execute.
 */
package com.syvelio.at.utils.db;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBConnectionDataSource extends TimerTask {
	private String jndi;
	private Statement statement;
	private boolean needReconnect = true;

	public DBConnectionDataSource(String jndi, long period) {
		super();

		this.jndi = jndi;

		renewConnection();

		Timer timer = new Timer();
		timer.scheduleAtFixedRate(this, 1, period);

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

		// Query results are copied into a CachedRowSet and a shared copy is returned, so the rows
		// stay readable after the next call on the same Statement closes its ResultSet. A type
		// other than 0, 1 or 2 returns null.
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
			Context initialContext = new InitialContext();
			DataSource datasource = (DataSource) initialContext.lookup(jndi);
			statement = datasource.getConnection().createStatement();

			needReconnect = false;

			System.out.println("[i] CONNECTION ESTABLISHED : " + jndi);
		} catch (Exception e) {
			e.printStackTrace();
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
				// The three probes cover different dialects: plain SELECT 1, Oracle's DUAL and
				// DB2's SYSIBM.SYSDUMMY1. The first one to return a row ends the check.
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

		System.out.println("[!] CONNECTION FAILED: " + jndi);

		needReconnect = true;
		// If this attempt also fails, needReconnect stays true and the next run retries.
		renewConnection();
	}
}
