package com.syvelio.at.utils.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBUtils {

    private static HashMap<String, Statement> statementCache = new HashMap<String, Statement>();
    private static HashMap<String, Semaphore> insertSemaphores = new HashMap<String, Semaphore>();
    private static int maxTry = 3;

    public static Statement getStatement(String jndi)
            throws Exception {

        try {
            if (statementCache.containsKey(jndi)
                    && !statementCache.get(jndi).isClosed()) {
                return statementCache.get(jndi);
            } else {
                Context initialContext = new InitialContext();
                DataSource datasource = (DataSource) initialContext.lookup(jndi);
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

    private static Integer insert(String jndi, String tableName, String idFieldName, String[] fields, Object[] values, boolean showQuery, int retry)
            throws Throwable {

        if (retry > maxTry) {
            return null;
        }

        if (!insertSemaphores.containsKey(jndi + tableName)) {
            insertSemaphores.put(jndi + tableName, new Semaphore(1));

        }

        try {
            insertSemaphores.get(jndi + tableName).tryAcquire();

            String idQuery = "SELECT MAX(" + idFieldName + ") FROM " + tableName;
            if (showQuery) {
                System.out.println(idQuery);
            }

            ResultSet result = getStatement(jndi).executeQuery(idQuery);
            Integer id = 0;
            if (result.next()) {
                id = (result.getInt("MAX(" + idFieldName + ")") + 1);
            }
            result.close();

            String field = idFieldName + ",";
            String value = id.toString() + ",";

            for (int i = 0; i < fields.length; i++) {

                field += fields[i] + ",";
                value += values[i] + ",";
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
            getStatement(jndi).execute(query);

            return id;

        } catch (SQLException e) {
            if (e.getMessage().equals("Closed Connection")) {
                try {
                    getStatement(jndi).close();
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
            insertSemaphores.get(jndi + tableName).release();
        }

    }

    public static Integer insert(Statement statement, String tableName, String idFieldName, String[] fields, Object[] values, boolean showQuery)
            throws Throwable {
        if (!insertSemaphores.containsKey(statement.toString() + tableName)) {
            insertSemaphores.put(statement.toString() + tableName, new Semaphore(1));

        }

        try {
            insertSemaphores.get(statement.toString() + tableName).tryAcquire();
            String idQuery = "SELECT MAX(" + idFieldName + ") AS MAXID  FROM " + tableName;

            if (showQuery) {
                System.out.println(idQuery);
            }

            ResultSet result = statement.executeQuery(idQuery);
            Integer id = 0;
            if (result.next()) {
                id = (result.getInt("MAXID") + 1);
            }
            result.close();
            String field = idFieldName + ",";
            String value = id.toString() + ",";

            for (int i = 0; i < fields.length; i++) {
                field += fields[i] + ",";
                value += values[i] + ",";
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

            statement.execute(query);

            return id;

        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e);

        } finally {
            insertSemaphores.get(statement.toString() + tableName).release();
        }

    }

}
