/*
 * Oracle flavour of the service: it builds a drop statement for Oracle and maps between Oracle
 * type names and Java classes in both directions. getTypeClass turns a type name plus length and
 * scale into a class. getDataType goes the other way by comparing the class's simple name. Unknown
 * names give Object, and unknown classes give VARCHAR2(255).
 */
package wiki.xsx.jg.core;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ORACLE数据库服务类
 */
public class OracleService extends AbstractService {

    public OracleService(Database database) {
        super(database);
    }

    @Override
    public String getDropTableSQL(String tableName) {
        // The name is upper-cased to match how Oracle stores unquoted identifiers.
        StringBuilder sql = new StringBuilder();
        // 表不存在（ORA-00942）时忽略，其他错误照常抛出
        sql.append("BEGIN EXECUTE IMMEDIATE 'DROP TABLE ").append(tableName.toUpperCase()).append("'; ")
                .append("EXCEPTION WHEN OTHERS THEN IF SQLCODE != -942 THEN RAISE; END IF; END;");
        return sql.toString();
    }

    @Override
    public Class<?> getTypeClass(String dataTypeName, int length, int scale) {
        // matches must fit the whole name; only the TIMESTAMP pattern below allows a suffix, as in
        // TIMESTAMP(6).
        if (dataTypeName.matches("CHAR|NCHAR|VARCHAR2|NVARCHAR2|CLOB|NCLOB|LONG")) {
            return String.class;
        } else if (dataTypeName.matches("NUMBER")) {
            // 无精度时按长度区分，未指定长度或有精度时为BigDecimal
            if (scale > 0 || length == 0 || length > 18) {
                return BigDecimal.class;
            } else if (length > 9) {
                return Long.class;
            } else {
                return Integer.class;
            }
        } else if (dataTypeName.matches("BINARY_FLOAT")) {
            return Float.class;
        } else if (dataTypeName.matches("FLOAT|BINARY_DOUBLE")) {
            return Double.class;
        } else if (dataTypeName.matches("DATE|TIMESTAMP.*")) {
            return Date.class;
        } else if (dataTypeName.matches("BLOB|RAW|LONG RAW")) {
            return byte[].class;
        } else {
            return Object.class;
        }
    }

    @Override
    public String getDataType(Class<?> type) {
        // The comparison ignores case, and byte[].class reports its simple name as byte[], which
        // the last branch relies on.
        if (type.getSimpleName().equalsIgnoreCase("String")) {
            return "VARCHAR2(255)";
        } else if (type.getSimpleName().equalsIgnoreCase("Integer")) {
            return "NUMBER(10)";
        } else if (type.getSimpleName().equalsIgnoreCase("Long")) {
            return "NUMBER(19)";
        } else if (type.getSimpleName().equalsIgnoreCase("Float")) {
            return "BINARY_FLOAT";
        } else if (type.getSimpleName().equalsIgnoreCase("Double")) {
            return "BINARY_DOUBLE";
        } else if (type.getSimpleName().equalsIgnoreCase("BigDecimal")) {
            return "NUMBER";
        } else if (type.getSimpleName().equalsIgnoreCase("Date") || type.getSimpleName().equalsIgnoreCase("Time")) {
            return "TIMESTAMP";
        } else if (type.getSimpleName().equalsIgnoreCase("byte[]")) {
            return "BLOB";
        } else {
            return "VARCHAR2(255)";
        }
    }
}
