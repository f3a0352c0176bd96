package wiki.xsx.jg.log;

/**
 * 日志输出
 */
public class Logger {

    private Logger() {}

    /**
     * 输出信息
     * @param msg 信息
     */
    public static void info(String msg) {
        System.out.println(msg);
    }

    /**
     * 输出错误信息
     * @param msg 错误信息
     */
    public static void error(String msg) {
        System.err.println(msg);
    }

    /**
     * 输出空行
     */
    public static void nextLine() {
        System.out.println();
    }
}
