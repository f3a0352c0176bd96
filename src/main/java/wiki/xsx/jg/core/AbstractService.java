/*
 * Shared JDBC logic for the per-database services: it reads column metadata into the entities
 * already held by the Database, and it builds and runs DROP, CREATE and COMMENT statements for a
 * set of entities. Subclasses supply the type mapping in both directions and the drop statement.
 * setEntityInfo calls getTypeClass for every column, and getCreateTableSQLMap calls getDataType
 * only for fields without a declared type. setEntityInfo only adds fields to entities already
 * present in the Database's entity map, so that map must be filled before it is called.
 */
package wiki.xsx.jg.core;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import wiki.xsx.jg.log.Logger;

/**
 * DatabaseService抽象实现
 * 实现通用的数据库操作
 */
public abstract class AbstractService implements DatabaseService {

    /**
     * The one Database every method reads its connection, catalog name, schema, type and entity
     * map from.
     */
    private Database database;

    public AbstractService(Database database) {
        this.database = database;
    }

    @Override
    public void setEntityInfo() throws Exception {
        Database database = this.getDatabase();
        try (Connection connection = database.getConnection()) {
            DatabaseMetaData dbmd = connection.getMetaData();
            for(Entity entity : database.getEntityMap().values()) {
                // Catalog and schema come from the Database, the table name is upper-cased only
                // where the database stores identifiers in upper case (Oracle), and the column
                // pattern "%" matches every column of that table.
                ResultSet result = dbmd.getColumns(
                    database.getName(),
                    database.getSchema(),
                    dbmd.storesUpperCaseIdentifiers() ? entity.getName().toUpperCase() : entity.getName(),
                    "%"
                );
                while(result.next()) {
                    Field field = new Field();
                    // The field is stored under this lower-cased name, and the SQL Server comment
                    // lookup later compares against the same name.
                    field.setName(result.getString("COLUMN_NAME").toLowerCase());
                    field.setType(result.getString("TYPE_NAME").toUpperCase());
                    field.setLength(result.getInt("COLUMN_SIZE"));
                    field.setScale(
                        result.getString("DECIMAL_DIGITS") == null ?
                        0 :
                        result.getInt("DECIMAL_DIGITS")
                    );
                    // The subclass picks the Java type from the upper-cased type name, length and
                    // scale, so all three must be set before this call.
                    field.setJavaType(
                        this.getTypeClass(field.getType(), field.getLength(), field.getScale()));
                    field.setDefaultValue(result.getString("COLUMN_DEF"));
                    // SQL Server wraps the trimmed default in parentheses, and a number in a second
                    // pair; both are stripped, so ((0)) is kept as 0 and (getdate()) as getdate().
                    if (database.getType() == Database.Type.SQLSERVER) {
                        field.setDefaultValue(field.getDefaultValue() != null ?
                            field.getDefaultValue().trim().replaceAll("^\\((.*)\\)$", "$1").replaceAll("^\\(([^()]*)\\)$", "$1") : null);
                    } else {
                        field.setDefaultValue(field.getDefaultValue() != null ?
                            field.getDefaultValue().trim() : null);
                    }
                    // Only a value equal to YES, ignoring case, marks the column as
                    // auto-increment.
                    field.setIsAutoIncrement(result.getString("IS_AUTOINCREMENT").equalsIgnoreCase("YES"));
                    // columnNullable and columnNullableUnknown both leave the field nullable.
                    field.setIsNotNull(result.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
                    // The comment is set last. It uses REMARKS from this row except on SQL Server,
                    // where a separate query runs on the same open connection.
                    setFieldComment(connection, database.getType(), entity.getName(), field, result.getString("REMARKS"));
                    entity.getFieldMap().put(field.getName(), field);
                }
                // Each entity's metadata result is closed before the next entity is queried.
                result.close();
            }
        }
    }

    /**
     * All statements for all entities go into one Statement batch that runs only at the end. The
     * log lines are therefore written while statements are queued, before any of them runs. Each
     * entity contributes its drop, then its create, then its comment statements in queue order, so
     * an existing table is dropped before it is recreated.
     */
    @Override
    public void createTables(Set<Entity> entitySet) throws Exception {
        Database database = this.getDatabase();
        try (
            Connection connection = database.getConnection();
            Statement statement = connection.createStatement()
        ) {
            for(Entity entity : entitySet) {
                Logger.info("Create Table: " + entity.getName());
                Logger.info("SQL: " + this.getDropTableSQL(entity.getName()));
                statement.addBatch(this.getDropTableSQL(entity.getName()));
                Map<String, Object> SQLMap= this.getCreateTableSQLMap(entity);
                Logger.info("SQL: " + SQLMap.get("createSQL").toString());
                statement.addBatch(SQLMap.get("createSQL").toString());
                // Unchecked cast that depends on getCreateTableSQLMap storing a Queue of strings
                // under "commentSQL"; an override storing anything else fails here.
                Queue<String> commentQueue = (Queue<String>) SQLMap.get("commentSQL");
                String commentSQL;
                // poll drains the queue, so the map returned by getCreateTableSQLMap is left with
                // an empty comment queue.
                while (commentQueue.size() > 0) {
                    commentSQL = commentQueue.poll();
                    Logger.info("SQL: " + commentSQL);
                    statement.addBatch(commentSQL);
                }
                Logger.nextLine();
            }
            // A single executeBatch sends everything. An empty entitySet sends an empty batch, and
            // any failing statement surfaces from this call.
            statement.executeBatch();
        }
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    @Override
    public abstract Class<?> getTypeClass(String dataType, int length, int scale);

    @Override
    public abstract String getDataType(Class<?> t);

    @Override
    public abstract String getDropTableSQL(String tableName);

    /**
     * Columns follow the iteration order of entity.getColumnSet(), each ending in a comma. The
     * PRIMARY KEY clause then follows that last comma, or the comma is deleted when there is no
     * key. Example: entity user with id (INT, not null, key) and name (VARCHAR) gives "CREATE
     * TABLE USER(id INT NOT NULL ,name VARCHAR,PRIMARY KEY (id)) ".
     */
    @Override
    public Map<String, Object> getCreateTableSQLMap(Entity entity) {
        Map<String, Object> SQLMap = new HashMap<>();
        Queue<String> commentQueue = new LinkedList<>();
        StringBuilder pk = new StringBuilder();
        StringBuilder comment;
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(entity.getName().toUpperCase()).append("(");
        for(Field field : entity.getColumnSet()) {
            sql.append(field.getName()).append(" ");
            // A declared database type is used as is; only fields without one are mapped from
            // their Java type by the subclass.
            if (field.getType() != null) {
                sql.append(field.getType());
            } else {
                sql.append(this.getDataType(field.getJavaType()));
            }
            // The default is appended verbatim, so a string default must already carry its own
            // quotes.
            if (field.getDefaultValue() != null) {
                sql.append(" DEFAULT ").append(field.getDefaultValue());
            }
            if (field.getIsNotNull()) {
                sql.append(" NOT NULL ");
            }
            sql.append(",");
            // Key column names collect with a trailing comma each, for example "a,b,", which the
            // substring below cuts to "a,b".
            if (field.getIsPrimaryKey()) {
                pk.append(field.getName()).append(",");
            }
            // Only a null comment is skipped; an empty comment still produces a COMMENT ON COLUMN
            // statement with ''. A quote in the comment is doubled inside the SQL literal.
            if (field.getComment() != null) {
                comment = new StringBuilder();
                comment.append(" COMMENT ON COLUMN ")
                        .append(entity.getName().toUpperCase())
                        .append(".")
                        .append(field.getName())
                        .append(" IS '")
                        .append(field.getComment().replace("'", "''"))
                        .append("' ");
                commentQueue.offer(comment.toString());
            }
        }
        if (pk.length() > 0) {
            sql.append("PRIMARY KEY (")
                    .append(pk.substring(0, pk.length() - 1))
                    .append(")");
        } else {
            sql.deleteCharAt(sql.length() - 1);
        }
        sql.append(") ");
        // The table comment is queued after all column comments, so it runs last for this entity.
        if (entity.getComment() != null) {
            comment = new StringBuilder();
            comment.append(" COMMENT ON TABLE ")
                    .append(entity.getName().toUpperCase())
                    .append(" IS '")
                    .append(entity.getComment().replace("'", "''"))
                    .append("' ");
            commentQueue.offer(comment.toString());
        }
        // createTables reads these two keys, "createSQL" and "commentSQL".
        SQLMap.put("createSQL", sql.toString());
        SQLMap.put("commentSQL", commentQueue);
        return SQLMap;
    }

    /**
     * 为字段添加值，主要针对SQLServer数据库，适配其他数据库的全局方法
     * @param connection 连接对象
     * @param dbType 数据库类型
     * @param tableName 表名
     * @param field 字段信息
     * @param value 字段注释
     * @throws SQLException JDBC中抛出的异常
     */
    private static void setFieldComment(Connection connection, Database.Type dbType, String tableName, Field field, String value) throws SQLException {
        // On SQL Server the REMARKS passed in are not used. Instead the column's extended
        // properties are joined in by table and column name. The LEFT JOIN yields a NULL value for
        // a column without a property, which becomes "". With several matching rows the last one
        // wins, and with no row the field's comment is left unchanged.
        if (dbType == Database.Type.SQLSERVER) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("CAST(C.value AS NVARCHAR(255)) AS REMARKS ")
                    .append("FROM sys.tables A ")
                    .append("INNER JOIN sys.columns B ON B.object_id = A.object_id ")
                    .append("LEFT JOIN sys.extended_properties C ON C.major_id = B.object_id AND C.minor_id = B.column_id ")
                    .append("WHERE A.name = ?")
                    .append(" AND B.name = ?");
            try (
                    PreparedStatement statement = connection.prepareStatement(sql.toString())
            ) {
                // The table name is bound upper-cased and the column name lower-cased, matching
                // how setEntityInfo stored them.
                statement.setString(1, tableName.toUpperCase());
                statement.setString(2, field.getName());
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    field.setComment(rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"));
                }
                rs.close();
            }
        } else {
            // Other databases take the driver's REMARKS, turning null into "" so later trim calls
            // on the comment have a string.
            field.setComment(value == null ? "" : value);
        }
    }
}
