/*
 * String helper with a single static method; the private constructor blocks instantiation.
 */
package wiki.xsx.jg.util;

/**
 * 字符串工具
 */
public class StrUtil {

    private StrUtil() {}

    /**
     * 将逗号分隔的名称转为SQL字符串列表，如“goods, book”转为“'goods','book'”
     * @param str 逗号分隔的名称
     * @return String SQL字符串列表
     */
    public static String toSQLString(String str) {
        StringBuilder builder = new StringBuilder();
        for (String name : str.split(",")) {
            builder.append("'").append(name.trim()).append("',");
        }
        // Drops the trailing comma the loop leaves after the last name.
        return builder.substring(0, builder.length() - 1);
    }
}
