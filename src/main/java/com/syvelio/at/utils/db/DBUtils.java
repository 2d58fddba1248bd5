/*
 * Inserts rows with integer ids that the code assigns itself, using either a JNDI data source or a
 * statement the caller supplies. getStatement keeps one cached Statement per JNDI name and
 * replaces it once it reports closed. Both insert forms read the current maximum id, add one, and
 * build a parameterized INSERT whose first column carries that id. A single-permit semaphore per
 * key (data source or statement text plus table name) serializes this read-then-insert sequence
 * within the JVM for callers using the same key. The JNDI form retries on a closed connection; the
 * statement form does not.
 */
package com.syvelio.at.utils.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBUtils {

    /**
     * Shared by all callers: one Statement per JNDI name, reused until isClosed reports true.
     */
    private static ConcurrentHashMap<String, Statement> statementCache = new ConcurrentHashMap<String, Statement>();
    /**
     * One single-permit semaphore per key; entries are created on first use and never removed.
     */
    private static ConcurrentHashMap<String, Semaphore> insertSemaphores = new ConcurrentHashMap<String, Semaphore>();
    /**
     * Highest retry count still attempted, so a closed connection gets the first try plus up to
     * three retries before null is returned.
     */
    private static int maxTry = 3;

    /**
     * Synchronized so two threads cannot both find the entry missing and each open a connection
     * for the same name; any failure, including a lookup miss, is printed and rethrown wrapped in
     * a plain Exception.
     */
    public static synchronized Statement getStatement(String jndi)
            throws Exception {

        try {
            if (statementCache.containsKey(jndi)
                    && !statementCache.get(jndi).isClosed()) {
                return statementCache.get(jndi);
            } else {
                Context initialContext = new InitialContext();
                DataSource datasource = (DataSource) initialContext.lookup(jndi);
                // The connection opened here is later reached only through the cached statement's
                // getConnection.
                statementCache.put(jndi, datasource.getConnection().createStatement());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }

        return statementCache.get(jndi);

    }

    public static Integer insert(String jndi, String tableName, String idFieldName, String[] fields, Object[] values, boolean showQuery)
            throws Throwable {

        return insert(jndi, tableName, idFieldName, fields, values, showQuery, 0);
    }

    /**
     * retry counts attempts after a closed-connection failure; the public overload always starts
     * it at 0.
     */
    private static Integer insert(String jndi, String tableName, String idFieldName, String[] fields, Object[] values, boolean showQuery, int retry)
            throws Throwable {

        if (retry > maxTry) {
            return null;
        }

        // putIfAbsent keeps the first semaphore if two threads pass the containsKey check
        // together, so every thread then gets the same instance.
        if (!insertSemaphores.containsKey(jndi + tableName)) {
            insertSemaphores.putIfAbsent(jndi + tableName, new Semaphore(1));

        }

        // a retry runs under the permit of the first call
        if (retry == 0) {
            insertSemaphores.get(jndi + tableName).acquire();
        }
        try {
            // On an empty table MAX yields SQL NULL, which getInt reads as 0, so the first id is
            // 1; with a maximum of 41 the new id is 42.
            String idQuery = "SELECT MAX(" + idFieldName + ") FROM " + tableName;
            if (showQuery) {
                System.out.println(idQuery);
            }

            ResultSet result = getStatement(jndi).executeQuery(idQuery);
            Integer id = 0;
            if (result.next()) {
                id = result.getInt("MAX(" + idFieldName + ")") + 1;
            }
            result.close();

            // The id goes into the SQL text as a literal, while the other values are bound as
            // parameters; for idFieldName ID, fields {A, B} and id 42 the query becomes INSERT
            // INTO T (ID,A,B) VALUES (42,?,?).
            String field = idFieldName + ",";
            String value = id.toString() + ",";

            for (int i = 0; i < fields.length; i++) {

                field += fields[i] + ",";
                value += "?,";
            }

            // Both strings always end in a comma here; with no fields only the id column and its
            // literal remain.
            if (field.endsWith(",")) {
                field = field.substring(0, field.length() - 1);
            }

            if (value.endsWith(",")) {
                value = value.substring(0, value.length() - 1);
            }
            String query = "INSERT INTO " + tableName + " (" + field + ") VALUES (" + value + ")";

            if (showQuery) {
                System.out.println(query);
            }
            // values needs at least as many entries as fields; any extra entries are ignored.
            try (PreparedStatement insert = getStatement(jndi).getConnection().prepareStatement(query)) {
                for (int i = 0; i < fields.length; i++) {
                    insert.setObject(i + 1, values[i]);
                }
                insert.execute();
            }

            return id;

        } catch (SQLException e) {
            // Only this exact driver message triggers recovery: the cached connection is closed,
            // and the insert is repeated with the next retry count under the permit the first call
            // still holds; getStatement reopens only when the cached statement reports closed.
            if (e.getMessage().equals("Closed Connection")) {
                try {
                    statementCache.get(jndi).getConnection().close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return insert(jndi, tableName, idFieldName, fields, values, showQuery, retry + 1);
            }
            throw new Throwable(e);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e);
        } finally {
            // Only the outermost call releases, matching the single acquire at retry 0, so the
            // permit count returns to one even after retries.
            if (retry == 0) {
                insertSemaphores.get(jndi + tableName).release();
            }
        }

    }

    /**
     * Same id assignment and query building as the JNDI form, but it runs on the caller's
     * statement, reads the maximum through the MAXID alias, and does not retry; every exception is
     * printed and rethrown wrapped.
     */
    public static Integer insert(Statement statement, String tableName, String idFieldName, String[] fields, Object[] values, boolean showQuery)
            throws Throwable {
        // Calls share a lock only when the statement's toString and the table name together match.
        if (!insertSemaphores.containsKey(statement.toString() + tableName)) {
            insertSemaphores.putIfAbsent(statement.toString() + tableName, new Semaphore(1));

        }

        insertSemaphores.get(statement.toString() + tableName).acquire();
        try {
            String idQuery = "SELECT MAX(" + idFieldName + ") AS MAXID  FROM " + tableName;

            if (showQuery) {
                System.out.println(idQuery);
            }

            ResultSet result = statement.executeQuery(idQuery);
            Integer id = 0;
            if (result.next()) {
                id = result.getInt("MAXID") + 1;
            }
            result.close();
            String field = idFieldName + ",";
            String value = id.toString() + ",";

            for (int i = 0; i < fields.length; i++) {
                field += fields[i] + ",";
                value += "?,";
            }

            if (field.endsWith(",")) {
                field = field.substring(0, field.length() - 1);
            }

            if (value.endsWith(",")) {
                value = value.substring(0, value.length() - 1);
            }

            String query = "INSERT INTO " + tableName + " (" + field + ") VALUES (" + value + ")";

            if (showQuery) {
                System.out.println(query);
            }

            try (PreparedStatement insert = statement.getConnection().prepareStatement(query)) {
                for (int i = 0; i < fields.length; i++) {
                    insert.setObject(i + 1, values[i]);
                }
                insert.execute();
            }

            return id;

        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e);

        } finally {
            insertSemaphores.get(statement.toString() + tableName).release();
        }

    }

}
