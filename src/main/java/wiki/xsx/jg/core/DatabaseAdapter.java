/*
 * Turns connection settings into a DatabaseService. It opens a JDBC connection, derives the
 * database name, type and schema from the URL prefix, wraps them in a Database, and chooses the
 * service subclass by type. When isCreateFile is true it also runs a dialect-specific table query
 * and adds one Entity per returned table, named with the lower-cased table name and with null
 * remarks turned into "". getDBInitInfo hands the derived values to getDatabase through a map with
 * fixed keys. A URL prefix outside the four supported ones ends in SQLException.
 */
package wiki.xsx.jg.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import wiki.xsx.jg.util.StrUtil;

/**
 * 数据库适配器
 */
public class DatabaseAdapter {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private DatabaseAdapter() {}

    /**
     * Every service subclass receives the same Database built below, including its open
     * connection.
     */
    public static DatabaseService getServiceInstance(
            String driverClassName, String dbUrl, String userName, String password, String tableNames, boolean isCreateFile) throws SQLException {
        Database database = getDatabase(driverClassName, dbUrl, userName, password, tableNames, isCreateFile);
        DatabaseService service;
        switch (database.getType()) {
            case MYSQL: service = new MySQLService(database); break;
            case ORACLE: service = new OracleService(database); break;
            case SQLSERVER: service = new SQLServerService(database); break;
            case POSTGRESQL: service = new PostgreSQLService(database); break;
            default: throw new SQLException("Unsupported database type");
        }
        return service;
    }

    private static Database getDatabase(
            String driverClassName, String dbUrl, String userName, String password, String tableNames, boolean isCreateFile) throws SQLException {
        // DriverManager loads the classes named in the jdbc.drivers system property when it
        // initializes.
        System.setProperty("jdbc.drivers", driverClassName);
        Properties properties = new Properties();
        properties.put("user", userName);
        properties.put("password", password);
        // Oracle's driver needs remarksReporting to return REMARKS in metadata; the same
        // properties are passed to every driver.
        properties.put("remarksReporting", "true");
        // The URL is parsed before the connection is opened, which stays open inside the Database
        // after this method returns; a failing table query closes it.
        Map<String, Object> dbInitInfo = getDBInitInfo(dbUrl, userName, tableNames, isCreateFile);
        Connection connection = DriverManager.getConnection(dbUrl, properties);
        Database database = new Database(
            dbInitInfo.get("db_name").toString(),
            (Database.Type) dbInitInfo.get("db_type"),
            dbInitInfo.get("db_schema").toString(),
            driverClassName,
            dbUrl,
            userName,
            password,
            connection
        );
        if (isCreateFile) {
            try (
                PreparedStatement statement = connection.prepareStatement(
                    dbInitInfo.get("t_query_sql").toString()
                );
                ResultSet result = executeQuery(statement, dbInitInfo.get("t_query_param"))
            ) {
                // row holds getRow() of the last row read, so it stays 0 only when the table query
                // returns no rows.
                int row = 0;
                while(result.next()) {
                    // Entities are keyed by lower-cased table name, so two tables whose names
                    // differ only in case end up as one entry.
                    database.getEntityMap().put(
                        result.getString("TABLE_NAME").toLowerCase(),
                        new Entity(
                            result.getString("TABLE_NAME").toLowerCase(),
                            result.getString("REMARKS") == null ? "" : result.getString("REMARKS")
                        )
                    );
                    row = result.getRow();
                }
                // With isCreateFile and no matching table the call fails rather than returning an
                // empty Database.
                if (row == 0) {
                    result.close();
                    throw new SQLException("the table '" + tableNames + "' is not exists");
                }
            } catch (SQLException e) {
                connection.close();
                throw e;
            }
        }
        return database;
    }

    /**
     * 绑定数据表查询的参数（无参数时跳过）并执行查询
     */
    private static ResultSet executeQuery(PreparedStatement statement, Object param) throws SQLException {
        if (param != null) {
            statement.setString(1, param.toString());
        }
        return statement.executeQuery();
    }

