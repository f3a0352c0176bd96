package wiki.xsx.jg.main;

import wiki.xsx.jg.core.FileGenerator;
import wiki.xsx.jg.core.TableGenerator;
import wiki.xsx.jg.log.Logger;

/**
 * Entry point that wraps each generation run with banner, timing and error logging.
 */
public class Generator {

	/**
	 * 创建文件
	 * @param tableNames 数据表名
	 * @param driverClassName 驱动类名
	 * @param dbUrl 数据库连接地址
	 * @param userName 用户名
	 * @param password 密码
	 * @param rootPath 代码保存路径
	 * @param packageName 代码包名
	 */
	public static void createFiles(String tableNames, String driverClassName, String dbUrl, String userName, String password, String rootPath, String packageName) {
		long start = System.currentTimeMillis();
		try {
			Logger.info("****************************************************************");
			Logger.info("Start running\n");
			FileGenerator.run(tableNames, driverClassName, dbUrl, userName, password, rootPath, packageName);
			Logger.nextLine();
			Logger.info("Create success");
		} catch (Exception e) {
			Logger.nextLine();
			Logger.error("Create fail");
			Logger.error("Caused by: " + e.toString());
		} finally {
			// Runs on both success and failure, so elapsed time is always reported. Milliseconds
			// divided by 1000.0 give seconds with a fraction, e.g. 2350 ms prints 2.35 s.
			long end = System.currentTimeMillis();
			Logger.info("Total time: " + (end - start) / 1000.0 + " s");
			Logger.info("Finish");
			Logger.info("****************************************************************");
		}
	}
	
	/**
	 * 创建文件
	 * @param driverClassName 驱动类名
	 * @param dbUrl 数据库连接地址
	 * @param userName 用户名
	 * @param password 密码
	 * @param rootPath 代码保存路径
	 * @param packageName 代码包名
	 */
	public static void createFiles(String driverClassName, String dbUrl, String userName, String password, String rootPath, String packageName) {
		// A null table list is passed through; how FileGenerator.run treats null is decided there,
		// not here.
		createFiles(null, driverClassName, dbUrl, userName, password, rootPath, packageName);
	}
	
	/**
	 * 创建数据表
	 * @param classNames Java类名
	 * @param driverClassName 驱动类名
	 * @param dbUrl 数据库连接地址
	 * @param userName 用户名
	 * @param password 密码
	 * @param rootPath 代码文件路径
	 * @param packageName 代码包名
	 */
	public static void createTables(String classNames, String driverClassName, String dbUrl, String userName, String password, String rootPath, String packageName) {
		long start = System.currentTimeMillis();
		try {
			Logger.info("****************************************************************");
			Logger.info("Start running\n");
			TableGenerator.run(classNames, driverClassName, dbUrl, userName, password, rootPath, packageName);
			// Unlike createFiles, no blank line is written before the result message, here or in
			// the catch block.
			Logger.info("Create success");
		} catch (Exception e) {
			Logger.error("Create fail");
			Logger.error("Caused by: " + e.toString());
		} finally {
			long end = System.currentTimeMillis();
			Logger.info("Total time: " + (end - start) / 1000.0 + " s");
			Logger.info("Finish");
			Logger.info("****************************************************************");
		}
	}
	
	/**
	 * 创建数据表
	 * @param driverClassName 驱动类名
	 * @param dbUrl 数据库连接地址
	 * @param userName 用户名
	 * @param password 密码
	 * @param rootPath 代码文件路径
	 * @param packageName 代码包名
	 */
	public static void createTables(String driverClassName, String dbUrl, String userName, String password, String rootPath, String packageName) {
		// A null class list is passed through; its meaning is decided by TableGenerator.run.
		createTables(null, driverClassName, dbUrl, userName, password, rootPath, packageName);
	}

}
