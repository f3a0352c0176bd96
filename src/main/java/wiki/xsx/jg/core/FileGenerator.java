/*
 * Generates one Java source file per table. It obtains a service with table loading enabled, fills
 * in column details, then writes each entity as a class with a public field plus a setter and
 * getter per column. Files go under rootPath in one directory per package segment. The class and
 * file name come from titleCase of the lower-cased table name, and the class text is assembled by
 * classCase from the smaller string builders. Existing files are overwritten.
 */
package wiki.xsx.jg.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import wiki.xsx.jg.log.Logger;

/**
 * 文件生成器
 */
public class FileGenerator {

    public static void run(String tableNames, String driverClassName, String dbUrl, String userName, String password, String rootPath, String packageName) throws Exception {
        // Passing true makes the adapter load the table list; setEntityInfo must follow before
        // writing, since columns come only from it.
        DatabaseService service = DatabaseAdapter.getServiceInstance(driverClassName, dbUrl, userName, password, tableNames, true);
        service.setEntityInfo();
        for(Entity entity : service.getDatabase().getTableSet()) {
            write(rootPath, packageName, entity);
            Logger.info("Create file: " + packageName + "." + titleCase(entity.getName()) + ".java");
        }
    }

    private static void write(String rootPath, String packageName, Entity entity) throws IOException {
        StringBuilder path = new StringBuilder(createPackage(rootPath, packageName));
        path.append(File.separator)
                .append(titleCase(entity.getName()))
                .append(".java");
        File file = new File(path.toString());
        if (!file.exists()) {
            file.createNewFile();
        }
        // PrintWriter truncates an existing file, so earlier contents are replaced.
        try (PrintWriter writer = new PrintWriter(file)) {
            writer.write(classCase(packageName, entity));
        }
    }

    /**
     * Only the first character is upper-cased and the rest is untouched, e.g. user_info becomes
     * User_info; a null or blank string is returned as given.
     */
    private static String titleCase(String str) {
        if (str != null && str.trim().length() > 0) {
            char[] charArray = str.toCharArray();
            charArray[0] = Character.toUpperCase(charArray[0]);
            return String.valueOf(charArray);
        }
        return str;
    }

    /**
     * mkdir creates one level per call, so the root and then each package segment are created in
     * turn. For example, out with com.demo gives out/com/demo. mkdir results are not checked, and
     * the returned path is used whether creation succeeded or not.
     */
    private static String createPackage(String filePath, String packageName) {
        File dir = new File(filePath);
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdir();
        }
        StringBuilder pathBuilder = new StringBuilder(filePath);
        String[] paths = packageName.split("\\.");
        File file;
        for (String path : paths) {
            pathBuilder.append(File.separator).append(path);
            file = new File(pathBuilder.toString());
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
        }
        return pathBuilder.toString();
    }

    /**
     * entity.getComment() must be non-null here; the adapter always stores "" in place of null.
     * All fields come first, then a blank line, then setter and getter pairs in the same set
     * order.
     */
    private static String classCase(String packageName, Entity entity) {
        StringBuilder builder = new StringBuilder();
        builder.append(packageCase(packageName));
        // Field types outside java.lang are imported once each, in name order, then a blank line.
        Set<String> importSet = new TreeSet<>();
        for (Field field : entity.getColumnSet()) {
            if (!field.getJavaType().isArray() && !field.getJavaType().getName().startsWith("java.lang.")) {
                importSet.add("import " + field.getJavaType().getName() + ";\n");
            }
        }
        if (importSet.size() > 0) {
            builder.append(String.join("", importSet)).append("\n");
        }
        if (entity.getComment().trim().length() > 0) {
            builder.append("// ").append(entity.getComment()).append("\n");
        }
        builder.append("public class ").append(titleCase(entity.getName())).append(" {\n");
        Set<Field> fieldSet = entity.getColumnSet();
        for (Field field : fieldSet) {
            builder.append(fieldCase(field));
        }
        builder.append("\n");
        for (Field field : fieldSet) {
            builder.append(setterCase(field.getName(), field.getJavaType()));
            builder.append(getterCase(field.getName(), field.getJavaType()));
        }
        builder.append("}");
        return builder.toString();
    }

    private static String packageCase(String packageName) {
        StringBuilder builder = new StringBuilder();
        builder.append("package ").append(packageName).append(";\n\n");
        return builder.toString();
    }

    /**
     * The comment line joins the column comment and the default when present; with neither, no
     * comment line is written. getComment must be non-null.
     */
    private static String fieldCase(Field field) {
        StringBuilder builder = new StringBuilder();
        if (field.getComment().trim().length() > 0) {
            builder.append("\t// ").append(field.getComment());
            if (field.getDefaultValue() != null) {
                builder.append(", 默认值：").append(field.getDefaultValue());
            }
        } else {
            if (field.getDefaultValue() != null) {
                builder.append("\t// ").append("默认值：").append(field.getDefaultValue());
            }
        }
        builder.append("\n\tpublic ").append(getTypeString(field.getJavaType())).append(" ").append(field.getName()).append(";\n");
        return builder.toString();
    }

    private static String setterCase(String fieldName, Class<?> type) {
        StringBuilder builder = new StringBuilder();
        builder.append("\tpublic void set").append(titleCase(fieldName))
                .append("(").append(getTypeString(type)).append(" ").append(fieldName).append(")")
                .append(" {\n").append("\t\tthis.").append(fieldName).append(" = ").append(fieldName).append(";\n").append("\t}\n");
        return builder.toString();
    }

    private static String getterCase(String fieldName, Class<?> type) {
        StringBuilder builder = new StringBuilder();
        builder.append("\tpublic ").append(getTypeString(type)).append(" get").append(titleCase(fieldName))
                .append("() {\n").append("\t\treturn this.").append(fieldName).append(";\n").append("\t}\n");
        return builder.toString();
    }

    /**
     * The simple name has no package prefix; for example java.math.BigDecimal gives BigDecimal and
     * byte[] stays byte[].
     */
    private static String getTypeString(Class<?> type) {
        return type.getSimpleName();
    }
}
