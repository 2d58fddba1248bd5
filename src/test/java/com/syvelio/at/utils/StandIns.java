/*
 * Starts local database servers on free ports and opens JDBC connections to them, so tests can run
 * the project's Oracle and SQL Server code against H2 and HSQLDB. A test picks a port with
 * freePort, starts the matching server, then builds a URL with url or opens a login with connect.
 * connect loads the driver class first, and its static block registers it with DriverManager.
 */
package com.syvelio.at.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;

/** Starts the database servers behind the stand-in drivers of stubs/, on free ports, with user test/test. */
public class StandIns {

    public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
    public static final String SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    /**
     * Port 0 makes the operating system pick an unused port; the socket is closed before the
     * number is returned, so the port is free only as of this call.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** H2 server for jdbc:oracle:thin:@localhost:PORT:DB; a database is made by its first login. */
    public static org.h2.tools.Server startOracle(int port) throws SQLException {
        // The OracleDriver under stubs/ asks for mem:DB with DB_CLOSE_DELAY=-1, so -ifNotExists
        // lets that first remote login create the database, which then stays while the server
        // runs.
        return org.h2.tools.Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists").start();
    }

    /** HSQLDB server for jdbc:sqlserver://localhost:PORT;DatabaseName=DB; */
    public static org.hsqldb.server.Server startSqlServer(int port, String db) {
        org.hsqldb.server.Server server = new org.hsqldb.server.Server();
        server.setLogWriter(null);
        server.setSilent(true);
        // The database is in memory, with SQL Server syntax and login test/test set on it, and it
        // lasts only until the server stops.
        server.setDatabasePath(0, "mem:" + db + ";sql.syntax_mss=true;user=test;password=test");
        server.setDatabaseName(0, db);
        server.setPort(port);
        server.start();
        return server;
    }

    public static String url(String driver, int port, String db) {
        return driver.equals(ORACLE_DRIVER) ? "jdbc:oracle:thin:@localhost:" + port + ":" + db
                : "jdbc:sqlserver://localhost:" + port + ";DatabaseName=" + db + ";";
    }

    public static Connection connect(String driver, int port, String db) throws Exception {
        // Loading the class runs its static block, which registers the driver with DriverManager
        // so getConnection can find it for the URL.
        Class.forName(driver);
        return DriverManager.getConnection(url(driver, port, db), "test", "test");
    }

    /** Runs a script of the main resources, e.g. /sql/T_SESSIONDATA.oracle.sql. */
    public static void runScript(Connection connection, String resource) throws SQLException {
        // H2's RunScript runs the script's statements on whatever connection it is given, so the
        // same call works on HSQLDB too.
        RunScript.execute(connection, new InputStreamReader(StandIns.class.getResourceAsStream(resource), StandardCharsets.UTF_8));
    }
}
