/*
 * Builds tables from annotated Java classes. It takes the class names as given or finds them by
 * listing a source folder, loads each class, skips those marked Ignore, and turns the rest into
 * Entity objects. The whole set then goes to a database service in one createTables call. Every
 * class is loaded before the service is obtained, so a missing class stops the run before any
 * table work starts.
 */
package wiki.xsx.jg.core;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import wiki.xsx.jg.annotation.DataType;
import wiki.xsx.jg.annotation.DefaultValue;
import wiki.xsx.jg.annotation.Id;
import wiki.xsx.jg.annotation.Ignore;
import wiki.xsx.jg.annotation.IsAutoIncrement;
import wiki.xsx.jg.annotation.IsNotNull;

/**
 * 数据表生成器
 */
public class TableGenerator {

    public static void run(String classNames, String driverClassName, String dbUrl, String userName, String password, String rootPath, String packageName) throws Exception {
        Set<Entity> entitySet = new LinkedHashSet<>();
        // Each name is trimmed and prefixed with the package, so "Goods, Draft" loads
        // wiki.xsx.jg.entity.Goods and wiki.xsx.jg.entity.Draft; a missing class throws
        // ClassNotFoundException out of run.
        for (String className : getClassNames(classNames, rootPath, packageName)) {
            Class<?> clazz = Class.forName(packageName + "." + className.trim());
            if (clazz.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            entitySet.add(getEntity(clazz));
        }
        // The raw classNames string is passed on unchanged, and it may be null when the folder was
        // scanned.
        DatabaseService service = DatabaseAdapter.getServiceInstance(driverClassName, dbUrl, userName, password, classNames, false);
        service.createTables(entitySet);
    }

    /**
     * 获取类名，未指定时为代码包目录下的所有Java文件名
     */
    private static String[] getClassNames(String classNames, String rootPath, String packageName) {
        // A null or blank list means scan the folder; otherwise the names are split on commas, and
        // run trims each one.
        if (classNames != null && classNames.trim().length() > 0) {
            return classNames.split(",");
        }
        // Turns the package into folders under rootPath, e.g. src/test/java with
        // wiki.xsx.jg.entity gives src/test/java/wiki/xsx/jg/entity.
        StringBuilder path = new StringBuilder(rootPath);
        for (String name : packageName.split("\\.")) {
            path.append(File.separator).append(name);
        }
        String[] fileNames = new File(path.toString()).list((dir, name) -> name.endsWith(".java"));
        // File.list has no fixed order, so sorting makes the creation order repeatable: Draft
        // before Goods.
        Arrays.sort(fileNames);
        for (int i = 0; i < fileNames.length; i++) {
            // Strips the .java suffix, e.g. Goods.java becomes Goods.
            fileNames[i] = fileNames[i].substring(0, fileNames[i].length() - ".java".length());
        }
        return fileNames;
    }

    /**
     * 根据注解将Java类转为数据表对象
     */
    private static Entity getEntity(Class<?> clazz) {
        // The table name is the simple class name in lower case, Goods becoming goods, and the
        // table comment stays null.
        Entity entity = new Entity(clazz.getSimpleName().toLowerCase(), null);
        // Only fields declared in this class are read, not inherited ones; a field marked Ignore,
        // like Goods.note, gets no column.
        for (java.lang.reflect.Field classField : clazz.getDeclaredFields()) {
            if (classField.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            Field field = new Field();
            field.setName(classField.getName());
            field.setJavaType(classField.getType());
            DataType dataType = classField.getAnnotation(DataType.class);
            // Without DataType the type stays null, leaving the column type to be derived from the
            // Java type.
            field.setType(dataType != null ? dataType.value() : null);
            DefaultValue defaultValue = classField.getAnnotation(DefaultValue.class);
            field.setDefaultValue(defaultValue != null ? defaultValue.value() : null);
            field.setIsPrimaryKey(classField.isAnnotationPresent(Id.class));
            field.setIsAutoIncrement(classField.isAnnotationPresent(IsAutoIncrement.class));
            field.setIsNotNull(classField.isAnnotationPresent(IsNotNull.class));
            // Keyed by field name, so the map keeps the order in which getDeclaredFields returned
            // the fields.
            entity.getFieldMap().put(field.getName(), field);
        }
        return entity;
    }
}
