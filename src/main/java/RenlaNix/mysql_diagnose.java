/*
 * Checks a MySQL server and brings its schema up to what the program expects: it creates missing
 * tables, adds missing columns and indexes, widens chosen column types, seeds kiosk rows, runs
 * mysqlcheck and mysqldump, and deletes old dump files. The constructor makes one trial connection
 * and stores the outcome in connection_available, which gates most later database work. Each
 * public method opens its own mysql_connection from the stored settings and closes it, so calls
 * share no connection. check_qsmart_table_fields drives the table, field, index and modify helpers
 * for one table name at a time, and failures become log lines and false or null results rather
 * than exceptions.
 */
package RenlaNix;

import WeltaTia.Generate;

import AldaTix.SystemLogText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Most public methods follow one pattern: check connection_available, build a fresh
 * mysql_connection, run SQL, disconnect, and turn any exception into an error log entry. Table and
 * field names are joined straight into the SQL text, unquoted, so callers must pass plain
 * identifiers. Values in the cell methods are the only parts passed through ? placeholders.
 */
public class mysql_diagnose {
    
    /**
     * Every value here is exactly the string one branch of check_qsmart_table_fields compares
     * against, so passing one of these constants selects that branch. The fields are public static
     * but not final, so reassigning one at run time would stop it matching any branch.
     */
    public static class TABLE_NAMES
    {
        public static String LOCAL="local";
        public static String ANLIK_AYAR="anlik_ayar";
        public static String MODULES="modules";
        public static String DATES="dates";
        public static String QUEUES="queues";
        public static String QNUMBERS="qnumbers";
        public static String TICKET_LINES="ticket_lines";
        public static String TICKETS="tickets";
        public static String TICKET_TEMP="ticket_temp";
        public static String TERMINAL="terminal";
        public static String OPERATORS="operators";
        public static String AUTO_ROUTE="auto_route";
        public static String USERS="users";
        public static String VIRTUAL_TERMINALS="virtual_terminals";
        public static String KIMLIK="kimlik";
        public static String CARDS="cards";
        public static String CARD_MANAGEMENT="card_management";
        public static String CLOUD_KIOSK="cloud_kiosk";
        public static String APPOINTMENT_PRINT="appointment_print";
        public static String APPOINTMENT_BILET="appointment_bilet";
        public static String APPOINTMENT="appointment";
        public static String POLL_TERMINALS="poll_terminals";
        public static String IDENTITY="identity";
        public static String POLLS="polls";
        public static String POLL_QUESTIONS="poll_questions";
        public static String POLL_ANSWERS="poll_answers";
        public static String POLL_RUNTIME_LOGS="poll_runtime_logs";
        public static String ALARMS="alarms";
        public static String DEVICE_INFO="device_info";
        public static String DEVICE_EVENTS="device_events";
        public static String EMAILS="emails";
    }
    
    /**
     * Static, so every instance shares it: constructing another mysql_diagnose replaces the log
     * target for all existing instances. When it is null, all three helpers below do nothing.
     */
    static SystemLogText log;
    /**
     * Carries progress messages and each stdout line from mysqlcheck and mysqldump. add_log below
     * is used for notices such as a new kiosk licence or a column type being widened.
     */
    private void show_log(String mes)
    {
        if(log!=null)log.show_log(mes);
    }
    private void add_error_log(String mes)
    {
        // Drops any message containing the MySQL client's warning about a password on the command
        // line, because stderr lines from mysqlcheck and mysqldump are forwarded here one by one.
        // With log null, the && short-circuits, so even a null mes causes no error.
        if(log!=null && mes.contains("Using a password on the command line interface")==false)
            {
            log.add_error_log(mes);
            }
    }
    private void add_log(String mes)
    {
        if(log!=null)log.add_log(mes);
    }
    
    
    /**
     * Connection settings copied by the constructor. Every method rebuilds a mysql_connection from
     * these four, and user, host and password also feed the command-line tools.
     */
    String mysql_host;
    String mysql_pass;
    String mysql_database;
    String mysql_user;
    
    
    mysql_connection mysql;
    
    /**
     * Set only by the constructor, after a connect and disconnect that both succeed, and never
     * changed afterwards. A server that comes up later is therefore not noticed by this instance.
     * While it is false, the table, field, index and cell methods return false or null without
     * contacting the server.
     */
    boolean connection_available=false;
    
    /**
     * Creating object
     * @param log_file SystemLogText object for MySQL activities showing or logging
     * If you want to disable that reporting
     * set SystemLogText log_file as null
     * @param mysql_host Server database address
     * @param mysql_database Server database instance name
     * @param mysql_user Server database instance username
     * @param mysql_pass Server database instance password
     */
    public mysql_diagnose(SystemLogText log_file,
                        String mysql_host,
                        String mysql_database,
                        String mysql_user,
                        String mysql_pass
                        )
    {
        // The log is assigned before the trial connection, so a failure of that connection can
        // already be reported.
        log=log_file;
        this.mysql_user=mysql_user;
        this.mysql_database=mysql_database;
        this.mysql_host=mysql_host;
        this.mysql_pass=mysql_pass;
        
        // The trial connection only proves the settings work once. It is closed at once, and
        // nothing from it is kept.
        try
        {
            show_log("Connecting Database for diagnose");
            mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
            mysql.connect();
            mysql.disconnect();
            // Reached only when connect and disconnect both returned without throwing.
            connection_available=true;
        }
        catch(Exception E)
        {
            // The exception is swallowed, so construction always succeeds. Callers learn of the
            // failure only because connection_available stays false and later methods return
            // false.
            add_error_log("mysql_diagnose.constructor: MySQL Connection Error:"+E.getMessage());  
        }
    }
    
