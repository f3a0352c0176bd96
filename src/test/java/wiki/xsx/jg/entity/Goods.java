/*
 * Test entity covering each column annotation: an auto-increment key, a required column with an
 * explicit SQL type, a defaulted column, an unannotated BigDecimal, and an ignored field.
 */
package wiki.xsx.jg.entity;

import java.math.BigDecimal;

import wiki.xsx.jg.annotation.DataType;
import wiki.xsx.jg.annotation.DefaultValue;
import wiki.xsx.jg.annotation.Id;
import wiki.xsx.jg.annotation.Ignore;
import wiki.xsx.jg.annotation.IsAutoIncrement;
import wiki.xsx.jg.annotation.IsNotNull;

/**
 * 测试用的商品类
 */
public class Goods {

    @Id
    @IsAutoIncrement
    private Integer id;

    @IsNotNull
    @DataType("VARCHAR(50)")
    private String name;

    @DefaultValue("0")
    private Integer stock;

    private BigDecimal price;

    @Ignore
    private String note;
}
