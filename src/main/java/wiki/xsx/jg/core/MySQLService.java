/*
 * Builds MySQL DDL strings and translates between MySQL column type names and Java classes.
 * Reading table metadata and creating tables are inherited from AbstractService. The Database
 * given to the constructor supplies the schema name used to qualify DROP statements.
 */
package wiki.xsx.jg.core;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * MYSQL数据库服务类
 */
public class MySQLService extends AbstractService {

    public MySQLService(Database database) {
        super(database);
    }

    @Override
    public String getDropTableSQL(String tableName) {
        StringBuilder sql = new StringBuilder();
        // The schema name is backtick-quoted but the table name is appended as given. For schema
        // "shop" and table "user" the result is DROP TABLE IF EXISTS `shop`.user.
        sql.append("DROP TABLE IF EXISTS `").append(getDatabase().getName()).append("`.").append(tableName);
        return sql.toString();
    }

    @Override
    public Map<String, Object> getCreateTableSQLMap(Entity table) {
        Map<String, Object> SQLMap = new HashMap<>();
        StringBuilder pk = new StringBuilder();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(table.getName()).append("(");
        for (Field column : table.getColumnSet()) {
            sql.append("`").append(column.getName()).append("` ");
            // An explicitly declared column type takes precedence. Only when it is null is the
            // type derived from the Java type through getDataType.
            if (column.getType() != null) {
                sql.append(column.getType());
            } else {
                sql.append(getDataType(column.getJavaType()));
            }
            if (column.getIsNotNull()) {
                sql.append(" NOT NULL ");
            }
            if (column.getDefaultValue() != null) {
                sql.append(" DEFAULT ").append(column.getDefaultValue());
            }
            if (column.getIsAutoIncrement()) {
                sql.append(" AUTO_INCREMENT");
            }
            // Every column definition ends with a comma. A following PRIMARY KEY clause keeps it,
            // otherwise it is removed below. Columns id (primary key) and name give CREATE TABLE
            // t(`id` INT NOT NULL ,`name` VARCHAR(255),PRIMARY KEY (`id`)).
            sql.append(",");
            if (column.getIsPrimaryKey()) {
                pk.append("`").append(column.getName()).append("`,");
            }
        }
        if (pk.length() > 0) {
            // Key columns appear in the iteration order of the column set, so several flagged
            // columns form a composite key. The substring drops the last trailing comma.
            sql.append("PRIMARY KEY (").append(pk.substring(0, pk.length() - 1)).append(")");
        } else {
            sql.deleteCharAt(sql.length() - 1);
        }
        sql.append(")");
        // MySQL has no COMMENT ON statement, so the comment queue stays empty.
        SQLMap.put("createSQL", sql.toString());
        SQLMap.put("commentSQL", new LinkedList<String>());
        return SQLMap;
    }

    @Override
    public Class<?> getTypeClass(String dataTypeName, int length, int scale) {
        // String.matches must match the whole name and is case-sensitive. "varchar" or "INT
        // UNSIGNED" therefore falls through to Object.class.
        if (dataTypeName.matches("CHAR|VARCHAR|TINYTEXT|TEXT|MEDIUMTEXT|LONGTEXT|ENUM|SET")) {
            return String.class;
        } else if (dataTypeName.matches("TINYINT|SMALLINT|MEDIUMINT|INT|INTEGER|YEAR")) {
            return Integer.class;
        } else if (dataTypeName.matches("BIGINT")) {
            return Long.class;
        } else if (dataTypeName.matches("FLOAT")) {
            return Float.class;
        } else if (dataTypeName.matches("DOUBLE")) {
            return Double.class;
        } else if (dataTypeName.matches("DECIMAL")) {
            return BigDecimal.class;
        } else if (dataTypeName.matches("DATE|DATETIME|TIMESTAMP")) {
            return Date.class;
        } else if (dataTypeName.matches("TIME")) {
            return Time.class;
        } else if (dataTypeName.matches("BINARY|VARBINARY|TINYBLOB|BLOB|MEDIUMBLOB|LONGBLOB")) {
            return byte[].class;
        } else {
            return Object.class;
        }
    }

    @Override
    public String getDataType(Class<?> type) {
        // Only the simple name is compared, ignoring case. Any class named Date therefore maps to
        // TIMESTAMP, and unrecognised types fall back to VARCHAR(255).
        if (type.getSimpleName().equalsIgnoreCase("String")) {
            return "VARCHAR(255)";
        } else if (type.getSimpleName().equalsIgnoreCase("Integer")) {
            return "INT";
        } else if (type.getSimpleName().equalsIgnoreCase("Long")) {
            return "BIGINT";
        } else if (type.getSimpleName().equalsIgnoreCase("Float")) {
            return "FLOAT";
        } else if (type.getSimpleName().equalsIgnoreCase("Double")) {
            return "DOUBLE";
        } else if (type.getSimpleName().equalsIgnoreCase("BigDecimal")) {
            return "DECIMAL";
        } else if (type.getSimpleName().equalsIgnoreCase("Date")) {
            return "TIMESTAMP";
        } else if (type.getSimpleName().equalsIgnoreCase("Time")) {
            return "TIME";
        } else if (type.getSimpleName().equalsIgnoreCase("byte[]")) {
            return "BLOB";
        } else {
            return "VARCHAR(255)";
        }
    }
}
