/*
 * Unit tests that pin down the Oracle and SQL Server rules: type name to class, class to column
 * type, drop statements, and the create-table and comment SQL built from a hand-made Entity. Each
 * service gets a Database with a null connection, so only offline methods are exercised. Expected
 * strings are compared exactly, spaces included, so any change to SQL layout in the services means
 * updating them.
 */
package wiki.xsx.jg.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Oracle 与 SQL Server 的 SQL 和类型规则，无需连接
 */
class ServiceRulesTest {

    private final OracleService oracle = new OracleService(new Database("orcl", Database.Type.ORACLE, "JG", null, null, null, null, null));
    private final SQLServerService sqlServer = new SQLServerService(new Database("shop", Database.Type.SQLSERVER, "%", null, null, null, null, null));

    @Test
    void oracleTypes() {
        // Boundary cases of the NUMBER rule: 9 digits gives Integer, 10 gives Long, 19 gives
        // BigDecimal, and a positive scale or a zero length gives BigDecimal.
        assertEquals(Integer.class, oracle.getTypeClass("NUMBER", 9, 0));
        assertEquals(Long.class, oracle.getTypeClass("NUMBER", 10, 0));
        assertEquals(BigDecimal.class, oracle.getTypeClass("NUMBER", 19, 0));
        assertEquals(BigDecimal.class, oracle.getTypeClass("NUMBER", 10, 2));
        assertEquals(BigDecimal.class, oracle.getTypeClass("NUMBER", 0, -127));
        assertEquals(String.class, oracle.getTypeClass("NVARCHAR2", 50, 0));
        // TIMESTAMP(6) exercises the only Oracle pattern that accepts a suffix.
        assertEquals(Date.class, oracle.getTypeClass("TIMESTAMP(6)", 11, 6));
        assertEquals(byte[].class, oracle.getTypeClass("BLOB", 4000, 0));
        assertEquals(Object.class, oracle.getTypeClass("XMLTYPE", 2000, 0));
        assertEquals("NUMBER(10)", oracle.getDataType(Integer.class));
        assertEquals("NUMBER(19)", oracle.getDataType(Long.class));
        assertEquals("TIMESTAMP", oracle.getDataType(Date.class));
        assertEquals("BLOB", oracle.getDataType(byte[].class));
        assertEquals("VARCHAR2(255)", oracle.getDataType(Boolean.class));
    }

    @Test
    void sqlServerTypes() {
        // An IDENTITY suffix must still give Integer, and XML has no branch, so it yields Object.
        assertEquals(Integer.class, sqlServer.getTypeClass("INT IDENTITY", 10, 0));
        assertEquals(Long.class, sqlServer.getTypeClass("BIGINT", 19, 0));
        assertEquals(String.class, sqlServer.getTypeClass("NVARCHAR", 50, 0));
        assertEquals(BigDecimal.class, sqlServer.getTypeClass("DECIMAL", 18, 2));
        assertEquals(Date.class, sqlServer.getTypeClass("DATETIME2", 27, 7));
        assertEquals(Time.class, sqlServer.getTypeClass("TIME", 16, 7));
        assertEquals(byte[].class, sqlServer.getTypeClass("VARBINARY", 8000, 0));
        assertEquals(Object.class, sqlServer.getTypeClass("XML", 0, 0));
        assertEquals("NVARCHAR(255)", sqlServer.getDataType(String.class));
        assertEquals("FLOAT", sqlServer.getDataType(Double.class));
        assertEquals("DATETIME", sqlServer.getDataType(Date.class));
        assertEquals("VARBINARY(MAX)", sqlServer.getDataType(byte[].class));
        assertEquals("NVARCHAR(255)", sqlServer.getDataType(Boolean.class));
    }

    @Test
    void dropTableIgnoresMissingTable() {
        // Both expected strings contain GOODS for the input goods, showing that each service
        // upper-cases the name.
        assertEquals("BEGIN EXECUTE IMMEDIATE 'DROP TABLE GOODS'; EXCEPTION WHEN OTHERS THEN IF SQLCODE != -942 THEN RAISE; END IF; END;",
            oracle.getDropTableSQL("goods"));
        assertEquals("IF OBJECT_ID('GOODS', 'U') IS NOT NULL DROP TABLE GOODS", sqlServer.getDropTableSQL("goods"));
    }

    @Test
    void createTableSQL() {
        // The apostrophe checks escaping: the expected table comment doubles it to Tom''s.
        Entity entity = new Entity("goods", "Tom's 商品");
        // id has no declared type, so its expected NUMBER(10) comes from Integer; shop keeps its
        // declared VARCHAR2(20).
        Field id = field("id", Integer.class, null);
        id.setIsPrimaryKey(true);
        Field shop = field("shop", String.class, "VARCHAR2(20)");
        shop.setIsPrimaryKey(true);
        shop.setIsNotNull(true);
        // The default is raw SQL, so the test supplies the quotes itself.
        shop.setDefaultValue("'main'");
        Field name = field("name", String.class, null);
        name.setComment("名称");
        for (Field field : new Field[] {id, shop, name}) {
            entity.getFieldMap().put(field.getName(), field);
        }
        // The map is expected to hold the CREATE statement under createSQL and a collection of
        // comment statements under commentSQL, compared through toString.
        Map<String, Object> SQLMap = oracle.getCreateTableSQLMap(entity);
        // Expected order: columns as inserted, then one PRIMARY KEY clause listing id then shop;
        // only shop gets DEFAULT and NOT NULL.
        assertEquals("CREATE TABLE GOODS(id NUMBER(10),shop VARCHAR2(20) DEFAULT 'main' NOT NULL ,name VARCHAR2(255),PRIMARY KEY (id,shop)) ",
            SQLMap.get("createSQL"));
        // Column comments come first and the table comment last; id and shop have no comment and
        // add none.
        assertEquals("[ COMMENT ON COLUMN GOODS.name IS '名称' ,  COMMENT ON TABLE GOODS IS 'Tom''s 商品' ]", SQLMap.get("commentSQL").toString());

        // A table with no key and no comments gives no PRIMARY KEY clause and an empty comment
        // list.
        Entity noKey = new Entity("log", null);
        noKey.getFieldMap().put("text", field("text", String.class, null));
        SQLMap = sqlServer.getCreateTableSQLMap(noKey);
        assertEquals("CREATE TABLE LOG(text NVARCHAR(255)) ", SQLMap.get("createSQL"));
        assertEquals("[]", SQLMap.get("commentSQL").toString());
    }

    /**
     * Sets only the name, Java type and declared type; the flags stay false and the default stays
     * null.
     */
    private static Field field(String name, Class<?> javaType, String type) {
        Field field = new Field();
        field.setName(name);
        field.setJavaType(javaType);
        field.setType(type);
        return field;
    }
}
