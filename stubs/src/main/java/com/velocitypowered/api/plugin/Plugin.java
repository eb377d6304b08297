// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {

    /**
     * Velocity gives every element but id a default.
     */
    String id();

    String name();

    String version();

    String url();

    String description();

    String[] authors();

    Dependency[] dependencies();

}
