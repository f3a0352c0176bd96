/*
 * Reads each entity's column metadata over JDBC into Field objects, and rebuilds tables by queuing
 * drop, create and comment statements in one batch. setEntityInfo walks
 * DatabaseMetaData.getColumns for every entity. It maps each column type to a Java class through
 * DatabaseService and fetches comments through setFieldComment on the same open connection.
 * createTables sends nothing to the database until every entity's statements are queued. Each
 * public method opens its own connection with try-with-resources, which closes it on exit.
 */
package wiki.xsx.jg.core;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import wiki.xsx.jg.log.Logger;

/**
 * 通用具体业务实现类
 */
public class CommonService {

    /**
     * 设置实体信息
     *
     * @param databaseService 数据库通用操作接口
     * @throws SQLException
     */
    public static void setEntityInfo(DatabaseService databaseService) throws SQLException {
        Database database = databaseService.getDatabase();
        DatabaseMetaData dbmd;
        ResultSet result;
        Collection<Entity> entitySet;

        try (Connection connection = database.getConnection()) {
            // 获取数据库连接源信息
            dbmd = connection.getMetaData();
            // Entities must already be present in the map; only their field maps are filled here.
            entitySet = database.getEntityMap().values();

            for (Entity entity : entitySet) {
                // 获取字段 范围缩小
                result = dbmd.getColumns(database.getName(), database.getSchema(), dbmd.storesUpperCaseIdentifiers() ? entity.getName().toUpperCase() : entity.getName(), "%");
                // The table name is uppercased only when the driver reports uppercase identifier
                // storage, and the "%" pattern matches every column. The database name and schema
                // act as catalog and schema filters.
                while (result.next()) {
                    // 表字段信息数据
                    Field field = new Field();
                    // 获取字段名称
                    field.setName(result.getString("COLUMN_NAME").toLowerCase());
                    // 获取字段类型
                    field.setType(result.getString("TYPE_NAME").toUpperCase());
                    // 获取字段长度
                    field.setLength(result.getInt("COLUMN_SIZE"));
                    // 获取字段精度
                    field.setScale(result.getString("DECIMAL_DIGITS") == null ? 0 : result.getInt("DECIMAL_DIGITS"));
                    // 设置对应的Java类
                    field.setJavaType(databaseService.getTypeClass(field.getType(), field.getLength(), field.getScale()));
                    // 设置默认值
                    field.setDefaultValue(result.getString("COLUMN_DEF"));
                    // 字段默认值前后存在括号，排除之
                    if (database.getType() == Database.Type.SQLSERVER) {
                        // SQL Server wraps column defaults in parentheses, and numbers in a second
                        // pair; both are stripped, e.g. "((0))" becomes "0" and "(getdate())" "getdate()".
                        field.setDefaultValue(field.getDefaultValue() != null ? field.getDefaultValue().trim().replaceAll("^\\((.*)\\)$", "$1").replaceAll("^\\(([^()]*)\\)$", "$1") : null);
                    } else {
                        // Outside SQL Server the default is only trimmed, so a null default stays
                        // null.
                        field.setDefaultValue(field.getDefaultValue() != null ? field.getDefaultValue().trim() : null);
                    }
                    // 获取是否自增
                    field.setIsAutoIncrement(result.getString("IS_AUTOINCREMENT").equalsIgnoreCase("YES"));
                    // 是否非空
                    field.setIsNotNull(result.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
                    // 字段注释(MSSQL无效)
                    setFieldComment(connection, database.getType(), entity.getName(), field, result.getString("REMARKS"));
                    // 加入到字段表
                    entity.getFieldMap().put(field.getName(), field);
                }
                // 关闭结果集
                result.close();
            }
        }
    }

    /**
     * 创建表
     *
     * @param entitySet       数据表集合
     * @param databaseService 数据库通用操作接口
     * @throws SQLException
     */
    public static void createTables(Set<Entity> entitySet, DatabaseService databaseService) throws SQLException {
        Database database = databaseService.getDatabase();

        try (Connection connection = database.getConnection(); Statement statement = connection.createStatement()) {
            // 创建数据表
            for (Entity entity : entitySet) {
                Logger.info("Create Table: " + entity.getName());
                // 构建删除数据表的SQL语句
                Logger.info("SQL: " + databaseService.getDropTableSQL(entity.getName()));
                // The drop is queued before the create so that an existing table is replaced. Its
                // comments follow the create, because they refer to the new table.
                statement.addBatch(databaseService.getDropTableSQL(entity.getName()));
                // 构建创建数据表的SQL语句
                Map<String, Object> SQLMap = databaseService.getCreateTableSQLMap(entity);
                Logger.info("SQL: " + SQLMap.get("createSQL").toString());
                // getCreateTableSQLMap must supply both a "createSQL" entry and a "commentSQL"
                // queue; a missing key fails at these lookups.
                statement.addBatch(SQLMap.get("createSQL").toString());
                // 构建创建注释的SQL语句
                @SuppressWarnings("unchecked")
                Queue<String> commentQueue = (Queue<String>) SQLMap.get("commentSQL");
                // Polling drains the queue returned in the map, so it is left empty after this
                // loop.
                while (commentQueue.size() > 0) {
                    String commentSQL = commentQueue.poll();
                    Logger.info("SQL: " + commentSQL);
                    statement.addBatch(commentSQL);
                }
                Logger.nextLine();
            }
            // The logged SQL above was only queued; all entities' statements run here, in the
            // order they were added.
            statement.executeBatch();
        }
    }

    /**
     * 设置字段注释
     *
     * @param connection 连接源
     * @param dbType     数据库类型
     * @param tableName  表名称
     * @param field      字段列
     * @param value      提供给非MSSQL数据库直接获取的注释
     * @throws SQLException
     */
    private static void setFieldComment(Connection connection, Database.Type dbType, String tableName, Field field, String value) throws SQLException {
        // On SQL Server the REMARKS value passed in is ignored. The comment comes from
        // sys.extended_properties, joined to the table and column by object and column id.
        if (dbType == Database.Type.SQLSERVER) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("CAST(C.value AS NVARCHAR(255)) AS REMARKS ")
                    .append("FROM sys.tables A ")
                    .append("INNER JOIN sys.columns B ON B.object_id = A.object_id ")
                    .append("LEFT JOIN sys.extended_properties C ON C.major_id = B.object_id AND C.minor_id = B.column_id ")
                    .append("WHERE A.name = ?")
                    .append(" AND B.name = ?");
            try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                // The table name is bound uppercased, while the column name is bound in the
                // lowercased form already stored on the field.
                statement.setString(1, tableName.toUpperCase());
                statement.setString(2, field.getName());
                ResultSet rs = statement.executeQuery();
                // The LEFT JOIN yields a row with a null value when no property exists, which
                // becomes "". With several properties, the last row read wins. With no matching
                // row the comment is left unset.
                while (rs.next()) {
                    field.setComment(rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"));
                }
                rs.close();
            }
        } else {
            // Other databases take the driver's REMARKS directly, with null turned into an empty
            // string.
            field.setComment(value == null ? "" : value);
        }
    }
}
