/*
 * Runs the two generator steps in order against one database with fixed demo credentials, the
 * second step reading back the table the first one built.
 */
package demo;

import wiki.xsx.jg.main.Generator;

/**
 * 示例：由Book类创建数据表，再由该表生成target/example下的demo.model.Book
 * 参数：数据库连接地址、驱动类名（默认为db/start启动的MariaDB）
 */
public class Example {

    public static void main(String[] args) {
        // Optional arguments replace the URL and then the driver; any argument left out keeps its
        // local default.
        String dbUrl = args.length > 0 ? args[0] : "jdbc:mysql://127.0.0.1:3306/jgtest";
        String driverClassName = args.length > 1 ? args[1] : "com.mysql.cj.jdbc.Driver";
        Generator.createTables("Book", driverClassName, dbUrl, "jg", "jg", "example", "demo");
        Generator.createFiles("book", driverClassName, dbUrl, "jg", "jg", "target/example", "demo.model");
    }
}
