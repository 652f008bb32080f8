// Stand-in for the platform class kd.bos.openapi.common.custom.annotation.ApiRequestBody: the parameter that receives the JSON body.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ApiRequestBody {
    String value();

    boolean required() default false;
}
