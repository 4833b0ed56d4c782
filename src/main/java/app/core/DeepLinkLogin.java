/*
 * A runtime method annotation that overrides the dispatcher's default login requirement for one
 * deep-link handler.
 */
package app.core;

import com.dradatro.android.deeplinking.engine.data.DeepLinkLoginType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DeepLinkLogin {
    DeepLinkLoginType loginType();
}