    /**
     * Returns db_name, db_type and db_schema for every supported prefix, and t_query_sql only when
     * isCreateFile is true, which is the only case where getDatabase reads it.
     */
    private static Map<String, Object> getDBInitInfo(String dbUrl, String userName, String tableNames, boolean isCreateFile) throws SQLException {
        Map<String, Object> data = new HashMap<>();
        if (dbUrl.startsWith("jdbc:mysql")) {
            if (dbUrl.contains("?")) {
                data.put("db_name", dbUrl.substring(dbUrl.lastIndexOf("/", dbUrl.indexOf("?")) + 1, dbUrl.indexOf("?")));
            } else {
                data.put("db_name", dbUrl.substring(dbUrl.lastIndexOf("/") + 1));
            }
            data.put("db_type", Database.Type.MYSQL);
            data.put("db_schema", data.get("db_name"));
            if (isCreateFile) {
                StringBuilder builder = new StringBuilder();
                builder
                        .append("SELECT ")
                        .append("TABLE_NAME,")
                        .append("TABLE_COMMENT AS REMARKS ")
                        .append("FROM ")
                        .append("INFORMATION_SCHEMA.TABLES ")
                        .append("WHERE ")
                        .append("TABLE_SCHEMA = '")
                        .append(data.get("db_schema"))
                        .append("' ");
                // The IN filter is added only for non-blank tableNames; MySQL passes the names as
                // given, while Oracle and SQL Server upper-case them first.
                if (tableNames != null && tableNames.trim().length() > 0) {
                    builder.append("AND TABLE_NAME IN(").append(StrUtil.toSQLString(tableNames)).append(") ");
                }
                data.put("t_query_sql", builder.toString());
            }
        } else if (dbUrl.startsWith("jdbc:oracle")) {
            // Oracle: the schema is the upper-cased user name, and tables come from
            // user_tab_comments. A URL without '/' makes lastIndexOf return -1, so the whole URL
            // becomes the name.
            data.put("db_name", dbUrl.substring(dbUrl.lastIndexOf("/") + 1));
            data.put("db_type", Database.Type.ORACLE);
            data.put("db_schema", userName.toUpperCase());
            if (isCreateFile) {
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT TABLE_NAME,COMMENTS AS REMARKS FROM user_tab_comments ");
                if (tableNames != null && tableNames.trim().length() > 0) {
                    builder.append("WHERE TABLE_NAME IN(").append(StrUtil.toSQLString(tableNames.toUpperCase())).append(") ");
                }
                data.put("t_query_sql", builder.toString());
            }
        } else if (dbUrl.startsWith("jdbc:sqlserver")) {
            // SQL Server: the name is the value of the databaseName property; for example
            // ...;databaseName=shop;encrypt=false gives shop. The schema "%" acts as a wildcard in
            // getColumns.
            data.put("db_name", dbUrl.replaceAll("(?i).*;databaseName=([^;]*).*", "$1"));
            data.put("db_type", Database.Type.SQLSERVER);
            data.put("db_schema", "%");
            if (isCreateFile) {
                StringBuilder builder = new StringBuilder();
                builder
                        .append("SELECT ")
                        .append("A.name AS TABLE_NAME,")
                        .append("CAST(C.value AS NVARCHAR(255)) AS REMARKS ")
                        .append("FROM sys.tables A ")
                        .append("LEFT JOIN sys.extended_properties C ON C.major_id = A.object_id AND minor_id=0 ");
                if (tableNames != null && tableNames.trim().length() > 0) {
                    builder.append("WHERE A.name IN(").append(StrUtil.toSQLString(tableNames.toUpperCase())).append(") ");
                }
                data.put("t_query_sql", builder.toString());
            }
        } else if (dbUrl.startsWith("jdbc:postgresql")) {
            // PostgreSQL parses the name like MySQL and uses the "%" schema wildcard. Non-blank
            // tableNames are bound as one parameter and split into the names by the query.
            if (dbUrl.contains("?")) {
                data.put("db_name", dbUrl.substring(dbUrl.lastIndexOf("/", dbUrl.indexOf("?")) + 1, dbUrl.indexOf("?")));
            } else {
                data.put("db_name", dbUrl.substring(dbUrl.lastIndexOf("/") + 1));
            }
            data.put("db_type", Database.Type.POSTGRESQL);
            data.put("db_schema", "%");
            if (isCreateFile) {
                StringBuilder builder = new StringBuilder();
                builder
                        .append("SELECT ")
                        .append("relname AS TABLE_NAME,")
                        .append("CAST(obj_description(c.oid,'pg_class') AS VARCHAR) AS REMARKS ")
                        .append("FROM pg_class c ")
                        .append("WHERE relkind = 'r' ")
                        .append("AND relname NOT LIKE 'pg_%' ")
                        .append("AND relname NOT LIKE 'sql_%'");
                if (tableNames != null && tableNames.trim().length() > 0) {
                    builder.append(" AND relname = ANY(string_to_array(?, ','))");
                    data.put("t_query_param", tableNames.replace(" ", ""));
                }
                data.put("t_query_sql", builder.toString());
            }
        } else {
            throw new SQLException("Unsupported database type");
        }
        return data;
    }
}
