/*
 * Stores sessions as rows in T_SESSIONDATA, choosing SQL Server or Oracle date syntax from the
 * driver class name, and periodically expires overdue rows. The constructor opens the connection
 * and schedules this TimerTask, whose run calls expireSession; that selects live rows whose create
 * date plus STN_EXPIRATION_TIME minutes lies before now and starts one ExpirationAgent thread per
 * row. Each agent rebuilds the callback from the class name stored by addSession, calls it with
 * the session id and expire data, then marks the row expired. renewSession moves the create date
 * to now so the window restarts, and ignoreSession marks a session invalid. getSessionData returns
 * data only for rows that are live and inside their window, while the status and comment lookups
 * read by id alone.
 */
package com.syvelio.at.utils.session;

import com.syvelio.at.utils.db.DBConnectionDirect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * @description : A simple session manager backed by the T_SESSIONDATA table
 * */

public class SessionManager  extends TimerTask {

	private DBConnectionDirect connection;
	private static long period = 30*1000;
	/**
	 * Interval handed to Timer.scheduleAtFixedRate, which takes milliseconds, so 30*1000 gives one
	 * expiry sweep every 30 seconds.
	 */
	private static long expireCheck = 30*1000;

	/**
	 * Rows in STATUS_EXPIRED or STATUS_IGNORED are excluded by renew, ignore, getSessionData and
	 * the expiry sweep; STATUS_GENERATED and STATUS_RENEW are both treated as live.
	 */
	public static class Status {
		public static final String STATUS_GENERATED = "STATUS_GENERATED";
		public static final String STATUS_RENEW = "STATUS_RENEW";
		public static final String STATUS_EXPIRED = "STATUS_EXPIRED";
		public static final String STATUS_IGNORED = "STATUS_IGNORED";
	}

	/**
	 * Matches the Oracle TO_DATE mask 'RRRRMMDDHH24MISS' used in every Oracle query, digit for
	 * digit with no separators.
	 */
	private static DateTimeFormatter oracleDateFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/**
	 * Produces the yyyy-mm-dd hh:mi:ss text that SQL Server's CONVERT style 120 parses.
	 */
	private static DateTimeFormatter microsoftDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Set once in the constructor to "microsoft" or "oracle"; every method picks its SQL dialect
	 * and date formatter from this value.
	 */
	private String dbType = "";

	/**
	 * Data[Input] : The value for storing
	 * ExpireData[output] : The value after session expiration
	 * ExpirationTime[input] : in minutes
	 * SessionInvoke[input] : A callback invoke after session expiration (it must be public class)
	 * */

	public static interface SessionInvoke {
		/**
		 * Implementations are built by reflection from their stored class name, so they need a
		 * public no-argument constructor; each call happens on a new thread, before the row is
		 * marked expired.
		 */
		public void callOnExpirationTime(String sessionId, String expireData);
	}
	/**
	 * With this constructor, you can manage sessions for your application
	 * @constructor
	 * @param connection Database url connection
	 * @param driver Database driver address
	 * */

