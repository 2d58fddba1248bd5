/*
 * Stand-in for Oracle's JDBC driver, which talks only to an Oracle server (none runs here).
 * It takes the URLs the project builds, jdbc:oracle:thin:@HOST:PORT:SID, and hands them on to an
 * H2 server (org.h2.tools.Server) at HOST:PORT, in-memory database SID, in H2's Oracle mode.
 * H2 lacks Oracle's NUMTODSINTERVAL(n, unit), so each connection defines it as an alias.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

    private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@([^:]+):(\\d+):(\\w+)");

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** NUMTODSINTERVAL(n, 'minute'): n days, hours, minutes or seconds as an interval. */
    public static Duration numToDSInterval(long n, String unit) {
        return Duration.of(n, ChronoUnit.valueOf(unit.toUpperCase() + "S"));
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = URL.matcher(url);
        if (!m.matches()) {
            return null;
        }
        Connection connection = new org.h2.Driver().connect("jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2)
                + "/mem:" + m.group(3) + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE ALIAS IF NOT EXISTS NUMTODSINTERVAL FOR '" + getClass().getName() + ".numToDSInterval'");
        }
        return connection;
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
