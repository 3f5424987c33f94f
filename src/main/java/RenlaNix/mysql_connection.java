/*
 * Wraps one JDBC connection built from host, database, user and password. connect must run before
 * mysql_query or mysql_execute, which bind each given string to the next ? mark in order.
 * mysql_query returns a scrollable result that mysql_num_rows can count and rewind, and keeps it
 * in sql_resultset until the next query.
 */
package RenlaNix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One JDBC connection to a MySQL (or MariaDB) database. The callers' SQL is run as given, with
 * values bound to its ? marks where they are passed.
 */
public class mysql_connection 
{
    String mysql_host;
    String mysql_database;
    String mysql_user;
    String mysql_pass;

    Connection connection;
    public boolean connected = false;
    /**
     * The result of the last mysql_query.
     */
    public ResultSet sql_resultset;

    public mysql_connection(String mysql_host, String mysql_database, String mysql_user, String mysql_pass)
    {
        this.mysql_host = mysql_host;
        this.mysql_database = mysql_database;
        this.mysql_user = mysql_user;
        this.mysql_pass = mysql_pass;
    }

    /**
     * Throws when the database cannot be reached; connected stays false then.
     */
    public void connect() throws SQLException
    {
        // Cleared first, so a failed getConnection leaves connected false even after an earlier
        // success.
        connected = false;
        connection = DriverManager.getConnection("jdbc:mysql://" + mysql_host + "/" + mysql_database, mysql_user, mysql_pass);
        connected = true;
    }

    public void disconnect() throws SQLException
    {
        if (connection != null)
        {
            connection.close();
        }
        connected = false;
    }

    /**
     * The values, if any, stand for the ? marks of sql, in order.
     */
    public ResultSet mysql_query(String sql, String... values) throws SQLException
    {
        // Scroll-insensitive so mysql_num_rows can jump to the last row and back; the statement
        // stays open because closing it would close the returned ResultSet.
        PreparedStatement statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < values.length; i++)
        {
            // JDBC parameters count from 1, so values[0] fills the first ? mark.
            statement.setString(i + 1, values[i]);
        }
        sql_resultset = statement.executeQuery();
        return sql_resultset;
    }

    /**
     * The row count; the cursor is left on the first row, ready to be read.
     */
    public int mysql_num_rows(ResultSet result_set) throws SQLException
    {
        int rows = 0;
        // last() is false on an empty result, giving 0; with 3 rows it lands on row 3, so getRow()
        // gives 3 and first() goes back to the start.
        if (result_set.last())
        {
            rows = result_set.getRow();
            result_set.first();
        }
        return rows;
    }

    public void mysql_execute(String sql, String... values) throws SQLException
    {
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                statement.setString(i + 1, values[i]);
            }
            statement.execute();
        }
    }
}
