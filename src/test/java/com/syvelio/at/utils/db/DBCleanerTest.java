/*
 * Drives the interactive DBCleaner through a scripted console against an H2 server reached by an
 * Oracle URL and an HSQLDB server reached by a SQL Server URL. It then checks the printed text and
 * which rows were deleted. Each database gets a parent table and a child table that references it
 * in schema SIDE, a table to keep, and a same-named parent in the default schema. Typist feeds the
 * answers, DBCleaner.main runs on a daemon thread, and the test polls the captured output until
 * both sessions report "ALL TABLES CLEARED".
 */
package com.syvelio.at.utils.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

import com.syvelio.at.utils.Output;
import com.syvelio.at.utils.StandIns;

class DBCleanerTest {

    /** A console: each read hands over one typed line, as a terminal does. */
    static class Typist extends InputStream {
        /**
         * take blocks until a line is queued, so DBCleaner waits as it would at a terminal instead
         * of seeing end of input; an interrupt ends the stream with -1.
         */
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        /**
         * line and position hold the unread rest of the current line; a new line is taken only
         * once every byte of the old one has been handed out.
         */
        private byte[] line = new byte[0];
        private int position;

        @Override
        public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            try {
                if (position == line.length) {
                    line = (lines.take() + "\n").getBytes(StandardCharsets.UTF_8);
                    position = 0;
                }
            } catch (InterruptedException e) {
                return -1;
            }
            // A read gets at most the rest of the line, e.g. "c\n" is 2 bytes, so a read of length
            // 1 gets 'c' and the next gets '\n'.
            int n = Math.min(length, line.length - position);
            System.arraycopy(line, position, buffer, offset, n);
            position += n;
            return n;
        }
    }

    /** Tables to clear in schema SIDE, and a same-named table in the login's default schema that must stay. */
    private static void makeTables(Connection connection) throws Exception {
        try (Statement s = connection.createStatement()) {
            s.execute("CREATE SCHEMA SIDE");
            s.execute("CREATE TABLE SIDE.A_PARENT (ID INT PRIMARY KEY)");
            s.execute("CREATE TABLE SIDE.B_CHILD (ID INT PRIMARY KEY, PARENT_ID INT REFERENCES SIDE.A_PARENT(ID))");
            s.execute("CREATE TABLE SIDE.KEEP (ID INT)");
            s.execute("CREATE TABLE A_PARENT (ID INT)");
            s.execute("INSERT INTO SIDE.A_PARENT VALUES (1)");
            s.execute("INSERT INTO SIDE.B_CHILD VALUES (1, 1)");
            s.execute("INSERT INTO SIDE.KEEP VALUES (1)");
            s.execute("INSERT INTO A_PARENT VALUES (1)");
        }
    }

    private static int count(Connection connection, String table) throws Exception {
        try (ResultSet r = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
            r.next();
            return r.getInt(1);
        }
    }

    private static void type(Typist typist, String choice, int port, String... commands) {
        // Queues one session's answers in the order DBCleaner reads them: the opening answer, the
        // database choice, host, port, schema SIDE, database name, user, password and "c". The
        // table commands follow.
        typist.lines.addAll(List.of("oracle?", choice, "localhost", String.valueOf(port), "SIDE", "cleaner", "test", "test", "c"));
        typist.lines.addAll(List.of(commands));
    }

    @Test
    void clearsChosenTablesOfBothDatabaseTypes() throws Exception {
        int oraclePort = StandIns.freePort();
        int sqlServerPort = StandIns.freePort();
        org.h2.tools.Server oracle = StandIns.startOracle(oraclePort);
        org.hsqldb.server.Server sqlServer = StandIns.startSqlServer(sqlServerPort, "cleaner");
        InputStream console = System.in;
        Typist typist = new Typist();
        try (Output out = new Output();
                Connection oracleDb = StandIns.connect(StandIns.ORACLE_DRIVER, oraclePort, "cleaner");
                Connection sqlServerDb = StandIns.connect(StandIns.SQLSERVER_DRIVER, sqlServerPort, "cleaner")) {
            makeTables(oracleDb);
            makeTables(sqlServerDb);
            System.setIn(typist);
            // The SIDE tables list as A_PARENT, B_CHILD and KEEP at indexes 0 to 2, so "i,3" is
            // out of range and "i,2" ignores KEEP before "c" clears the rest.
            type(typist, "1", oraclePort, "i,3", "i,2", "c");
            // "i,*" followed by "t,0" and "t,1" leaves KEEP as the only ignored table, as the row
            // counts checked later confirm.
            type(typist, "0", sqlServerPort, "i,*", "t,0", "t,1", "c");
            Thread cleaner = new Thread(() -> DBCleaner.main(new String[0]));
            cleaner.setDaemon(true);
            cleaner.start();
            // Two messages with text after them split into three pieces; the polling ends then or
            // after 20 s.
            for (int i = 0; i < 200 && out.text().split("ALL TABLES CLEARED").length < 3; i++) {
                Thread.sleep(100);
            }
            String text = out.text();
            assertEquals(3, text.split("ALL TABLES CLEARED").length, text);
            assertTrue(text.contains("[!]: INVALID NUMBER"));
            assertTrue(text.contains("[!]: CORRECT YOUR NUMBERS"));
            assertTrue(text.contains("[2][   IGNORE   ] KEEP"));
            // B_CHILD references A_PARENT, so the child must be cleared first or deleting the
            // parent rows would break the foreign key.
            assertTrue(text.indexOf("[CLEARED] B_CHILD") < text.indexOf("[CLEARED] A_PARENT"));
            for (Connection db : new Connection[] { oracleDb, sqlServerDb }) {
                assertEquals(0, count(db, "SIDE.A_PARENT"));
                assertEquals(0, count(db, "SIDE.B_CHILD"));
                assertEquals(1, count(db, "SIDE.KEEP"));
                // The default-schema A_PARENT keeps its row, which shows that clearing stays
                // inside schema SIDE.
                assertEquals(1, count(db, "A_PARENT"));
            }
        } finally {
            // The cleaner thread may still be blocked in take, but as a daemon it does not keep
            // the JVM alive.
            System.setIn(console);
            oracle.stop();
            sqlServer.stop();
        }
    }
}
