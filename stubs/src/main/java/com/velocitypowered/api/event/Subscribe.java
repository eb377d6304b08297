// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    /**
     * Velocity's Subscribe also declares async, which this stub lacks.
     */
    PostOrder order() default PostOrder.NORMAL;

}
