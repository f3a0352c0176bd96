/*
 * The class-level Ignore makes table generation skip it, so no draft table appears.
 */
package wiki.xsx.jg.entity;

import wiki.xsx.jg.annotation.Ignore;

/**
 * 测试用的忽略类，不建表
 */
@Ignore
public class Draft {

    private Integer id;
}
