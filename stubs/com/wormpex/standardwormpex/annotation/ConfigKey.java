// Stand-in for the maker's SDK (not served): marks a static field filled from the app's config under key().
package com.wormpex.standardwormpex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigKey {
    String key();
}
