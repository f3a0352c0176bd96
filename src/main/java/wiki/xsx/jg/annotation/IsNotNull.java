/*
 * Marker annotation with no members, kept at run time and allowed only on fields, so reflection
 * can test for it.
 */
package wiki.xsx.jg.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IsNotNull {
}
