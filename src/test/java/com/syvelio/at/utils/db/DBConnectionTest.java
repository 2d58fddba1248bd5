/*
 * Exercises DBConnectionDirect, which connects by driver and URL, DBConnectionDataSource, which
 * connects by the JNDI name jdbc/app, and DBUtils' insert helpers, all on H2 in Oracle mode. The
 * direct test stops and restarts the server between run calls to show that run reconnects. The
 * DBUtils tests show that each insert returns the next id, that the statement cached for a JNDI
 * name is reused and replaced once closed, and that 100 concurrent inserts get distinct ids.
 */
package com.syvelio.at.utils.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import com.syvelio.at.utils.StandIns;

class DBConnectionTest {

    @Test
    void directConnectionRunsQueriesAndReconnectsAfterAStop() throws Exception {
        int port = StandIns.freePort();
        org.h2.tools.Server server = StandIns.startOracle(port);
        DBConnectionDirect db = new DBConnectionDirect(StandIns.url(StandIns.ORACLE_DRIVER, port, "direct"),
                StandIns.ORACLE_DRIVER, "test", "test", 60_000);
        try {
            // As with JDBC's Statement.execute, false means the statement gave no result set,
            // which is the case for DDL.
            assertFalse(db.execute("CREATE TABLE T (ID NUMBER, NAME VARCHAR2(10))"));
            assertEquals(1, db.executeUpdate("INSERT INTO T VALUES (1, 'one')"));
            // The prepared statement is bound to the held connection, so its insert shows up in
            // the query that follows.
            PreparedStatement insert = db.getStatement("INSERT INTO T VALUES (?, ?)");
            insert.setInt(1, 2);
            insert.setString(2, "two");
            insert.execute();
            ResultSet rows = db.executeQuery("SELECT NAME FROM T ORDER BY ID");
            assertTrue(rows.next());
            assertEquals("one", rows.getString(1));
            assertTrue(rows.next());
            assertEquals("two", rows.getString(1));

            // The connection is kept so that, after the restart, the test can prove run replaced
            // it.
            Connection first = db.getConnection();
            server.stop();
            // With the server stopped, run finds the connection gone and the query that follows
            // fails with SQLException.
            db.run();
            assertThrows(SQLException.class, () -> db.executeQuery("SELECT 1"));
            server = StandIns.startOracle(port);
            // With the server listening on the same port again, run opens a new connection, and
            // table T can be queried through it.
            db.run();
            assertNotSame(first, db.getConnection());
            assertTrue(db.executeQuery("SELECT COUNT(*) FROM T").next());
        } finally {
            db.stop();
            server.stop();
        }
    }

    @Test
    void insertOnAStatementTakesTheNextId() throws Throwable {
        int port = StandIns.freePort();
        org.h2.tools.Server server = StandIns.startOracle(port);
        try (Connection connection = StandIns.connect(StandIns.ORACLE_DRIVER, port, "insert")) {
            Statement statement = connection.createStatement();
            statement.execute("CREATE TABLE ITEMS (ID NUMBER, NAME VARCHAR2(10))");
            String[] fields = { "NAME" };
            // An empty table gives id 1 and the next insert gives 2; the apostrophe in "it's"
            // comes back intact, so the value's quote is handled.
            assertEquals(1, DBUtils.insert(statement, "ITEMS", "ID", fields, new Object[] { "a" }, false));
            assertEquals(2, DBUtils.insert(statement, "ITEMS", "ID", fields, new Object[] { "it's" }, true));
            ResultSet rows = statement.executeQuery("SELECT NAME FROM ITEMS WHERE ID = 2");
            assertTrue(rows.next());
            assertEquals("it's", rows.getString(1));
        } finally {
            server.stop();
        }
    }

    @Test
    void dataSourceFromJndiRunsQueries() throws Exception {
        DBConnectionDataSource db = new DBConnectionDataSource("jdbc/app", 60_000);
        try {
            assertFalse(db.execute("CREATE TABLE DS_T (ID NUMBER)"));
            assertEquals(1, db.executeUpdate("INSERT INTO DS_T VALUES (5)"));
            ResultSet rows = db.executeQuery("SELECT ID FROM DS_T");
            assertTrue(rows.next());
            assertEquals(5, rows.getInt(1));
        } finally {
            // cancel is the cleanup here, where the direct test calls stop.
            db.cancel();
        }
    }

    @Test
    void insertByJndiNameTakesTheNextIdOnTheCachedStatement() throws Throwable {
        Statement statement = DBUtils.getStatement("jdbc/app");
        // The same JNDI name returns the same cached Statement object.
        assertSame(statement, DBUtils.getStatement("jdbc/app"));
        statement.execute("CREATE TABLE JNDI_ITEMS (ID NUMBER, NAME VARCHAR2(10))");
        String[] fields = { "NAME" };
        assertEquals(1, DBUtils.insert("jdbc/app", "JNDI_ITEMS", "ID", fields, new Object[] { "a" }, false));
        statement.close();
        // Inserting still works after the cached statement is closed, and getStatement then
        // returns a new object, so a closed statement is replaced.
        assertEquals(2, DBUtils.insert("jdbc/app", "JNDI_ITEMS", "ID", fields, new Object[] { "O'Neil" }, false));
        Statement renewed = DBUtils.getStatement("jdbc/app");
        assertNotSame(statement, renewed);
        ResultSet rows = renewed.executeQuery("SELECT NAME FROM JNDI_ITEMS WHERE ID = 2");
        assertTrue(rows.next());
        assertEquals("O'Neil", rows.getString(1));
    }

    @Test
    void concurrentInsertsByJndiNameAndOnAStatementTakeDistinctIds() throws Throwable {
        // A second statement on the same connection, so the statement passed to insert is not the
        // one cached for jdbc/app.
        Statement statement = DBUtils.getStatement("jdbc/app").getConnection().createStatement();
        statement.execute("CREATE TABLE RACE_J (ID NUMBER, NAME VARCHAR2(10))");
        statement.execute("CREATE TABLE RACE_S (ID NUMBER, NAME VARCHAR2(10))");
        String[] fields = { "NAME" };
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Integer>> ids = new ArrayList<>();
        // 100 tasks on 8 threads each insert once through the shared statement and once by JNDI
        // name; if two inserts took the same next id, the distinct count would fall below 100.
        for (int i = 0; i < 100; i++) {
            ids.add(pool.submit(() -> {
                try {
                    DBUtils.insert(statement, "RACE_S", "ID", fields, new Object[] { "s" }, false);
                    return DBUtils.insert("jdbc/app", "RACE_J", "ID", fields, new Object[] { "j" }, false);
                } catch (Throwable t) {
                    throw new Exception(t);
                }
            }));
        }
        for (Future<Integer> id : ids) {
            // get rethrows any failure of a task as ExecutionException, which fails the test.
            id.get();
        }
        pool.shutdown();
        for (String table : new String[] { "RACE_J", "RACE_S" }) {
            ResultSet rows = statement.executeQuery("SELECT COUNT(DISTINCT ID), MAX(ID) FROM " + table);
            assertTrue(rows.next());
            assertEquals(100, rows.getInt(1), table);
            // 100 distinct ids with a maximum of 100 means ids 1 to 100 with no gaps or repeats.
            assertEquals(100, rows.getInt(2), table);
        }
    }
}
