// Stand-in for the platform class kd.bos.openapi.common.custom.annotation.ApiPostMapping: maps a POST path to a method.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiPostMapping {
    String[] value();

    String desc() default "";
}
