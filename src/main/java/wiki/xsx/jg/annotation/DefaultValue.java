/*
 * Annotation kept at run time, allowed only on fields, carrying one required string value readable
 * through reflection.
 */
package wiki.xsx.jg.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValue {
    /**
     * 字段的默认值
     */
    String value();
}
