/*
 * Sample entity for the demo: id is an auto-increment key, title must not be null, and pages
 * defaults to 0.
 */
package demo;

import wiki.xsx.jg.annotation.DefaultValue;
import wiki.xsx.jg.annotation.Id;
import wiki.xsx.jg.annotation.IsAutoIncrement;
import wiki.xsx.jg.annotation.IsNotNull;

/**
 * 示例的图书类
 */
public class Book {

    @Id
    @IsAutoIncrement
    private Long id;

    @IsNotNull
    private String title;

    @DefaultValue("0")
    private Integer pages;
}