	public SessionManager(String connection, String driver, String user, String password) {
		// Automatically check for the expire date and invoke the defined class
		try {
			// Matching is a case-sensitive substring test on the driver class name, microsoft
			// checked first; e.g. oracle.jdbc.driver.OracleDriver yields "oracle".
			if ( driver.contains("microsoft") )
				this.dbType = "microsoft";
			else if ( driver.contains("oracle") )
				this.dbType = "oracle";

			this.connection = new DBConnectionDirect(connection,driver,user,password,period);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		 
		Timer timer = new Timer( );
		// Timer() runs a non-daemon thread, so the JVM stays alive after main returns; the first
		// sweep runs after 1 ms, then every expireCheck ms.
		timer.scheduleAtFixedRate(this,1,expireCheck);
	}
	/**
	 * Adding a session to database
	 * @param data
	 * @param expirationData
	 * @param expirationTime
	 * @param sessionInvoke
	 * */
	public String addSession(String data, String expirationData, Integer expirationTime,SessionInvoke sessionInvoke ) {
		String query = null;
		
		// With a callback the column list and VALUES grow by one, giving 7 parameters instead of
		// 6, so the binds below must follow the same sessionInvoke != null test.
		if ( dbType.equals("microsoft") ) {
			query = "INSERT INTO T_SESSIONDATA (STN_UNIQUE_ID, STN_DATA, STN_EXPIRE_DATA, STN_STATUS," +
					"STN_CREATE_DATE,STN_EXPIRATION_TIME"+(sessionInvoke!=null?",STN_SESSION_INVOKE_CLASS":"")+
					") VALUES (?,?,?,?,CONVERT(datetime,?,120),?"+(sessionInvoke!=null?",?":"")+")";
		}
		else if ( dbType.equals("oracle") ) {
			query = "INSERT INTO T_SESSIONDATA (STN_UNIQUE_ID, STN_DATA, STN_EXPIRE_DATA, STN_STATUS," +
					"STN_CREATE_DATE,STN_EXPIRATION_TIME"+(sessionInvoke!=null?",STN_SESSION_INVOKE_CLASS":"")+
					") VALUES (?,?,?,?,TO_DATE(?,'RRRRMMDDHH24MISS'),?"+(sessionInvoke!=null?",?":"")+")";
		}
		
		PreparedStatement statement = null;

		try {
			// The id is "PSM-" plus a random UUID, 40 characters in all, and it is what every
			// other method looks rows up by.
			String sessionId = "PSM-"+UUID.randomUUID().toString();
			statement = this.getConnection().getStatement(query);
			// preparing the statement for execution
			statement.setString(1,sessionId);
			statement.setString(2,data);
			statement.setString(3,expirationData);
			statement.setString(4, Status.STATUS_GENERATED);
			// Creation time comes from the JVM's local clock while expiry is computed in SQL as
			// create date plus the minute count; e.g. created at 10:00:00 with 1 minute, the row
			// is live through 10:01:00 inclusive.
			if ( dbType.equals("oracle") )
				statement.setString(5,oracleDateFormatter.format(LocalDateTime.now()));
			else if ( dbType.equals("microsoft") )
				statement.setString(5,microsoftDateFormatter.format(LocalDateTime.now()));
			// The minute count is bound as text; a null expirationTime throws NullPointerException
			// here, which the SQLException handler does not catch.
			statement.setString(6,expirationTime.toString());
			if ( sessionInvoke != null)
				statement.setString(7,sessionInvoke.getClass().getName());
			statement.execute();
			return sessionId;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
		// null tells the caller the insert failed.
		return null;
	}
	/**
	 * To renew the session again. Working based on the expiration time.
	 * @param session Session unique identifier
	 * */
	public void renewSession(String session) {
		String query = null;
		
		// Updates only a live row still inside its window: status becomes STATUS_RENEW and the
		// create date becomes now, giving another full STN_EXPIRATION_TIME minutes. Renewing an
		// expired, ignored or unknown id changes nothing and reports nothing.
		if ( dbType.equals("microsoft") ) {
			query = "UPDATE T_SESSIONDATA SET STN_STATUS=?,STN_CREATE_DATE=CONVERT(datetime, ?, 120) "+
			"WHERE STN_STATUS NOT IN (?,?) AND STN_UNIQUE_ID=? AND (CONVERT(datetime, ?, 120) <= DATEADD(MINUTE, STN_EXPIRATION_TIME, STN_CREATE_DATE))";
		}
		else if ( dbType.equals("oracle") ) {
			query = "UPDATE T_SESSIONDATA SET STN_STATUS=?,STN_CREATE_DATE=TO_DATE(?,'RRRRMMDDHH24MISS')"+
			" WHERE STN_STATUS NOT IN (?,?) AND STN_UNIQUE_ID=? AND (TO_DATE(?,'RRRRMMDDHH24MISS') <= STN_CREATE_DATE + numtodsinterval(STN_EXPIRATION_TIME, 'minute'))";
		}
		PreparedStatement statement = null;
		
		try {
			statement = this.getConnection().getStatement(query);
			statement.setString(1,Status.STATUS_RENEW);
			
			if ( dbType.equals("oracle") )
				statement.setString(2, oracleDateFormatter.format(LocalDateTime.now()));
			else if ( dbType.equals("microsoft") )
				statement.setString(2, microsoftDateFormatter.format(LocalDateTime.now()));
			
			statement.setString(3, Status.STATUS_EXPIRED);
			statement.setString(4, Status.STATUS_IGNORED);
			statement.setString(5,session);
			
			// Parameters 2 and 6 both hold now but are formatted by separate calls, so they can
			// differ by a second if the clock ticks in between.
			if ( dbType.equals("oracle") )
				statement.setString(6, oracleDateFormatter.format(LocalDateTime.now()));
			else if ( dbType.equals("microsoft") )
				statement.setString(6, microsoftDateFormatter.format(LocalDateTime.now()));
			
			statement.execute();
		} catch (SQLException e) {
			// IGNORE
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
	}
	/**
	 * Set the session as invalid
	 * @param session
	 * @return {@link Boolean}
	 * */
	public Boolean ignoreSession(String session) {
		String query = null;
		
		// Only a live row inside its window is changed, so a second call on the same id returns
		// false because IGNORED rows no longer match.
		if ( dbType.equals("microsoft") )
			query = "UPDATE T_SESSIONDATA SET STN_STATUS=?"+
					" WHERE STN_STATUS != ?"+
					" AND STN_STATUS != ?"+
					" AND STN_UNIQUE_ID=?"+
					" AND (CONVERT(datetime, ?, 120) <= DATEADD(MINUTE, STN_EXPIRATION_TIME, STN_CREATE_DATE))";
		else if ( dbType.equals("oracle") )
			query = "UPDATE T_SESSIONDATA SET STN_STATUS=?"+ 
					" WHERE STN_STATUS != ?"+
					" AND STN_STATUS != ?"+
					" AND STN_UNIQUE_ID=?"+
					" AND (TO_DATE(?,'RRRRMMDDHH24MISS') <= STN_CREATE_DATE + numtodsinterval(STN_EXPIRATION_TIME, 'minute'))";
		
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().getStatement(query);
			
			statement.setString(1,Status.STATUS_IGNORED);
			statement.setString(2,Status.STATUS_EXPIRED);
			statement.setString(3,Status.STATUS_IGNORED);
			statement.setString(4,session);
			
			if ( dbType.equals("oracle") )
				statement.setString(5, oracleDateFormatter.format(LocalDateTime.now()));
			else if ( dbType.equals("microsoft") )
				statement.setString(5, microsoftDateFormatter.format(LocalDateTime.now()));
			
			statement.execute();
			// After execute of an UPDATE, getUpdateCount is the number of rows changed, so true
			// means the session was live and is now ignored.
			return statement.getUpdateCount() > 0;
		} catch (SQLException e) {
			// IGNORE
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Returning the active session data from a valid session. 
	 * @param session
	 * @return {@link String} or NULL
	 * */
	public String getSessionData(String session) {
		String query = null;
		
		// Same live-and-in-window filter as renewSession, but reading does not move the create
		// date, so it never extends the session.
		if ( dbType.equals("microsoft") )
			query = "SELECT * FROM T_SESSIONDATA WHERE STN_STATUS NOT IN (?,?) AND STN_UNIQUE_ID=? "+
					"AND (CONVERT(datetime, ?, 120) <= DATEADD(MINUTE, STN_EXPIRATION_TIME, STN_CREATE_DATE))";
		else if ( dbType.equals("oracle") )
			query = "SELECT * FROM T_SESSIONDATA WHERE STN_STATUS NOT IN (?,?) AND STN_UNIQUE_ID=? "+
					"AND (TO_DATE(?,'RRRRMMDDHH24MISS') <= STN_CREATE_DATE + numtodsinterval(STN_EXPIRATION_TIME, 'minute'))";
		
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().getStatement(query);
			// preparing the statement for execution
			statement.setString(1,Status.STATUS_IGNORED);
			statement.setString(2,Status.STATUS_EXPIRED);
			statement.setString(3,session);
			
			if ( dbType.equals("microsoft") )
				statement.setString(4, microsoftDateFormatter.format(LocalDateTime.now()));
			else if ( dbType.equals("oracle") )
				statement.setString(4, oracleDateFormatter.format(LocalDateTime.now()));
			
			ResultSet result = statement.executeQuery();
			
			// No data => return null
			if ( result == null || !result.next() )
				return null;
			return result.getString("STN_DATA");
			
		} catch (SQLException e) {
			// IGNORE
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Return a session status
	 * @param session
	 * @return {@link String} or NULL
	 * */
	public String getSessionStatus(String session) {
		// No status or time filter: expired and ignored rows still return their status, and a row
		// past its window keeps showing GENERATED or RENEW until a sweep marks it.
		String query = "SELECT * FROM T_SESSIONDATA WHERE STN_UNIQUE_ID=?";
		
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().getStatement(query);
			// preparing the statement for execution
			statement.setString(1,session);
			
			ResultSet result = statement.executeQuery();
			
			// No data => return null
			if ( result == null || !result.next() )
				return null;
			return result.getString("STN_STATUS");
			
		} catch (SQLException e) {
			// IGNORE
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Return a comment related to the defined session
	 * @param session
	 * @return {@link String} or NULL
	 * */
	public String getComment(String session) {
		// Reads by id alone, so comments stay readable after the session expires or is ignored.
		String query = "SELECT * FROM T_SESSIONDATA WHERE STN_UNIQUE_ID=?";
		
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().getStatement(query);
			// preparing the statement for execution
			statement.setString(1,session);
			
			ResultSet result = statement.executeQuery();
			
			// No data => return null
			if ( result == null || !result.next() )
				return null;
			return result.getString("STN_COMMENT");
			
		} catch (SQLException e) {
			// IGNORE
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Add a comment for the defined session
	 * @param session
	 * @param comment
	 * @return {@link Boolean}
	 * */
	public Boolean addComment(String session, String comment) {
		// Writes whatever the status or time; true means at least one row with this id exists.
		String query = "UPDATE T_SESSIONDATA SET STN_COMMENT=? WHERE STN_UNIQUE_ID=?";
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().getStatement(query);
			// preparing the statement for execution
			statement.setString(1,comment);
			statement.setString(2,session);
			
			int count = statement.executeUpdate();
			
			return count > 0;
		} catch (SQLException e) {
			// IGNORE
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * To set the session to expire and then call the specified invoke
	 * @see ExpirationAgent#run()
	 * */
	private void expireSession() {
		
		String query = null;
		
		// Picks rows past their window that are not yet ignored or expired; e.g. created 10:00:00
		// with 1 minute, the row is picked by the first sweep after 10:01:00, up to about 30 s
		// later with the default interval.
		if ( dbType.equals("microsoft") )
			query = "SELECT * FROM T_SESSIONDATA WHERE (CONVERT(datetime, ?, 120) > DATEADD(MINUTE, STN_EXPIRATION_TIME, STN_CREATE_DATE)) AND STN_STATUS NOT IN (?,?)";
		else if ( dbType.equals("oracle") )
			query = "SELECT * FROM T_SESSIONDATA WHERE (TO_DATE(?,'RRRRMMDDHH24MISS') > STN_CREATE_DATE + numtodsinterval(STN_EXPIRATION_TIME, 'minute')) AND STN_STATUS NOT IN (?,?)";
		
		PreparedStatement statement = null;
		
		try {
			statement = this.connection.getStatement(query);
			if ( dbType.equals("microsoft") )
				statement.setString(1, microsoftDateFormatter.format(LocalDateTime.now()));
			else if ( dbType.equals("oracle") )
				statement.setString(1, oracleDateFormatter.format(LocalDateTime.now()));
			
			statement.setString(2,Status.STATUS_IGNORED);
			statement.setString(3,Status.STATUS_EXPIRED);
			
			ResultSet result = statement.executeQuery();

			// Each overdue row gets its own agent thread; the row's status changes only when that
			// agent's update runs, and until then later sweeps still select it.
			while (result.next()) {
				ExpirationAgent ea = new ExpirationAgent(
						result.getString("STN_SESSION_INVOKE_CLASS"),
						result.getString("STN_EXPIRE_DATA"),
						result.getString("STN_UNIQUE_ID"),
						this);
				new Thread(ea).start();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			try {
				statement.close();
			} catch (Exception e) {
				// IGNORE
				e.printStackTrace();
			}
		}
	}

	public DBConnectionDirect getConnection() {
		return this.connection;
	}

	/**
	 * Built on the timer thread during a sweep, then run on its own thread; it holds one row's id,
	 * expire data and the manager whose connection it uses for the final update.
	 */
	public static class ExpirationAgent implements Runnable {

		SessionInvoke sessionInvoke = null;
		String expirationData = null;
		SessionManager sessionManager = null;
		String sessionId = null;

		public ExpirationAgent(String className, String expirationData , String sessionId, SessionManager sessionManager) {
			this.expirationData = expirationData;
			this.sessionId = sessionId;
			this.sessionManager = sessionManager;
			try {
				// A null or blank name means no callback was registered. A class that fails to
				// load, lacks a public no-arg constructor or is not a SessionInvoke is printed and
				// leaves sessionInvoke null, so the row is still expired.
				if ( className != null && !className.trim().equals("") ) {
					Class clazz = Class.forName(className);
					this.sessionInvoke = (SessionInvoke)clazz.getConstructor().newInstance();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			PreparedStatement statement = null;
			try {
				// The callback runs before the status update; an exception from it jumps to the
				// catch below and skips the update, so the row stays live for the next sweep.
				if ( this.sessionInvoke != null )
					this.sessionInvoke.callOnExpirationTime(this.sessionId, this.expirationData);
				/**
				 *  Setting the session status to expire 
				 * */

				String query = "UPDATE T_SESSIONDATA SET STN_STATUS=? WHERE STN_UNIQUE_ID=?";

				// The update is by id alone, with no status or time check.
				statement = this.sessionManager.getConnection().getStatement(query);
				statement.setString(1,Status.STATUS_EXPIRED);
				statement.setString(2,this.sessionId);

				statement.execute();

				System.out.println("[i] SESSION "+this.sessionId+" HAS BEEN EXPIRED.");

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					statement.close();
				} catch (Exception e) {
					// IGNORE
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Demonstration: creates a 1-minute session, waits 10 s, prints its data, ignores it twice
	 * (the second call returns false), then prints again, which yields null.
	 */
	public static void main(String[] args) {
		SessionManager sm = new SessionManager("jdbc:oracle:thin:@localhost:1588:airline",
				"oracle.jdbc.driver.OracleDriver",
				"test",
				"test");
		
		SessionInvokeTest sessionInvoke = new SessionInvokeTest();
		
		String session = sm.addSession("Data", "ExpireData", 1, sessionInvoke);

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("-->"+sm.getSessionData(session));
		sm.ignoreSession(session);
		sm.ignoreSession(session);
		System.out.println("-->"+sm.getSessionData(session));
	}

	/**
	 * Called by the timer to expire the sessions whose expiration time has passed
	 * */
	@Override
	public void run() {
		// Runs on the Timer thread; the sweep only reads rows and starts agents, and the status
		// writes happen on the agent threads.
		this.expireSession();
	}
}
