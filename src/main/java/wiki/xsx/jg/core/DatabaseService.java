package wiki.xsx.jg.core;

import java.util.Map;
import java.util.Set;

/**
 * 数据库操作相关标准
 */
public interface DatabaseService {

    /**
     * 为参数传入实体表的所有字段设定属性
     */
    void setEntityInfo() throws Exception;

    /**
     * 创建数据库表
     * @param entitySet 数据表对象的集合
     */
    void createTables(Set<Entity> entitySet) throws Exception;

    /**
     * 返回服务实例对应的数据库对象
     * @return Database 数据库对象
     */
    Database getDatabase();

    /**
     * 将数据库的字段类型转为Java类型
     * @param dataType 字段类型
     * @param length 字段长度
     * @param scale 字段精度
     * @return Class 映射的Java类型
     */
    Class<?> getTypeClass(String dataType, int length, int scale);

    /**
     * 将Java类型转为字段类型
     * @param t Java类型
     * @return String 映射的字段类型
     */
    String getDataType(Class<?> t);

    /**
     * 获取删除数据库表的SQL语句
     * @param tableName 表名
     * @return String 映射的SQL字符串
     */
    String getDropTableSQL(String tableName);

    /**
     * 获取创建数据库表的SQL语句，包含Key值为“createSQL”和“commentSQL”的Map对象
     * @param entity 数据表对象
     * @return Map 映射的SQL字符串Map对象
     */
    Map<String, Object> getCreateTableSQLMap(Entity entity);
}
