/*
 * Routes a Uri to an annotated method on a target object by reflection. On every dispatch it walks
 * the target's class chain up to Activity and builds a DeepLinkMethod for each method that carries
 * DeepLinkPath. It then finds the first one whose schemes include the Uri's scheme and whose
 * pattern matches host plus path. Path and query values are converted into that method's
 * parameters. A login check may stop the call, and the outcome is reported through the callback.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dradatro.android.deeplinking.engine.data.DeepLinkLoginType;
import com.dradatro.android.deeplinking.engine.data.DeepLinkMethod;
import com.dradatro.android.deeplinking.engine.data.DeepLinkParam;
import com.dradatro.android.deeplinking.engine.data.DeepLinkParamPlaceHolder;
import com.dradatro.android.deeplinking.engine.data.DeepLinkScheme;
import com.dradatro.android.heartrate.activities.HrDeepLinkingActivity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeepLinkDispatcher {
    private Object target;
    /**
     * This is the default scheme list for methods without DeepLinkSchemes, read at dispatch time.
     * It must be set before dispatch is called.
     */
    public List<DeepLinkScheme> schemes;
    /**
     * This is the default login requirement for methods without DeepLinkLogin; null means no login
     * check.
     */
    public DeepLinkLoginType loginType;
    private DeepLinkCallback callback;
    private Context context;

    public DeepLinkDispatcher(HrDeepLinkingActivity context, HrDeepLinkingActivity target,
                              DeepLinkHandler callback) {
        this.context = context;
        this.target = target;
        this.callback = callback;
    }

    private ArrayList<DeepLinkMethod> collectMethods(Class<?> targetClass) {
        ArrayList<DeepLinkMethod> methods = new ArrayList<DeepLinkMethod>();

        // Recursion stops at Activity, so its own methods and those of its superclasses are never
        // scanned.
        if (targetClass.equals(Activity.class))
            return methods;


        for (Method m : targetClass.getDeclaredMethods()) {
            DeepLinkPath anDeepLinkPath = m.getAnnotation(DeepLinkPath.class);
            DeepLinkPathSuffix anDeepLinkPathSuffix = m.getAnnotation(DeepLinkPathSuffix.class);

            if (anDeepLinkPath != null) {
                List<DeepLinkScheme> methodSchemes = schemes;

                DeepLinkSchemes anDeepLinkSchemes = m.getAnnotation(DeepLinkSchemes.class);

                if (anDeepLinkSchemes != null) {
                    methodSchemes = Arrays.asList(anDeepLinkSchemes.schemes());
                }

                DeepLinkLoginType loginType = this.loginType;
                DeepLinkLogin anDeepLinkLogin = m.getAnnotation(DeepLinkLogin.class);
                if (anDeepLinkLogin != null) {
                    loginType = anDeepLinkLogin.loginType();
                }


                String pathPattern = anDeepLinkPath.path();
                if (anDeepLinkPathSuffix != null) {
                    // Path "user" with suffix "edit" gives the pattern "user/edit".
                    pathPattern += "/" + anDeepLinkPathSuffix.suffix();
                }
                DeepLinkMethod deepLinkMethod = new DeepLinkMethod(m, pathPattern,
                        methodSchemes, loginType);
                Class<?>[] clazzes = m.getParameterTypes();
                Annotation[][] annotations = m.getParameterAnnotations();
                String name;
                int paramType;
                // Index j is stored with each parameter so that the values can be put back into
                // argument order before the call.
                for (int j = 0; j < annotations.length; j++) {
                    for (Annotation annotation : annotations[j]) {
                        name = "";
                        paramType = -1;
                        // 0 marks a path parameter, 1 a query parameter
                        if (annotation instanceof DeepLinkPathParam) {
                            name = ((DeepLinkPathParam) annotation).name();
                            paramType = 0;
                        } else if (annotation instanceof DeepLinkQuery) {
                            name = ((DeepLinkQuery) annotation).name();
                            paramType = 1;
                        }
                        // Parameters with neither annotation get no entry. A parameter that
                        // carries both annotations gets two entries.
                        if (paramType != -1)
                            deepLinkMethod.params.add(new DeepLinkParam(paramType, clazzes[j],
                                    name, j));
                    }
                }
                methods.add(deepLinkMethod);

            }
        }
        Class<?> parentClass = targetClass.getSuperclass();
        if (parentClass != null) {
            // Superclass methods are appended after the subclass's own, so on dispatch a subclass
            // handler is tried first.
            methods.addAll(collectMethods(parentClass));
        }

        return methods;
    }

    public final boolean dispatch(Uri uri) throws ParseException {

        // A null Uri counts as handled, returning true, only when a callback exists to be told
        // onUnhandled.
        if(uri == null){
            if (callback != null) {
                callback.onUnhandled();
                return true;
            }
            return false;
        }

        // Methods and their parameter holders are rebuilt on each dispatch, so converted values
        // never carry over between calls.
        List<DeepLinkMethod> methods = collectMethods(target.getClass());
        DeepLinkScheme scheme = DeepLinkScheme.parse(context, uri.getScheme());
        for (DeepLinkMethod m : methods) {
            if (m.schemes.contains(scheme)) {
                Pattern pattern = m.generateUrlMatchPattern();
                if (pattern != null) {
                    String path = "";
                    String host = uri.getHost();
                    String uriPath = uri.getPath();
                    if (host != null) {
                        path = uri.getHost();
                    }

                    if (uriPath != null) {
                        path += uri.getPath();
                    }

                    if (!path.endsWith("/")) {
                        path += "/";
                    }

                    // The path is never empty here because a trailing slash was just ensured.
                    if(path.charAt(0)=='/'){
                        path = path.substring(1);
                    }


                    Matcher matcher = pattern.matcher(path);
                    if (matcher.matches()) {
                        // Capture groups are numbered from 1 and consumed in the order the
                        // placeholders appear in the url parts. Each placeholder is looked up as a
                        // path parameter, type 0.
                        int i = 1;
                        // assign path params
                        for (Object urlPart : m.getUrlParts()) {
                            if (urlPart instanceof DeepLinkParamPlaceHolder) {
                                DeepLinkParam deepLinkParam = m.findDeepLinkParam(((DeepLinkParamPlaceHolder) urlPart).name, 0);
                                if (convertParam(deepLinkParam, matcher.group(i))) {
                                    ++i;
                                } else {
                                    throw new ParseException("Couldn't convert parameter '" + deepLinkParam.name + "'", 0);
                                }
                            }
                        }

                        // assign query params
                        for (DeepLinkParam deepLinkParamQuery : m.getQueryParams()) {
                            // The result is ignored. A missing or unconvertible query value leaves
                            // that parameter as DeepLinkParam created it, and the call still
                            // proceeds.
                            convertParam(deepLinkParamQuery, uri.getQueryParameter(deepLinkParamQuery.name));
                        }

                        // The login gate applies only with a callback, a login type other than
                        // NOT_REQUIRED, and a logged-out user. REQUIRED always asks, and any other
                        // type asks only if shouldAskLogin is true. onHandled is not called in
                        // that case.
                        if (this.callback != null && m.loginType != null && m.loginType != DeepLinkLoginType.NOT_REQUIRED && !this.callback.isLoggedIn()) {
                            if (m.loginType == DeepLinkLoginType.REQUIRED || callback.shouldAskLogin()) {
                                callback.onLoginNeeded(uri.toString());
                                return false;
                            }
                        }

                        // invoke dispatched method
                        boolean success = invokeMethod(m);
                        if (callback != null)
                            callback.onHandled(uri, success);
                        // Only the first matching method runs, even if later ones would also
                        // match.
                        return success;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onUnhandled();
        }
        return false;
    }

    private boolean invokeMethod(DeepLinkMethod m) {
        try {
            // Sorting uses DeepLinkParam's natural order. invoke passes the array positionally, so
            // each value must then line up with its parameter. A method with unannotated
            // parameters gets too few arguments, and the call fails with false.
            Collections.sort(m.params);
            Object[] params = new Object[m.params.size()];
            for (int i = 0; i < params.length; ++i) {
                params[i] = m.params.get(i).value;
            }
            m.method.invoke(target, params);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean convertParam(DeepLinkParam param, String input) {
        if (input == null)
            return false;
        try {
            // Only String and the boxed Integer, Long and Boolean types are converted. For any
            // other type nothing is assigned, yet true is returned.
            if (param.methodParameterClass.equals(String.class)) {
                param.value = input;
            } else if (param.methodParameterClass.equals(Integer.class)) {
                // A value such as "abc" makes parseInt throw, which turns into false. That in turn
                // raises ParseException for a path parameter.
                param.value = Integer.parseInt(input);
            } else if (param.methodParameterClass.equals(Long.class)) {
                param.value = Long.parseLong(input);
            } else if (param.methodParameterClass.equals(Boolean.class)) {
                // parseBoolean never throws; anything other than "true" in any case, such as
                // "yes", becomes false.
                param.value = Boolean.parseBoolean(input);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
