/*
 * Runs SessionManager against both database types, first creating its table from the project's SQL
 * scripts. A session is taken through the generated, renewed, commented and ignored states, then
 * an expiring session shows that its handler is called with the session id and expire data.
 * mainPrintsDataThenNull starts H2 on port 1588 with database airline before calling
 * SessionManager.main.
 */
package com.syvelio.at.utils.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.syvelio.at.utils.Output;
import com.syvelio.at.utils.StandIns;
import com.syvelio.at.utils.session.SessionManager.Status;

class SessionManagerTest {

    /** Stored by class name and made again by SessionManager when its session expires. */
    public static class Expired implements SessionManager.SessionInvoke {
        /**
         * SessionManager makes its own instance, so the test can read the calls only through this
         * static queue.
         */
        static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        @Override
        public void callOnExpirationTime(String sessionId, String expireData) {
            calls.add(sessionId + " " + expireData);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { StandIns.ORACLE_DRIVER, StandIns.SQLSERVER_DRIVER })
    void sessionsLiveAndExpireInTheDatabase(String driver) throws Exception {
        int port = StandIns.freePort();
        boolean oracle = driver.equals(StandIns.ORACLE_DRIVER);
        // The stop method of either server fits AutoCloseable.close as a method reference, so one
        // finally block shuts down whichever server was started.
        AutoCloseable server = oracle ? StandIns.startOracle(port)::stop : StandIns.startSqlServer(port, "sessions")::stop;
        try (Connection db = StandIns.connect(driver, port, "sessions")) {
            StandIns.runScript(db, oracle ? "/sql/T_SESSIONDATA.oracle.sql" : "/sql/T_SESSIONDATA.sqlserver.sql");
            SessionManager sm = new SessionManager(StandIns.url(driver, port, "sessions"), driver, "test", "test");

            String session = sm.addSession("Data", "ExpireData", 5, null);
            assertEquals("Data", sm.getSessionData(session));
            assertEquals(Status.STATUS_GENERATED, sm.getSessionStatus(session));
            sm.renewSession(session);
            assertEquals(Status.STATUS_RENEW, sm.getSessionStatus(session));
            assertTrue(sm.addComment(session, "seen"));
            assertEquals("seen", sm.getComment(session));
            // The first ignoreSession returns true; a second call on an already ignored session
            // returns false.
            assertTrue(sm.ignoreSession(session));
            assertFalse(sm.ignoreSession(session));
            sm.renewSession(session);
            // Renewing an ignored session leaves it ignored, and its data is no longer returned.
            assertNull(sm.getSessionData(session));
            assertEquals(Status.STATUS_IGNORED, sm.getSessionStatus(session));

            // With a value of 0 and a sleep of more than a second, the session is past its expiry
            // when run checks it.
            String old = sm.addSession("Old", "Gone", 0, new Expired());
            Thread.sleep(1100);
            sm.run();
            // The callback may come later, so poll waits up to 10 s for "<id> Gone".
            assertEquals(old + " Gone", Expired.calls.poll(10, TimeUnit.SECONDS));
            // The status may change after the callback, so it is polled for up to 5 s.
            for (int i = 0; i < 50 && !Status.STATUS_EXPIRED.equals(sm.getSessionStatus(old)); i++) {
                Thread.sleep(100);
            }
            assertEquals(Status.STATUS_EXPIRED, sm.getSessionStatus(old));
            assertNull(sm.getSessionData(old));
            // The manager's connection is stopped and the manager cancelled before the server
            // closes.
            sm.getConnection().stop();
            sm.cancel();
        } finally {
            server.close();
        }
    }

    @Test
    void mainPrintsDataThenNull() throws Exception {
        org.h2.tools.Server server = StandIns.startOracle(1588);
        try (Connection db = StandIns.connect(StandIns.ORACLE_DRIVER, 1588, "airline"); Output out = new Output()) {
            StandIns.runScript(db, "/sql/T_SESSIONDATA.oracle.sql");
            SessionManager.main(new String[0]);
            // The output must hold a line ending in -->Data and, later, one ending in -->null.
            assertTrue(out.text().matches("(?s).*-->Data\n.*-->null\n.*"), out.text());
        } finally {
            server.stop();
        }
    }
}
