/*
 * A table model: a name, a comment (TableGenerator passes null), and its columns kept in insertion
 * order under their names.
 */
package wiki.xsx.jg.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 数据表对象
 */
public class Entity {

    private String name;
    private String comment;
    /**
     * 字段对象，Key为字段名，保持字段顺序
     */
    private Map<String, Field> fieldMap = new LinkedHashMap<>();

    public Entity(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public Map<String, Field> getFieldMap() {
        return fieldMap;
    }

    /**
     * 获取字段对象的集合
     * @return Set 字段对象的集合
     */
    public Set<Field> getColumnSet() {
        // A fresh copy; fields put into fieldMap after the call do not show in it.
        return new LinkedHashSet<>(fieldMap.values());
    }
}
