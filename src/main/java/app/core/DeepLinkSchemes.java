/*
 * A runtime method annotation listing the schemes a handler accepts, in place of the dispatcher's
 * default scheme list.
 */
package app.core;

import com.dradatro.android.deeplinking.engine.data.DeepLinkScheme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DeepLinkSchemes {
    DeepLinkScheme[] schemes();
}
