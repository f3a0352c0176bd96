/*
 * SQL Server flavour of the service: a drop statement guarded by an existence check, and mapping
 * in both directions between SQL Server type names and Java classes. Because matches must fit the
 * whole name, the integer and decimal patterns accept an optional suffix, while the other patterns
 * accept only the bare name. Length and scale are not consulted. Unknown names give Object, and
 * unknown classes give NVARCHAR(255).
 */
package wiki.xsx.jg.core;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;

/**
 * SQLSERVER数据库服务类
 */
public class SQLServerService extends AbstractService {

    public SQLServerService(Database database) {
        super(database);
    }

    @Override
    public String getDropTableSQL(String tableName) {
        StringBuilder sql = new StringBuilder();
        // OBJECT_ID with type U finds only user tables, so DROP runs only when such a table
        // exists; input goods gives the guarded statement for GOODS.
        sql.append("IF OBJECT_ID('").append(tableName.toUpperCase()).append("', 'U') IS NOT NULL ")
                .append("DROP TABLE ").append(tableName.toUpperCase());
        return sql.toString();
    }

    @Override
    public Class<?> getTypeClass(String dataTypeName, int length, int scale) {
        // 自增列的类型名带有“ IDENTITY”，如“INT IDENTITY”
        if (dataTypeName.matches("CHAR|NCHAR|VARCHAR|NVARCHAR|TEXT|NTEXT")) {
            return String.class;
        } else if (dataTypeName.matches("(TINYINT|SMALLINT|INT)( IDENTITY)?")) {
            return Integer.class;
        } else if (dataTypeName.matches("BIGINT( IDENTITY)?")) {
            return Long.class;
        } else if (dataTypeName.matches("REAL")) {
            return Float.class;
        } else if (dataTypeName.matches("FLOAT")) {
            return Double.class;
        } else if (dataTypeName.matches("(DECIMAL|NUMERIC)( IDENTITY)?|MONEY|SMALLMONEY")) {
            return BigDecimal.class;
        } else if (dataTypeName.matches("DATE|DATETIME|DATETIME2|SMALLDATETIME")) {
            return Date.class;
        } else if (dataTypeName.matches("TIME")) {
            return Time.class;
        } else if (dataTypeName.matches("BINARY|VARBINARY|IMAGE")) {
            return byte[].class;
        } else {
            return Object.class;
        }
    }

    @Override
    public String getDataType(Class<?> type) {
        if (type.getSimpleName().equalsIgnoreCase("String")) {
            return "NVARCHAR(255)";
        } else if (type.getSimpleName().equalsIgnoreCase("Integer")) {
            return "INT";
        } else if (type.getSimpleName().equalsIgnoreCase("Long")) {
            return "BIGINT";
        } else if (type.getSimpleName().equalsIgnoreCase("Float")) {
            return "REAL";
        } else if (type.getSimpleName().equalsIgnoreCase("Double")) {
            // Double goes out as FLOAT, the reverse of the FLOAT-to-Double rule above, so the pair
            // maps back and forth.
            return "FLOAT";
        } else if (type.getSimpleName().equalsIgnoreCase("BigDecimal")) {
            return "DECIMAL";
        } else if (type.getSimpleName().equalsIgnoreCase("Date")) {
            return "DATETIME";
        } else if (type.getSimpleName().equalsIgnoreCase("Time")) {
            return "TIME";
        } else if (type.getSimpleName().equalsIgnoreCase("byte[]")) {
            // MAX lifts the 8000-byte limit of a sized VARBINARY.
            return "VARBINARY(MAX)";
        } else {
            return "NVARCHAR(255)";
        }
    }
}
