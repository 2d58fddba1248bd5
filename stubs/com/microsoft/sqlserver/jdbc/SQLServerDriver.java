/*
 * Stand-in for Microsoft's SQL Server JDBC driver, which talks only to a SQL Server (none runs here).
 * It takes the URLs the project builds, jdbc:sqlserver://HOST:PORT;DatabaseName=DB;, and hands them on
 * to an HSQLDB server (org.hsqldb.server.Server) at HOST:PORT serving database DB, whose SQL Server
 * syntax (sql.syntax_mss=true) is set where the server is started.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {

    private static final Pattern URL = Pattern.compile("jdbc:sqlserver://([^:;]+:\\d+);DatabaseName=(\\w+);?");

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = URL.matcher(url);
        if (!m.matches()) {
            return null;
        }
        return new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:hsql://" + m.group(1) + "/" + m.group(2), info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return URL.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