    /**
     * Creates the InnoDB table if it is not available
     * @param table_name This is the table name to look for
     * @return Returns true if the table is available
     */
    public boolean check_innodb_table(String table_name)
    {
        // Creates table_name as an InnoDB table holding just an auto-increment ID primary key.
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, whatever its engine or
        // columns. The result is true whenever the statement ran, including when the table was
        // already there, and the "created" log line is written in both cases. It is false when the
        // connection is unavailable or anything throws.
        boolean result=false;
        show_log("MySQL table checking:"+table_name);
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                // latin5 is set only as the default character set of a newly created table.
                mysql.mysql_execute("CREATE TABLE IF NOT EXISTS "+table_name+" (ID int NOT NULL AUTO_INCREMENT, PRIMARY KEY(ID)) ENGINE=InnoDB DEFAULT CHARSET=latin5");
                mysql.disconnect();
                show_log("MySQL(InnoDB) table created:"+table_name);
                result=true;
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.check_innodb_table: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        } 
        return result;
    }
    
    /**
     * Creates the MyISAM table if it is not available
     * @param table_name This is the table name to look for
     * @return Returns true if the table is available
     */
    public boolean check_table(String table_name)
    {
        // Same as check_innodb_table but with the MyISAM engine. check_table_field calls it for a
        // missing table, so tables made on that path are MyISAM, while the
        // check_innodb_table_field path makes InnoDB ones. True and false mean the same as in the
        // InnoDB version.
        boolean result=false;
        show_log("MySQL table checking:"+table_name);
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                mysql.mysql_execute("CREATE TABLE IF NOT EXISTS "+table_name+" (ID int NOT NULL AUTO_INCREMENT, PRIMARY KEY(ID)) ENGINE=MyISAM DEFAULT CHARSET=latin5");
                mysql.disconnect();
                show_log("MySQL table created:"+table_name); 
                result=true;
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.check_table: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        }
        return result;
    }
    /**
     * Gets table field type
     * @param table_name Table name
     * @param field_name MySQL field name
     * @return Returns field variable type
     */
    public String get_table_field_structure(String table_name,String field_name)
    {
        // Returns the column type text MySQL reports for field_name. It returns null when the
        // connection is unavailable, the table or column does not exist, or a query throws. Unlike
        // check_table_field it only reads and never creates a table or column, which is why the
        // users branch can use it just to inspect a type.
        String result=null;
        show_log("MySQL "+table_name+" table field checking:"+field_name);
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
                boolean table_find=false;
                
                // COUNT(*) always yields exactly one row, so kayit is 1 when the query succeeds
                // and Sayi carries the real answer: 0 when the table is absent for mysql_database,
                // 1 when present. Both names are quoted into the text, so a name containing a
                // quote breaks the query and ends in the catch block.
                ResultSet table_query=mysql.mysql_query("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '"+mysql_database+"' and table_name = '"+table_name+"'");
                      int kayit=mysql.mysql_num_rows(table_query);
                        if(kayit>0)
                        {
                            // getInt is called straight after mysql_num_rows with no next(), so
                            // this relies on that helper leaving the result set on its first row.
                            if(table_query.getInt("Sayi")>0){show_log("Table "+table_name+" found when table field checking");table_find=true;}
                            
                        if(table_find==false)
                          {
                           // Reached only when the table is missing. Nothing is created, and the
                           // result stays null.
                           show_log("Tablo alan denetlemesinde "+table_name+" tablosu bulundu");
                          }
                        else
                        {
                        
                        // SHOW COLUMNS with WHERE Field matches one column by exact name. Its Type
                        // column then holds the full declared type in the form MySQL reports, for
                        // example varchar(50).
                        table_query=mysql.mysql_query("Show columns from "+table_name+" where Field = '"+field_name+"'");
                        kayit=mysql.mysql_num_rows(table_query);
                        // Without a matching row, result stays null; with one, it is that row's
                        // Type text.
                        if(kayit>0){show_log("Table:"+table_name+" Field:"+field_name+" found");result=table_query.getString("Type");}
                    }
                    }
                   
                
                
                table_query.close();
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.check_table_field: MySQL Connection Error:"+E.getMessage());                
            }
        }
        else
        {
            show_log("Not available database connection");
        }
        return result;
    }
    
    /**
     * Checks for existence of related table field
     * @param table_name Related table name
     * @param field_name Related field name
     * @param var_type field type
     * @return Returns true if required field is available
     */
    public boolean check_table_field(String table_name,String field_name,String var_type)
    {
        // Makes sure field_name exists in table_name, creating both when needed. A missing table
        // is made through check_table, so it is MyISAM, and a missing column is added with ALTER
        // TABLE ... ADD using var_type verbatim. An existing column is accepted whatever its type,
        // so a changed var_type is never applied here; modify_table_field does that. The result is
        // true when the column exists or was added. It is false when there is no connection, the
        // table cannot be created, or anything throws.
        boolean result=false;
        show_log("MySQL "+table_name+" table field checking:"+field_name);
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
                boolean table_find=false;
                
                // The lookup is limited to mysql_database, so a table of the same name in another
                // schema does not count.
                ResultSet table_query=mysql.mysql_query("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '"+mysql_database+"' and table_name = '"+table_name+"'");
                      int kayit=mysql.mysql_num_rows(table_query);
                        if(kayit>0)
                        {
                            if(table_query.getInt("Sayi")>0){show_log("Table "+table_name+" found when table field checking");table_find=true;}
                            else
                            {
                                show_log("Table not found:"+table_name+", trying to create table");
                                // check_table opens a second connection for the CREATE while this
                                // one stays open. The column lookup below then runs on this
                                // original connection and sees the new table.
                                if(check_table(table_name))table_find=true;
                                
                            }
                            
                        if(table_find==false)
                          {
                           // Reached only when the table could not be created; result stays false.
                           show_log("Tablo alan denetlemesinde "+table_name+" tablosu bulundu");
                          }
                        else
                        {
                        
                        table_query=mysql.mysql_query("Show columns from "+table_name+" where Field = '"+field_name+"'");
                        kayit=mysql.mysql_num_rows(table_query);
                        // A present column ends the check with true without comparing its type to
                        // var_type.
                        if(kayit>0){show_log("Table:"+table_name+" Field:"+field_name+" found");result=true;}
                        else
                        {
                            show_log("Table:"+table_name+" Field:"+field_name+" not found, trying to create field");
                            // var_type is inserted raw, so it may also carry column options. For
                            // example, table "users", field "NAME" and type "VarChar(50)" issue
                            // ALTER TABLE users ADD NAME VarChar(50).
                            mysql.mysql_execute("ALTER TABLE "+table_name+" ADD "+field_name+" "+var_type);
                            show_log("Table:"+table_name+" Field:"+field_name+" created");
                            // Set only after the ALTER returns; an ALTER that throws leaves the
                            // result false through the catch block.
                            result=true;
                        }
                    }
                    }
                   
                
                
                table_query.close();
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.check_table_field: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        }
        else
        {
            show_log("Not available database connection");
        }
        return result;
    }
    
    /**
     * Modifies table field type varible
     * @param table_name Table name
     * @param field_name MySQL Field name to modify
     * @param field_type Field type to change
     * @return Returns True if operarion is successfull
     */
    public boolean modify_table_field(String table_name,String field_name,String field_type)
    {
        // Rewrites the whole column definition to field_type with ALTER TABLE ... MODIFY on every
        // call, even when the type already matches. MODIFY replaces the full definition, so any
        // default or NOT NULL not repeated in field_type is dropped. A missing table or column, or
        // data that cannot convert to the new type, throws and returns false.
        boolean result=false;
        show_log("MySQL "+table_name+" table field "+field_name+" type modifying");
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
                mysql.mysql_execute("ALTER TABLE "+table_name+" MODIFY "+field_name+" "+field_type);
                show_log("Table:"+table_name+" Field:"+field_name+" type change to "+field_type);
                // result is set before disconnect, so an exception from disconnect still reaches
                // the catch block and returns false, even though the ALTER already ran.
                result=true;
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.modify_table_field: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        }
        else
        {
            show_log("Not available database connection");
        }
        return result;
    }
    
    /**
     * Checks MySQL index support to existing table field,
     * If index support is missed this method will adding automatically
     * @param table_name Table name
     * @param field_name MySQL Field name to modify
     * @return Returns True if operarion is successfull
     */
    public boolean add_index_to_table_field(String table_name,String field_name)
    {
        // Makes sure field_name is covered by at least one index. SHOW INDEXES filtered by
        // Column_name returns a row for every index containing the column, so a composite index or
        // the primary key also counts as found, and nothing is added. Otherwise ADD INDEX
        // (field_name) creates a single-column index, which MySQL names after the column. The
        // result is true when an index existed or was added.
        boolean result=false;
        show_log("MySQL "+table_name+" table field index checking:"+field_name);
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
                // On a missing table or column, this statement or the ALTER below throws, and the
                // method returns false. Neither the table nor the column is created here.
                ResultSet table_query=mysql.mysql_query("Show indexes from "+table_name+" where Column_name = '"+field_name+"'");
                int kayit=mysql.mysql_num_rows(table_query);
                if(kayit>0){show_log("Table:"+table_name+" Field:"+field_name+" index found");result=true;}
                else
                {
                    show_log("Table:"+table_name+" Field:"+field_name+" not found, trying to create field");
                    mysql.mysql_execute("ALTER TABLE "+table_name+" ADD INDEX ("+field_name+")");
                    show_log("Table:"+table_name+" Field:"+field_name+" index added");
                    result=true;
                }
                table_query.close();
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.add_index_to_table_field: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        }
        else
        {
            show_log("Not available database connection");
        }
        return result;
    }
    
    /**
     * Checks for existence of related table field for InnoDB support
     * @param table_name Related table name
     * @param field_name Related field name
     * @param var_type field type
     * @return Returns true if required field is available
     */
    public boolean check_innodb_table_field(String table_name,String field_name,String var_type)
    {
        // Same flow as check_table_field, with two differences: a missing table is created through
        // check_innodb_table, so it gets the InnoDB engine, and the column is added with ADD
        // COLUMN, which MySQL treats the same as ADD. check_qsmart_table_fields uses this variant
        // for every column. Like the MyISAM version, it never changes the type of a column that
        // already exists.
        boolean result=false;
        show_log("MySQL "+table_name+" table field checking:"+field_name);
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
                boolean table_find=false;
                
                // Same single-row COUNT(*) query as in check_table_field: Sayi is 0 or 1 for this
                // database only.
                ResultSet table_query=mysql.mysql_query("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '"+mysql_database+"' and table_name = '"+table_name+"'");
                      int kayit=mysql.mysql_num_rows(table_query);
                        if(kayit>0)
                        {
                            if(table_query.getInt("Sayi")>0){show_log("Table "+table_name+" found when table field checking");table_find=true;}
                            else
                            {
                                show_log("Table not found:"+table_name+", trying to create table");
                                // The CREATE runs on a second connection while this one stays
                                // open. The column lookup then continues on this connection.
                                if(check_innodb_table(table_name))table_find=true;
                                
                            }
                            
                        if(table_find==false)
                          {
                           show_log("Tablo alan denetlemesinde "+table_name+" tablosu bulundu");
                          }
                        else
                        {
                        
                        table_query=mysql.mysql_query("Show columns from "+table_name+" where Field = '"+field_name+"'");
                        kayit=mysql.mysql_num_rows(table_query);
                        // Any present column ends here whatever its type. For example, a users.PRI
                        // column still declared varchar(50) passes, and the users branch below
                        // widens it afterwards.
                        if(kayit>0){show_log("Table:"+table_name+" Field:"+field_name+" found");result=true;}
                        else
                        {
                            show_log("Table:"+table_name+" Field:"+field_name+" not found, trying to create field");
                            // Without FIRST or AFTER, MySQL appends the new column at the end of
                            // the table, so columns follow the order in which they were first
                            // checked.
                            mysql.mysql_execute("ALTER TABLE "+table_name+" ADD COLUMN "+field_name+" "+var_type);
                            show_log("Table:"+table_name+" Field:"+field_name+" created");
                            result=true;
                        }
                    }
                    }
                   
                
                
                table_query.close();
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.check_table_field: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        }
        else
        {
            show_log("Not available database connection");
        }
        return result;
    }
    
    /**
     * Checks MySQL table field content value
     * If query return no value, related value added to table
     * Optionaly modifies value if it is exist, depending on overwrite parameter 
     * @param table_name Related table name
     * @param field_name Related field name
     * @param value Related MySQL field value
     * @param reference_field Related field for check
     * @param reference_value Related field value for check
     * @param overwrite If the value is true, it will be recorded regardless of the existing value.
     * @return Returns true if the reference record already exists
     */
    public boolean check_cell_value(   String table_name,
                                String field_name,
                                String value,
                                String reference_field,
                                String reference_value,
                                boolean overwrite)
    {
        // Inserts or updates one cell keyed by reference_field = reference_value. If no row
        // matches, a new row is inserted holding only the key and value, with other columns at
        // their defaults, and the result is false. If a row matches, the result is true; only when
        // overwrite is set is field_name set to value. Example: a first call on a missing key
        // inserts and returns false; a second identical call returns true and changes nothing
        // unless overwrite is true.
        boolean result=false;
        show_log("MySQL "+table_name+" table field:"+field_name+" Value:"+value+" checking");
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
               // reference_value goes in through the ? placeholder. Only existence matters, so
               // just the key column is selected.
               ResultSet table_query=mysql.mysql_query("Select "+reference_field+" from "+table_name+" where "+reference_field+"=?",reference_value);
               int kayit=mysql.mysql_num_rows(table_query);
                // Zero matching rows selects the insert path.
                if(kayit==0)
                {
                    //MYSQL TABLOSUNDA KAYIT YOK
                    mysql.mysql_execute("Insert into "+table_name+" ("+reference_field+","+field_name+") values (?,?) ",reference_value,value);
                }
                else
                {
                    //MYSQL TABLOSUNDA KAYIT VAR
                    result=true;
                    // The UPDATE touches every row carrying the same key, not only the first one
                    // found.
                    if(overwrite)
                            {
                            mysql.mysql_execute("Update "+table_name+" set "+field_name+"=? where "+reference_field+"=?",value,reference_value);
                            }
                }
                
                table_query.close();
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.check_cell_value: MySQL Connection Error:"+E.getMessage());
                // Any exception, including one from the INSERT or UPDATE, returns false. That is
                // the same value as "row was missing and inserted", so callers cannot tell the two
                // apart from the result alone.
                result=false;
            }
        }
        else
        {
            show_log("No database connection available");
        }
        return result;
    }
    
    /**
     * Update table field content value
     * If query return no value, return FALSE
     * Optionaly modifies value if it is exist, depending on overwrite parameter 
     * @param table_name Related table name
     * @param field_name Related field name
     * @param value Related MySQL field value
     * @param reference_field Related field for check
     * @param reference_value Related field value for check
     * @param overwrite If the value is true, it will be recorded regardless of the existing value.
     * @return Returns true if the reference record exists
     */
    public boolean update_cell_value(   String table_name,
                                        String field_name,
                                        String value,
                                        String reference_field,
                                        String reference_value,
                                        boolean overwrite)
    {
        // Updates an existing row only and never inserts. When no row matches reference_field =
        // reference_value, it logs an error and returns false. When a row exists, the result is
        // true, and the field is written if its current value is SQL NULL, or if it already holds
        // a value only when overwrite is set. So with overwrite false, a NULL becomes value while
        // "abc" stays "abc".
        boolean result=false;
        show_log("MySQL "+table_name+" table field:"+field_name+" Value:"+value+" updating");
        if(connection_available)
        {
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
               // Selects all columns so that the row's current field_name value can be read
               // afterwards; a field_name that is not a column throws and gives false.
               ResultSet table_query=mysql.mysql_query("Select * from "+table_name+" where "+reference_field+"=?",reference_value);
               int kayit=mysql.mysql_num_rows(table_query);
                if(kayit==0)
                {
                    // Logged as an error rather than a progress message, and result stays false.
                    add_error_log("Table field update fail, there is no value in "+table_name+" table value "+reference_field+" = "+reference_value);
                }
                else
                {
                    //MYSQL TABLOSUNDA KAYIT VAR
                    result=true;
                    //KAYITTA ESKI DEGER BAKILACAK
                    String old_value=mysql.sql_resultset.getString(field_name);
                    // old_value is read through the connection's sql_resultset field rather than
                    // table_query, so it depends on that field holding the row from the SELECT
                    // just run. JDBC getString returns null for SQL NULL, which leads to the
                    // unconditional update. Only the first matching row's value decides, but the
                    // UPDATE rewrites every matching row.
                    if(old_value==null)
                            {
                                //ESKI DEĞER NULL FARK ETMEZ GÜNCELLE
                               mysql.mysql_execute("Update "+table_name+" set "+field_name+"=? where "+reference_field+"=?",value,reference_value);
                            }
                    else
                    {
                        // A cell that already has a value is replaced only on request.
                        if(overwrite)
                            {
                            mysql.mysql_execute("Update "+table_name+" set "+field_name+"=? where "+reference_field+"=?",value,reference_value);
                            }
                    }
                }
                
                table_query.close();
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("mysql_diagnose.update_cell_value: MySQL Connection Error:"+E.getMessage());
                result=false;
            }
        }
        else
        {
            show_log("No database connection available");
        }
        return result;
    }
    
    /**
     * Checks and repairs selected database tables
     * @param db_name Selected database name
     */
    public void check_database(String db_name)
    {
        // os.name must equal "Linux" exactly. Every other system, macOS included, takes the else
        // branch, which only prints a line to standard output.
        String nameOS = System.getProperty("os.name");  
        if(nameOS.equals("Linux"))
            {
                try
                        {
                            show_log("Tables checking...");
                            // Runs mysqlcheck -c on the mysql system database and on db_name. The
                            // password is not in this array; exec_with_password passes it through
                            // MYSQL_PWD. db_name is a separate argument, so no shell parses it.
                            String[] check={"mysqlcheck","-u",mysql_user,"-h",mysql_host,"-c","--databases","mysql",db_name};
                            Process P=exec_with_password(check);  
                            // The process is awaited before its output is read. Then stdout lines
                            // go to show_log, and stderr lines go to add_error_log, which filters
                            // out the password warning.
                            P.waitFor();
                            BufferedReader stdInput = new BufferedReader(new InputStreamReader(P.getInputStream()));
                            BufferedReader stdError = new BufferedReader(new InputStreamReader(P.getErrorStream()));

                            String s;
                            while ((s = stdInput.readLine()) != null) {
                                show_log(s);
                            }

                            while ((s = stdError.readLine()) != null) {
                                add_error_log(s);
                            }
                            
                            show_log("Tables repairing...");
                            // A second pass with --auto-repair. It always runs after the check
                            // pass, whatever that pass reported, and reuses the same reader
                            // variables for the new process.
                            String[] repair={"mysqlcheck","-u",mysql_user,"-h",mysql_host,"--auto-repair","--databases","mysql",db_name};
                            P=exec_with_password(repair);  
                            P.waitFor();
                            stdInput = new BufferedReader(new InputStreamReader(P.getInputStream()));
                            stdError = new BufferedReader(new InputStreamReader(P.getErrorStream()));

                            while ((s = stdInput.readLine()) != null) {
                                show_log(s);
                            }

                            while ((s = stdError.readLine()) != null) {
                                add_error_log(s);
                            }
                        }
                catch(Exception E)
                {
                    // Any failure, such as mysqlcheck missing from the PATH, is reported only as
                    // this fixed line on standard error. The exception message never reaches the
                    // log.
                    System.err.println("Error when checking MySQL (mysqlcheck)");
                }
            }
        else
        {
            System.out.println("Windows system repair not supported at the moment");
        }
    }
    
    /**
     * Starts a MySQL client tool with the password in its environment (MYSQL_PWD), not in its
     * arguments, which every local user can read.
     */
    private Process exec_with_password(String[] cmd) throws IOException
    {
        // The array is started directly, without a shell of its own; backup_database adds cmd /c
        // itself on Windows. The builder's environment starts as a copy of this process's
        // environment with MYSQL_PWD added, and the child inherits the JVM's working directory,
        // which the relative .\mysqldump.exe path depends on. A null mysql_pass makes put throw
        // NullPointerException.
        ProcessBuilder builder=new ProcessBuilder(cmd);
        builder.environment().put("MYSQL_PWD",mysql_pass);
        return builder.start();
    }

    /**
     * Dumps the database to the given file with mysqldump
     * @param file_name Backup file name
     * @return Returns true if the backup command completed with exit value 0
     */
    public boolean backup_database(String file_name)
    {
        // Tries a connection first: if the server is unreachable, the exception skips the dump and
        // the method returns false. It does not consult connection_available, so it tries again
        // even when the constructor failed.
        boolean result=false;
        try
        {
            show_log("Database connecting check for backup");
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                mysql.disconnect();
            show_log("Database backup starting");
            
            String nameOS = System.getProperty("os.name");  
            if(nameOS.equals("Linux"))
                {
                    show_log("Database backup for Linux Platforms");
                    // Dumps mysql_database into file_name via -r. --databases adds CREATE DATABASE
                    // and USE statements, and --add-drop-database puts a DROP DATABASE before
                    // them, so restoring the file replaces the existing database.
                    String[] cmd={"mysqldump","--opt","--add-drop-database","--databases",mysql_database,"-u",mysql_user,"-h",mysql_host,"-r",file_name};
                    Process P=exec_with_password(cmd);

                    BufferedReader stdInput = new BufferedReader(new InputStreamReader(P.getInputStream()));
                    BufferedReader stdError = new BufferedReader(new InputStreamReader(P.getErrorStream()));
                    P.waitFor();

                    stdInput = new BufferedReader(new InputStreamReader(P.getInputStream()));
                    stdError = new BufferedReader(new InputStreamReader(P.getErrorStream()));
                    String s;
                    while ((s = stdInput.readLine()) != null) {
                        show_log(s);
                    }

                    while ((s = stdError.readLine()) != null) {
                        add_error_log(s);
                    }
                    // A non-zero exit code becomes an exception, so the catch block logs it and
                    // the result stays false.
                    if(P.exitValue()!=0) throw new Exception("mysqldump exit value "+P.exitValue());
                }
            else
            {
                show_log("Database backup on Windows Platform");
                // On Windows, mysqldump.exe must sit in the current working directory and runs
                // through cmd /c. Unlike the Linux branch, its output is not read, --opt and
                // --add-drop-database are not passed, and only the exit code decides success.
                String[] cmd={"cmd","/c",".\\mysqldump.exe","-u",mysql_user,"-h",mysql_host,"--databases",mysql_database,"-r",file_name};
                Process P=exec_with_password(cmd);
                if(P.waitFor()!=0) throw new Exception("mysqldump exit value "+P.exitValue());
            }
            // Reached only when both the trial connection and the dump finished without error.
            result=true;
            
        }
        catch(Exception E)
        {
            add_error_log("Error when backing up MySQL (mysqldump):"+E.getMessage());
        }
        return result;
    }
    
    /**
     * SqlBackUp folder checks to delete old backup files,
     * Interval setting used to determine the period for which the backup will be kept
     * @param days Required interval in days
     */
    public void check_backup_interval(int days)
    {
        // Deletes every entry in the SQLBackUp folder, relative to the working directory, whose
        // last-modified time is more than days days before now, whatever its name or extension.
        // Example: days 7 gives one_day 86,400,000 ms and an interval of 604,800,000 ms, so a file
        // last changed eight days ago is deleted and one changed six days ago is kept.
        try
        {
            show_log("SQL BackUp interval checking for "+days+" days");
            
            TimeLibrary.DateTime zaman=new TimeLibrary.DateTime();
            zaman.date_now();
            
            String nameOS = System.getProperty("os.name");  
            String path;
            // Both paths are relative to the working directory. Any system not named exactly
            // "Linux" gets the backslash form.
            if(nameOS.equals("Linux"))
                {
                    path="SQLBackUp/";
                }
            else
            {
                path=".\\SQLBackUp\\";
            }
            File folder = new File(path);
            // listFiles returns null when the folder is missing or is not a directory. Reading its
            // length then throws, and the catch block only logs the message.
            File[] listOfFiles = folder.listFiles();
            
            show_log("File list:"+listOfFiles.length+" files found on "+folder.getAbsolutePath());
            
            for(int i=0;i<listOfFiles.length;i++)
            {
                String file_name=listOfFiles[i].getName();
                file_name=path+file_name;
                
                File temp_file=new File(file_name);
                
                // File.lastModified gives 0 when the time cannot be read, for example for an entry
                // that vanished, so such an entry always counts as expired.
                long last_modify=temp_file.lastModified();
                Date now=TimeLibrary.DateTime.TimeNow();
                
                //CHECK DAYS INTERVAL
                long today_long=now.getTime();
                long one_day=TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
                // one_day is a long, so the product is computed in long arithmetic: even days =
                // Integer.MAX_VALUE gives about 1.86e17 ms, far below Long.MAX_VALUE. days 0 puts
                // the threshold at now, so almost every file expires; a negative days puts it in
                // the future, so every file expires.
                long interval=one_day*days;
                long check_last_time=today_long-interval;
                
                // The comparison is strict, so a file modified exactly at the threshold
                // millisecond is kept.
                if(last_modify<check_last_time)
                {
                    show_log("Last modfiy time expired for file = "+temp_file.getName());
                    // delete fails on a non-empty subdirectory or without permission. That is only
                    // logged, and the loop goes on with the next entry.
                    if(temp_file.delete())
                    {
                        show_log("File deleted:"+file_name);
                    }
                    else
                    {
                        add_error_log("File cannot deleted:"+file_name);
                    }
                }
            }
            show_log("SQL BackUp interval check completed");
            
        }
        catch(Exception E)
        {
            // Also catches the null listing from a missing folder; entries deleted before the
            // failure stay deleted.
            add_error_log("mysql_diagnose.exception:"+E.getMessage());
        }
    }
    
    /**
     * Checks, creates and recorrects table and fields for Qsmart.Net
     * @param table_name Qsmart MySQL table name
     */
    public void check_qsmart_table_fields(String table_name)
    {
        // Compares table_name with each known name and runs the matching block. Unknown names do
        // nothing, and a null table_name throws NullPointerException, which is not caught here.
        // Each block creates the table as InnoDB, then ensures its columns in order through
        // check_innodb_table_field, logging a generic error for any column that could not be
        // ensured. The results of check_innodb_table, modify_table_field and
        // add_index_to_table_field are ignored. Existing columns keep their types unless a block
        // widens them explicitly.
        if(table_name.equals("alarms"))
            {
            // Creating the table first means each field check below finds it and goes straight to
            // the column lookup.
            check_innodb_table("alarms");
            if(!check_innodb_table_field("alarms", "start_time", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "end_time", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "period", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "table_name", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "field_name", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "value", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "where_filter", "VarChar(1000)"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "email_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "email_receipent", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "last_check_time", "DateTime"))add_error_log("Field check error");
            if(!check_innodb_table_field("alarms", "alarm_type", "VarChar(50)"))add_error_log("Field check error");
            
            }
        
        if(table_name.equals("anlik_ayar"))
            {
            // Only two columns; this block has no index, type change or seeding step.
            check_innodb_table("anlik_ayar");
            if(!check_innodb_table_field("anlik_ayar", "ozellik", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("anlik_ayar", "sure", "Time"))add_error_log("Field check error");
            }
        
        if(table_name.equals("appointment"))
            {
            check_innodb_table("appointment");
            // Each call opens and closes its own connection, so this block of fifteen columns
            // makes at least sixteen connections, counting the table check.
            if(!check_innodb_table_field("appointment", "KUYRUK_NO", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "KUYRUK_PRIORITY", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "INFO", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "BILET_START", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "BILET_END", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "MEVCUT_BILET", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "PERIYOT", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "BASLAMA_SAATI", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "BITIS_SAATI", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "TOPLAM_BILET", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "STATUS", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "HALFTIME", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "HALFTIMESTART", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "HALFTIMEEND", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment", "KONTROL_DIGIT", "Int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("appointment_bilet"))
            {
            check_innodb_table("appointment_bilet");
            if(!check_innodb_table_field("appointment_bilet", "KUYRUK_NO", "Int"))add_error_log("Field check error");
            // TARIH and ISLEM_TARIHI are Date columns holding only the day, while SAAT holds the
            // time of day separately.
            if(!check_innodb_table_field("appointment_bilet", "TARIH", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "SAAT", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "AD", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "SOYAD", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "TELEFON", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "RANDEVU_NO", "VarChar(12)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "IP", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "EPOSTA", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "DURUM", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "ISLEM_TARIHI", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_bilet", "SOURCE", "VarChar(50)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("appointment_print"))
            {
            check_innodb_table("appointment_print");
            if(!check_innodb_table_field("appointment_print", "KUYRUK_NO", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "TARIH", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "SAAT", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "TELEFON", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "RANDEVU_NO", "VarChar(12)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "DURUM", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "ISLEM_TARIHI", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("appointment_print", "SOURCE", "VarChar(50)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("auto_route"))
            {
            check_innodb_table("auto_route");
            // MySQL does not care about the case of type names, so "int", "Int" and "time" here
            // mean the same as "INT" and "TIME".
            if(!check_innodb_table_field("auto_route", "USER_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("auto_route", "TERMINAL_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("auto_route", "IP", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("auto_route", "QNUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("auto_route", "SAAT", "Time"))add_error_log("Field check error");
            }
        
        if(table_name.equals("cards"))
            {
            check_innodb_table("cards");
            if(!check_innodb_table_field("cards", "RULE", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("cards", "SCREEN", "int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("card_management"))
            {
            check_innodb_table("card_management");
            if(!check_innodb_table_field("card_management", "KUYRUK_NO", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("card_management", "INFO", "VarChar(1000)"))add_error_log("Field check error");
            if(!check_innodb_table_field("card_management", "ACTION", "VarChar(255)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("cloud_kiosk"))
            {
            check_innodb_table("cloud_kiosk");
            // The columns are ensured before seeding, because the INSERT below writes licence and
            // kiosk.
            if(!check_innodb_table_field("cloud_kiosk", "kiosk", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("cloud_kiosk", "licence", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("cloud_kiosk", "settings", "VarChar(1000)"))add_error_log("Field check error");
            
            // kiosk_number is how many kiosk rows are wanted. The loop starts at the current row
            // count, so it only adds rows: with 0 rows it inserts kiosk 1; with 1 or more it
            // inserts nothing and never removes extra rows.
            int kiosk_number=1;
            // This seeding does not check connection_available; a failed connection simply ends in
            // the catch block.
            try
            {
                mysql_connection mysql=new mysql_connection(mysql_host,
                                                        mysql_database, 
                                                        mysql_user, 
                                                        mysql_pass);
                mysql.connect();
                
                ResultSet kiosk_query=mysql.mysql_query("Select * from cloud_kiosk");
                int kiosk_licence_count=mysql.mysql_num_rows(kiosk_query);
                //KİSOK LİSANS SAYISI KADAR KAYIT YOKSA EKLE LİSANS LAZIM
                for(int k=kiosk_licence_count;k<kiosk_number;k++)
                {
                    int kiosk=k+1;
                    boolean licence_found=true;
                    // Draws a six-character value from Generate.randomString and draws again until
                    // no cloud_kiosk row already holds it, so the licence is unique in the table
                    // at the time of the check.
                    String licence=Generate.randomString(6);
                    while(licence_found){
                    ResultSet licence_query=mysql.mysql_query("Select * from cloud_kiosk where licence = '"+licence+"'");
                    if(mysql.mysql_num_rows(licence_query)>0)
                            {
                            licence=Generate.randomString(6);
                            }
                    else
                    {
                        licence_found=false;
                    }
                    }
                    
                    add_log("Kiosk "+kiosk+" licence is "+licence);
                    
                    // kiosk is an int written as a quoted string; MySQL converts '1' to the
                    // integer 1 for the Int column.
                    mysql.mysql_execute("Insert into cloud_kiosk (licence,kiosk) values('"+licence+"','"+kiosk+"')");
                }
                
                mysql.disconnect();
            }
            catch(Exception E)
            {
                add_error_log("Cloud kiosk licence creating error:"+E.getMessage());
            }
            
            }
        
        if(table_name.equals("dates"))
            {
            check_innodb_table("dates");
            if(!check_innodb_table_field("dates", "DATE", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("dates", "OPEN", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("dates", "CLOSE", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("dates", "REOPEN", "Time"))add_error_log("Field check error");
            
            }
        
        if(table_name.equals("device_info"))
            {
            check_innodb_table("device_info");
            if(!check_innodb_table_field("device_info", "info", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("device_info", "value", "VarChar(500)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("device_events"))
            {
            check_innodb_table("device_events");
            if(!check_innodb_table_field("device_events", "device_group", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("device_events", "device_uuid", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("device_events", "event_code", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("device_events", "event_message", "VarChar(1000)"))add_error_log("Field check error");
            if(!check_innodb_table_field("device_events", "event_level", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("device_events", "event_time", "DateTime"))add_error_log("Field check error");
            }
        
        if(table_name.equals("emails"))
            {
            check_innodb_table("emails");
            if(!check_innodb_table_field("emails", "gonderen", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("emails", "alici", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("emails", "konu", "VarChar(500)"))add_error_log("Field check error");
            if(!check_innodb_table_field("emails", "mesaj", "VarChar(10000)"))add_error_log("Field check error");
            if(!check_innodb_table_field("emails", "tarih", "DateTime"))add_error_log("Field check error");
            if(!check_innodb_table_field("emails", "status", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("emails", "status_message", "VarChar(255)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("identity"))
            {
            check_innodb_table("identity");
            if(!check_innodb_table_field("identity", "FIELD", "VarChar(100)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("kimlik"))
            {
            check_innodb_table("kimlik");
            if(!check_innodb_table_field("kimlik", "TCKIMLIK", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "AD", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "SOYAD", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "KUYRUK", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "PRIOR", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "ADRES", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "TELEFON", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "MESLEK", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("kimlik", "JSON_DATA", "VarChar(1000)"))add_error_log("Field check error");
            // Runs on every call and reapplies VarChar(255) to TCKIMLIK even when the column
            // already has it, because check_innodb_table_field above never changes the type of an
            // existing column.
            modify_table_field("kimlik", "TCKIMLIK", "VarChar(255)");
            }
        
        if(table_name.equals("local"))
            {
            check_innodb_table("local");
            // Only ID is a key. Nothing here makes field unique, so duplicate field names can
            // exist side by side.
            if(!check_innodb_table_field("local", "field", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("local", "value", "VarChar(500)"))add_error_log("Field check error");
            if(!check_innodb_table_field("local", "group_name", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("local", "device_name", "VarChar(100)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("modules"))
            {
            check_innodb_table("modules");
            if(!check_innodb_table_field("modules", "module", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("modules", "status", "VarChar(10)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("operators"))
            {
            check_innodb_table("operators");
            if(!check_innodb_table_field("operators", "TERMINAL_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "USER_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "ISLEM", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "LAST_CALL", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "LAST_QUEUE", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "PRIORITY", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "SAAT", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "TARIH", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("operators", "CLOSE_REASON", "VarChar(50)"))add_error_log("Field check error");
            
            // The TARIH index is added on the first run; later runs find it through SHOW INDEXES
            // and add nothing.
            add_index_to_table_field("operators","TARIH");
            }
        
        if(table_name.equals("polls"))
            {
            check_innodb_table("polls");
            if(!check_innodb_table_field("polls", "poll_name", "VarChar(255)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("poll_answers"))
            {
            check_innodb_table("poll_answers");
            if(!check_innodb_table_field("poll_answers", "poll_number", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "question_number", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "answer_number", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "mac_address", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "device_name", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "date", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "time", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_answers", "datetime", "DateTime"))add_error_log("Field check error");
            
            
            }
        
        if(table_name.equals("poll_questions"))
            {
            check_innodb_table("poll_questions");
            
            // These columns are appended in the order listed, so a freshly created poll_questions
            // table has them in this order after ID.
            if(!check_innodb_table_field("poll_questions", "poll_number", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "question_number", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "question_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer1_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer1_next_question", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer2_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer2_next_question", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer3_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer3_next_question", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer4_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer4_next_question", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer5_title", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_questions", "answer5_next_question", "int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("poll_runtime_logs"))
            {
            check_innodb_table("poll_runtime_logs");
            if(!check_innodb_table_field("poll_runtime_logs", "mac_address", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_runtime_logs", "device_name", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_runtime_logs", "log_type", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_runtime_logs", "log_details", "VarChar(500)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_runtime_logs", "date", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_runtime_logs", "time", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_runtime_logs", "datetime", "DateTime"))add_error_log("Field check error");
            }
        
        if(table_name.equals("poll_terminals"))
            {
            check_innodb_table("poll_terminals");
            if(!check_innodb_table_field("poll_terminals", "TERMINAL_NO", "Int"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_terminals", "NAME", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_terminals", "POSITION", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_terminals", "IP", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("poll_terminals", "CONNECTION", "DateTime"))add_error_log("Field check error");
            }
        
        if(table_name.equals("qnumbers"))
            {
            check_innodb_table("qnumbers");
            if(!check_innodb_table_field("qnumbers", "SIRA", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "BILET", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "WAIT_TIME", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "ISLEM_TIME", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "TICKET_TIME", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "CALL_TIME", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "TERMINAL_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "USER_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "STATUS", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "PRIOR", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "QNUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "TARIH", "Date"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "TIP", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "OWNER", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "SOURCE", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "NOTE", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("qnumbers", "POLL", "int"))add_error_log("Field check error");
            
            // As with operators, the TARIH index is added only when no index covers that column
            // yet.
            add_index_to_table_field("qnumbers","TARIH");
            // Like TCKIMLIK in kimlik, OWNER is rewritten to VarChar(255) on every call, whatever
            // its current type.
            modify_table_field("qnumbers", "OWNER", "VarChar(255)");
            }
        
        if(table_name.equals("queues"))
            {
            check_innodb_table("queues");
            // The longest block; every column check opens its own connection, so one call here
            // makes about forty connections.
            if(!check_innodb_table_field("queues", "TITLE", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "SHOW_ORDER", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "PRIOR", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "CALL_DENSITY", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "FontPosy", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "FontPosx", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "FontSize", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "ImgPosy", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "ImgPosx", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "ImgSize", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "GifPosy", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "GifPosx", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "GifW", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "GifH", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "GifName", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "Work", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "WorkTimeStart", "time"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "WorkTimeEnd", "time"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "HalfWork", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "HalfWorkTimeStart", "time"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "HalfWorkTimeEnd", "time"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketLimit", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketLimitVal", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketLimitTotal", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketStart", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketEnd", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketCurrent", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketPrint", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "TicketTemplate", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "Status", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "Screen", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "LINKTYPE", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "LINKTARGET", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "QFWD", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "QFWDINDEX", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("queues", "CLIENT_NAME", "VarChar(255)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("terminal"))
            {
            check_innodb_table("terminal");
            // Only columns missing from an existing terminal table are added; the ones already
            // present keep their current types.
            if(!check_innodb_table_field("terminal", "TERMINAL", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "YETKI", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "OPERATOR", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "PANEL", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "DSI", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "LAST_CALL", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "LAST_CALL_QUEUE", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "YAZICI", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "ONLINE", "VarChar(20)"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "QUEUE", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "CALL_TIME", "Time"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "OPSTEXT", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("terminal", "SHOWID", "int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("tickets"))
            {
            check_innodb_table("tickets");
            if(!check_innodb_table_field("tickets", "TEMPNUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("tickets", "TITLE", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("tickets", "LINE_NUM", "int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("ticket_lines"))
            {
            check_innodb_table("ticket_lines");
            if(!check_innodb_table_field("ticket_lines", "LINE_TYPE", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_lines", "DEFINE", "VarChar(255)"))add_error_log("Field check error");
            }
        
        if(table_name.equals("ticket_temp"))
            {
            check_innodb_table("ticket_temp");
            if(!check_innodb_table_field("ticket_temp", "LINE_TYPE", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "LINE_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "TEXT", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "SIZE", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "UNDERLINE", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "POS", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "LOGO_START", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "LOGO_END", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("ticket_temp", "TEMP_NUM", "int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("users"))
            {
            check_innodb_table("users");
            if(!check_innodb_table_field("users", "USER_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "NAME", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "PRI", "VarChar(200)"))add_error_log("Field check error");
            // get_table_field_structure returns the type as MySQL reports it, in lower case, so a
            // PRI column still declared VarChar(50) comes back as "varchar(50)" and is widened to
            // VarChar(200). Any other type, or null when the lookup fails, leaves the column
            // alone. Putting the literal first lets equals accept a null result.
            if("varchar(50)".equals(get_table_field_structure("users","PRI")))
            {
                add_log("Warning: Table field structure is modiftying");
                modify_table_field("users", "PRI", "VarChar(200)");
            }
            if(!check_innodb_table_field("users", "SEC", "VarChar(200)"))add_error_log("Field check error");
            // Same widening step for SEC, run after its existence check so that a column just
            // created at VarChar(200) is not touched.
            if("varchar(50)".equals(get_table_field_structure("users","SEC")))
            {
                add_log("Warning: Table field structure is modiftying");
                modify_table_field("users", "SEC", "VarChar(200)");
            }
            if(!check_innodb_table_field("users", "PASS", "VarChar(255)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "STATUS", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "LEVEL", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "DEVRALMA", "VarChar(10)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "DEVIR", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "DEVIRUSER", "VarChar(50)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "NAME_SURNAME", "VarChar(200)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "POSITION", "VarChar(100)"))add_error_log("Field check error");
            if(!check_innodb_table_field("users", "POLL_NUMBER", "int"))add_error_log("Field check error");
            }
        
        if(table_name.equals("virtual_terminals"))
            {
            check_innodb_table("virtual_terminals");
            if(!check_innodb_table_field("virtual_terminals", "TERMINAL_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("virtual_terminals", "USER_NUM", "int"))add_error_log("Field check error");
            if(!check_innodb_table_field("virtual_terminals", "IP", "VarChar(50)"))add_error_log("Field check error");
            // TIME is declared VarChar(10), so its values are stored as text rather than as a
            // MySQL time.
            if(!check_innodb_table_field("virtual_terminals", "TIME", "VarChar(10)"))add_error_log("Field check error");
            }
        
    }
    
    
    
}
