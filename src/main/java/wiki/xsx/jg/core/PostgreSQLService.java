/*
 * PostgreSQL flavour of the service: a drop statement that does nothing for a missing table, and
 * mapping in both directions between PostgreSQL internal type names such as INT4 or BPCHAR and
 * Java classes. getTypeClass ignores length and scale, so NUMERIC becomes BigDecimal whatever its
 * precision. getDataType compares simple names without regard to case and falls back to
 * VARCHAR(255).
 */
package wiki.xsx.jg.core;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;

/**
 * POSTGRESQL数据库服务类
 */
public class PostgreSQLService extends AbstractService {

    public PostgreSQLService(Database database) {
        super(database);
    }

    @Override
    public String getDropTableSQL(String tableName) {
        StringBuilder sql = new StringBuilder();
        // PostgreSQL folds unquoted identifiers to lower case, so the upper-cased GOODS still
        // drops table goods.
        sql.append("DROP TABLE IF EXISTS ").append(tableName.toUpperCase());
        return sql.toString();
    }

    @Override
    public Class<?> getTypeClass(String dataTypeName, int length, int scale) {
        if (dataTypeName.matches("VARCHAR|BPCHAR|TEXT")) {
            return String.class;
        } else if (dataTypeName.matches("INT2|INT4|SMALLSERIAL|SERIAL")) {
            return Integer.class;
        } else if (dataTypeName.matches("INT8|BIGSERIAL")) {
            return Long.class;
        } else if (dataTypeName.matches("FLOAT4")) {
            return Float.class;
        } else if (dataTypeName.matches("FLOAT8")) {
            return Double.class;
        } else if (dataTypeName.matches("NUMERIC")) {
            return BigDecimal.class;
        } else if (dataTypeName.matches("DATE|TIMESTAMP|TIMESTAMPTZ")) {
            return Date.class;
        } else if (dataTypeName.matches("TIME|TIMETZ")) {
            return Time.class;
        } else if (dataTypeName.matches("BYTEA")) {
            return byte[].class;
        } else {
            return Object.class;
        }
    }

    @Override
    public String getDataType(Class<?> type) {
        if (type.getSimpleName().equalsIgnoreCase("String")) {
            return "VARCHAR(255)";
        } else if (type.getSimpleName().equalsIgnoreCase("Integer")) {
            return "INTEGER";
        } else if (type.getSimpleName().equalsIgnoreCase("Long")) {
            return "BIGINT";
        } else if (type.getSimpleName().equalsIgnoreCase("Float")) {
            return "REAL";
        } else if (type.getSimpleName().equalsIgnoreCase("Double")) {
            return "DOUBLE PRECISION";
        } else if (type.getSimpleName().equalsIgnoreCase("BigDecimal")) {
            return "NUMERIC";
        } else if (type.getSimpleName().equalsIgnoreCase("Date")) {
            // java.util.Date and java.sql.Date share the simple name Date, so both map to
            // TIMESTAMP.
            return "TIMESTAMP";
        } else if (type.getSimpleName().equalsIgnoreCase("Time")) {
            return "TIME";
        } else if (type.getSimpleName().equalsIgnoreCase("byte[]")) {
            return "BYTEA";
        } else {
            return "VARCHAR(255)";
        }
    }
}
