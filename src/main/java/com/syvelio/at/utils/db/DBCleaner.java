/*
 * Interactive console tool that deletes all rows from the tables of one schema. main loops
 * forever. getValuesFromUser reads the database type and connection values from standard input
 * into static fields. startClearProcess then builds the JDBC URL from them, connects, lists the
 * schema's tables, lets the user choose which to clear, and runs a delete on each chosen table.
 * Any exception is printed and the loop starts over.
 */
package com.syvelio.at.utils.db;

import com.syvelio.at.utils.string.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class DBCleaner {

	/**
	 * Each constant holds its menu label and a JDBC URL pattern, whose {0}, {1} and {2} go to
	 * StringUtils.inject along with ip, port and dbName in that order. It also holds the driver
	 * class loaded before connecting.
	 */
	public enum DatabaseType {

		MSSQLSERVER("Microsoft SQL Server",
				"jdbc:sqlserver://{0}:{1};DatabaseName={2};",
				"com.microsoft.sqlserver.jdbc.SQLServerDriver"),
		ORACLE("Oracle Srver", "jdbc:oracle:thin:@{0}:{1}:{2}",
				"oracle.jdbc.driver.OracleDriver");

		String name;
		String pattern;
		String driver;

		private DatabaseType(String name, String pattern, String driver) {
			this.name = name;
			this.pattern = pattern;
			this.driver = driver;
		}

		public String getName() {
			return name;
		}

		public String getDriver() {
			return driver;
		}

		public String getPattern() {
			return pattern;
		}
	}

	private static String url = "";
	private static DatabaseType databaseType;
	private static String driver = "";
	private static String ip = "";
	private static String port = "";
	private static String schema = "";
	private static String dbName = "";
	private static String user = "";
	private static String pass = "";

	/**
	 * Menu number i in getValuesFromUser selects databaseList.get(i), in enum declaration order.
	 */
	private static List<DatabaseType> databaseList = new ArrayList<DatabaseType>();
	static {
		for (DatabaseType e : DatabaseType.values())
			databaseList.add(e);
	}

	public static void main(String[] args) {

		// Never exits by itself; after each run or failure the user is asked for new values.
		while (true) {
			System.out
					.println("=============================================================");
			System.out
					.println("==================   DATABASE CLEANER   =====================");
			System.out
					.println("==================     Version  0.1     =====================");
			System.out
					.println("=============================================================");

			try {
				getValuesFromUser();
				startClearProcess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private static void startClearProcess() throws ClassNotFoundException,
			SQLException {

		url = StringUtils.inject(databaseType.getPattern(), new String[] { ip,
				port, dbName });
		driver = databaseType.driver;

		Class.forName(driver);
		Connection conn = DriverManager.getConnection(url, user, pass);

		List<String> tables = getAllTables(conn,schema);

		tables = confirmTableToTruncate(tables);
		clearTables(conn, tables);
		conn.close();

	}

	/**
	 * Copies every table into result, the clear list, and empties the passed-in list to reuse it
	 * as the ignore list, so the caller's list is changed. Both lists are numbered as one run: the
	 * clear list takes 0 to i-1 and the ignore list i to i+j-1. With 3 to clear and 2 ignored, t,4
	 * moves the second ignored table back. Commands come from Scanner.next, so they hold no
	 * spaces; any other text just shows the lists again.
	 */
	private static List<String> confirmTableToTruncate(List<String> tables) {

		List<String> result = new ArrayList<String>();

		result.addAll(tables);
		tables.clear();

		Scanner sc = new Scanner(System.in);

		whileLabel: while (true) {

			int i = 0;
			System.out.println("------- TABLES STATUS -------");
			for (; i < result.size(); i++) {
				System.out.println("[" + i + "][ WILL CLEAR ] "
						+ result.get(i));
			}

			int j = 0;
			for (; j < tables.size(); j++) {
				System.out.println("[" + (i + j) + "][   IGNORE   ] "
						+ tables.get(j));
			}
			System.out.println("-----------------------------");

			System.out.println("");
			System.out.println("[i] TO IGNORE   : i,0,1,2,... OR i,*");
			System.out.println("[i] TO TRUNCATE : t,0,1,2,... OR t,*");
			System.out.println("[i] TO CONFIRM  : c");
			System.out.println("[?] YOUR COMMAND:");

			String command = sc.next();

			if (command.equals("c")) {
				return result;
			} else if (command.startsWith("i,")) {

				if (command.equals("i,*")) {
					tables.addAll(result);
					result.clear();
					continue whileLabel;
				}

				String[] indexes = command.substring(2).split(",");
				List<Integer> indx = new ArrayList<Integer>();

				// Non-numeric text makes Integer.valueOf throw NumberFormatException, which leaves
				// this method and is caught by main's loop.
				for (String text : indexes)
					indx.add(Integer.valueOf(text));

				// Descending order lets removal by position run from the back, so no removal
				// shifts a position still to come: i,0,2 removes 2, then 0.
				Collections.sort(indx, Collections.reverseOrder());

				boolean breakLoop = false;

				// Any index outside the clear list's range rejects the whole command, and nothing
				// moves.
				forLabel: for (Integer index : indx)
					if (index < 0 || index > i - 1) {
						System.out
								.println("============================= [!]: CORRECT YOUR NUMBERS");
						breakLoop = true;
						break forLabel;
					}

				if (breakLoop)
					continue whileLabel;

				for (Integer index : indx)
					tables.add(result.get(index));

				// The int cast picks List.remove by position; remove(Integer) would look for an
				// equal element and match no table name.
				for (Integer index : indx)
					result.remove((int) index);

			} else if (command.startsWith("t,")) {

				if (command.equals("t,*")) {
					result.addAll(tables);
					tables.clear();
					continue whileLabel;
				}

				String[] indexes = command.substring(2).split(",");
				List<Integer> indx = new ArrayList<Integer>();

				for (String text : indexes)
					indx.add(Integer.valueOf(text));

				Collections.sort(indx, Collections.reverseOrder());

				boolean breakLoop = false;

				forLabel: for (Integer index : indx)
					if (index < i || index > i + j - 1) {
						System.out
								.println("============================= [!]: CORRECT YOUR NUMBERS");
						breakLoop = true;
						break forLabel;
					}

				if (breakLoop)
					continue whileLabel;

				// Numbers shown for ignored tables are offset by i, so subtracting i gives the
				// position in tables; index - i is an int, so the removal below is by position
				// too.
				for (Integer index : indx)
					result.add(tables.get(index - i));

				for (Integer index : indx)
					tables.remove(index - i);

			}

		}

	}

	private static List<String> getAllTables(Connection conn, String schema)
			throws SQLException {
		List<String> result = new ArrayList<String>();

		DatabaseMetaData md = conn.getMetaData();
        // A null catalog leaves catalogs unfiltered, the schema pattern narrows to the entered
        // schema, and % matches every name. Column 3 of the result is TABLE_NAME.
        ResultSet rs = md.getTables(null, schema, "%", new String[] { "TABLE", "Table" });
        while (rs.next()) {
        	result.add(rs.getString(3));
        }
        
		return result;

	}

	/**
	 * Runs DELETE FROM schema.table for each table and retries the failures in rounds for as long
	 * as each round clears at least one, so a table whose delete fails until another is emptied
	 * gets another try. Returns true once a round has no failures, which includes an empty list.
	 * Returns false, and prints the tables, when a whole round fails.
	 */
	private static Boolean clearTables(Connection conn, List<String> tables)
			throws SQLException {

		Statement statement = conn.createStatement();
		String query = "";
		List<String> unsuccessTable = new ArrayList<String>();

		while (true) {

			for (String table : tables) {
				query = "DELETE FROM " + schema + "." + table;
				try {
					statement.execute(query);
					System.out.println("[i][CLEARED] " + table);
				} catch (Exception e) {
					unsuccessTable.add(table);
				}
			}

			if (unsuccessTable.size() == 0) {
				System.out
						.println("============================= [i]: ALL TABLES CLEARED.");
				return true;
			} else if (unsuccessTable.size() == tables.size()) {
				System.out
						.println("============================= [!]: FAILED,CAUSE :");
				for (String table : unsuccessTable) {
					System.out.println(table);
				}
				return false;
			}

			tables = unsuccessTable;
			unsuccessTable = new ArrayList<String>();
		}

	}

	/**
	 * Repeats until the user types c, in either case, after all values are entered; each value is
	 * read as one token without whitespace.
	 */
	private static void getValuesFromUser() {

		Scanner sc = new Scanner(System.in);
		whileLabel: while (true) {

			System.out.println("------- DATABASE TYPE -------");
			for (int i = 0; i < databaseList.size(); i++) {
				System.out.println("[" + i + "] " + databaseList.get(i).name);
			}
			System.out.println("-----------------------------");

			try {
				System.out.println("[?] CHOOSE DATABASE TYPE:");

				Integer selectedDriver = sc.nextInt();

				if (selectedDriver > databaseList.size() - 1
						|| selectedDriver < 0) {
					System.out
							.println("============================= [!]: SELECT FROM CHOICES!");

					continue whileLabel;
				}
				databaseType = databaseList.get(selectedDriver);

			} catch (Exception e) {
				// Discards the token that nextInt rejected, since the next loop would otherwise
				// read it again and fail the same way.
				sc.next();
				System.out
						.println("============================= [!]: INVALID NUMBER");
				continue whileLabel;
			}
			System.out.println("[?] ENTER DATABASE SERVER IP:");
			ip = sc.next();
			System.out.println("[?] ENTER DATABASE SERVER PORT:");
			port = sc.next();
			System.out.println("[?] ENTER SCHEMA:");
			schema = sc.next();
			System.out.println("[?] ENTER DATABASE NAME:");
			dbName = sc.next();
			System.out.println("[?] ENTER DATABASE USER:");
			user = sc.next();
			System.out.println("[?] ENTER DATABASE PASSWORD:");
			pass = sc.next();

			System.out
					.println("[?] ENTER 'C' FOR CONFIRM AND ANYTHING ELSE FOR REENTER DATA:");

			if (sc.next().toLowerCase().equals("c"))
				return;

			System.out
					.println("============================= [i]: ENTER DATA AGAIN");
		}

	}
}
