/*
 * A runtime method annotation whose suffix is added after a slash to the DeepLinkPath path.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DeepLinkPathSuffix {
    String suffix();
}
