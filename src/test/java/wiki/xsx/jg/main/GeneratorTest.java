/*
 * Integration tests that run both generator steps against live MySQL-compatible and PostgreSQL
 * servers. They read the resulting table back through JDBC metadata, then check the text of the
 * generated Java source. Connection settings come from system properties with local defaults, and
 * each parameterised test runs once per database. The error tests capture System.err, because they
 * expect failures to be written there rather than thrown.
 */
package wiki.xsx.jg.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * 在 db/start 启动的 MariaDB 与 PostgreSQL 上运行两个任务
 */
class GeneratorTest {

    // 连接参数中带有“/”，如常见的serverTimezone=Asia/Shanghai
    private static final String MYSQL_URL = System.getProperty("jg.mysql.url", "jdbc:mysql://127.0.0.1:3306/jgtest?serverTimezone=Asia/Shanghai");
    private static final String MYSQL_DRIVER = "com.mysql.cj.jdbc.Driver";
    /**
     * Set -Djg.user and -Djg.password to override the credentials.
     */
    private static final String USER = System.getProperty("jg.user", "jg");
    private static final String PASSWORD = System.getProperty("jg.password", "jg");

    /**
     * JUnit supplies a fresh temporary folder for each test, so files generated in one test do not
     * reach another.
     */
    @TempDir
    Path dir;

    /**
     * Source for both parameterised tests: one URL and driver pair per database.
     */
    static Stream<Arguments> databases() {
        return Stream.of(
            Arguments.of(MYSQL_URL, MYSQL_DRIVER),
            Arguments.of(System.getProperty("jg.postgresql.url", "jdbc:postgresql://127.0.0.1:5432/jgtest"), "org.postgresql.Driver")
        );
    }

    @ParameterizedTest
    @MethodSource("databases")
    void createTablesThenFiles(String url, String driver) throws Exception {
        // Dropping draft first means the later absence check proves that the ignored class was
        // skipped, not just that no table was left over from an earlier run.
        try (Connection connection = DriverManager.getConnection(url, USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS draft");
        }
        // every class in the folder: Goods, and Draft, which is ignored
        Generator.createTables(driver, url, USER, PASSWORD, "src/test/java", "wiki.xsx.jg.entity");
        try (Connection connection = DriverManager.getConnection(url, USER, PASSWORD)) {
            DatabaseMetaData dbmd = connection.getMetaData();
            Map<String, String> columns = new LinkedHashMap<>();
            // Each column is summarised as type, size, NULLABLE flag and default text, e.g. name
            // should start with varchar 50 0.
            try (ResultSet result = dbmd.getColumns(connection.getCatalog(), null, "goods", "%")) {
                while (result.next()) {
                    columns.put(result.getString("COLUMN_NAME").toLowerCase(),
                        result.getString("TYPE_NAME").toLowerCase() + " " + result.getInt("COLUMN_SIZE")
                            + " " + result.getInt("NULLABLE") + " " + result.getString("COLUMN_DEF"));
                }
            }
            // The column order must follow the Goods fields, and note is absent because it is
            // marked Ignore.
            assertEquals("[id, name, stock, price]", columns.keySet().toString());
            // NULLABLE 0 is JDBC's no-nulls value, so both IsNotNull and the VARCHAR(50) DataType
            // took effect.
            assertTrue(columns.get("name").startsWith("varchar 50 0 "), columns.get("name"));
            // Ends with NULLABLE 1 and default 0, the latter from DefaultValue on stock.
            assertTrue(columns.get("stock").endsWith(" 1 0"), columns.get("stock"));
            try (ResultSet result = dbmd.getPrimaryKeys(connection.getCatalog(), null, "goods")) {
                assertTrue(result.next());
                assertEquals("id", result.getString("COLUMN_NAME"));
            }
            // No draft table may exist, because the class-level Ignore kept Draft out.
            try (ResultSet result = dbmd.getTables(connection.getCatalog(), null, "draft", null)) {
                assertFalse(result.next());
            }
        }

        // Reads table goods back and expects class Goods under wiki/xsx/jg/out in the temporary
        // folder.
        Generator.createFiles("goods", driver, url, USER, PASSWORD, dir.toString(), "wiki.xsx.jg.out");
        String file = new String(Files.readAllBytes(dir.resolve("wiki/xsx/jg/out/Goods.java")), StandardCharsets.UTF_8);
        // Exact header: the package line, then only the BigDecimal import, since Integer and
        // String need none.
        assertTrue(file.startsWith("package wiki.xsx.jg.out;\n\nimport java.math.BigDecimal;\n\npublic class Goods {\n"), file);
        assertTrue(file.contains("\tpublic Integer id;\n"), file);
        assertTrue(file.contains("\tpublic String name;\n"), file);
        // The column default is expected as a comment line directly above the field.
        assertTrue(file.contains("\t// 默认值：0\n\tpublic Integer stock;\n"), file);
        assertTrue(file.contains("\tpublic BigDecimal price;\n"), file);
        assertTrue(file.contains("\tpublic void setStock(Integer stock) {\n\t\tthis.stock = stock;\n\t}\n"), file);
        assertTrue(file.contains("\tpublic Integer getStock() {\n\t\treturn this.stock;\n\t}\n"), file);
        // The ignored note field must not appear anywhere, not even in accessors.
        assertFalse(file.contains("note"), file);
    }

    @ParameterizedTest
    @MethodSource("databases")
    void missingTableWritesNoFile(String url, String driver) {
        // A missing table must log the failure and create no output folder at all.
        String log = errorLog(() -> Generator.createFiles("no_such_table", driver, url, USER, PASSWORD, dir.toString(), "wiki.xsx.jg.out"));
        assertTrue(log.startsWith("Create fail"), log);
        assertTrue(log.contains("the table 'no_such_table' is not exists"), log);
        assertFalse(Files.exists(dir.resolve("wiki")));
    }

    @Test
    void missingClassFails() {
        // Expects the exception name and the fully qualified missing class in the logged text.
        String log = errorLog(() -> Generator.createTables("NoSuchClass", MYSQL_DRIVER, MYSQL_URL, USER, PASSWORD, "src/test/java", "wiki.xsx.jg.entity"));
        assertTrue(log.contains("Create fail"), log);
        assertTrue(log.contains("ClassNotFoundException: wiki.xsx.jg.entity.NoSuchClass"), log);
    }

    /**
     * Swaps System.err for an in-memory stream while run executes, and restores it in finally even
     * if run throws; the buffer is decoded with the platform default charset.
     */
    private static String errorLog(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return buffer.toString();
    }
}
