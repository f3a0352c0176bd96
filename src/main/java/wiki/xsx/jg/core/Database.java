/*
 * Holds the settings and JDBC connection of one database, plus its tables keyed by name in
 * insertion order. Each service receives one through its constructor. Callers fill entityMap
 * directly through its getter. getTableSet hands out a copy of the values.
 */
package wiki.xsx.jg.core;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 数据库对象
 */
public class Database {

    /**
     * 数据库类型
     */
    public enum Type {
        MYSQL, ORACLE, SQLSERVER, POSTGRESQL
    }

    private String name;
    private Type type;
    private String schema;
    private String driverClassName;
    private String url;
    private String userName;
    private String password;
    private Connection connection;
    /**
     * 数据表对象，Key为表名
     */
    private Map<String, Entity> entityMap = new LinkedHashMap<>();

    /**
     * The connection may be null, as in the rules test, where only type mapping and drop
     * statements are used.
     */
    public Database(String name, Type type, String schema, String driverClassName, String url, String userName, String password, Connection connection) {
        this.name = name;
        this.type = type;
        this.schema = schema;
        this.driverClassName = driverClassName;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.connection = connection;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getSchema() {
        return schema;
    }

    public Connection getConnection() {
        return connection;
    }

    public Map<String, Entity> getEntityMap() {
        return entityMap;
    }

    /**
     * 获取数据表对象的集合
     * @return Set 数据表对象的集合
     */
    public Set<Entity> getTableSet() {
        // A new set on each call, so adding to or removing from it leaves entityMap unchanged; its
        // order follows insertion into the map.
        return new LinkedHashSet<>(entityMap.values());
    }
}
