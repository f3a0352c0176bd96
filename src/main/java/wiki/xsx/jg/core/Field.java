/*
 * Mutable bean describing one column: its name, declared SQL type, size, Java type, default,
 * comment and three flags. Every field starts at its Java default (null, 0 or false) until a
 * setter runs, so callers set only what they know. TableGenerator, for example, never sets length,
 * scale or comment.
 */
package wiki.xsx.jg.core;

/**
 * 字段对象
 */
public class Field {

    private String name;
    /**
     * 字段类型，未声明时为null
     */
    private String type;
    private int length;
    private int scale;
    /**
     * Java class of the column; when type is null, ServiceRulesTest expects the column type to
     * come from this class, e.g. Integer giving NUMBER(10).
     */
    private Class<?> javaType;
    /**
     * Raw SQL text placed after DEFAULT, so a string literal carries its own quotes, e.g. 'main'.
     */
    private String defaultValue;
    private String comment;
    private boolean isAutoIncrement;
    private boolean isNotNull;
    /**
     * More than one field may be a key; the rules test expects them joined into one composite
     * PRIMARY KEY clause.
     */
    private boolean isPrimaryKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    public void setJavaType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getIsAutoIncrement() {
        return isAutoIncrement;
    }

    public void setIsAutoIncrement(boolean isAutoIncrement) {
        this.isAutoIncrement = isAutoIncrement;
    }

    public boolean getIsNotNull() {
        return isNotNull;
    }

    public void setIsNotNull(boolean isNotNull) {
        this.isNotNull = isNotNull;
    }

    public boolean getIsPrimaryKey() {
        return isPrimaryKey;
    }

    public void setIsPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }
}
