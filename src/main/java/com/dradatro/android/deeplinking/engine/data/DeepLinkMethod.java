/*
 * Holds one handler's description; params starts empty and is filled after construction.
 * getUrlParts splits the path pattern, and generateUrlMatchPattern turns those parts into a regex
 * whose groups line up with the placeholders in order.
 */
package com.dradatro.android.deeplinking.engine.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A handler method with its path pattern ("measurement/{id}"), schemes, login type and parameters.
 * The pattern is matched against the link's host and path without the leading and with a trailing
 * slash; each placeholder matches one path segment.
 */
public final class DeepLinkMethod {
    public final Method method;
    public final String pathPattern;
    public final List<DeepLinkScheme> schemes;
    public final DeepLinkLoginType loginType;
    /**
     * Mutable and empty at construction; the lookups below only see entries added afterwards.
     */
    public final List<DeepLinkParam> params = new ArrayList<DeepLinkParam>();

    public DeepLinkMethod(Method method, String pathPattern, List<DeepLinkScheme> schemes,
                          DeepLinkLoginType loginType) {
        this.method = method;
        this.pathPattern = pathPattern;
        this.schemes = schemes;
        this.loginType = loginType;
    }

    /**
     * The pattern's literal texts (String) and placeholders (DeepLinkParamPlaceHolder) in order;
     * null when a placeholder is not closed.
     */
    public List<Object> getUrlParts() {
        List<Object> parts = new ArrayList<Object>();
        int start = 0;
        // For example, "measurement/{id}" yields ["measurement/", placeholder "id"], and "{a}{b}"
        // yields two placeholders with no text between them.
        while (start < pathPattern.length()) {
            int open = pathPattern.indexOf('{', start);
            if (open < 0) {
                parts.add(pathPattern.substring(start));
                break;
            }
            int close = pathPattern.indexOf('}', open);
            if (close < 0) {
                return null;
            }
            // Skips empty text, such as the gap between two adjacent placeholders.
            if (open > start) {
                parts.add(pathPattern.substring(start, open));
            }
            parts.add(new DeepLinkParamPlaceHolder(pathPattern.substring(open + 1, close)));
            start = close + 1;
        }
        return parts;
    }

    /**
     * One group per placeholder, in order; null when the path pattern can't be read.
     */
    public Pattern generateUrlMatchPattern() {
        List<Object> parts = getUrlParts();
        if (parts == null) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof DeepLinkParamPlaceHolder) {
                // A value may not contain a slash, so one placeholder never spans two segments.
                regex.append("([^/]+)");
            } else {
                // Quoting makes dots and other regex characters in the literal text match only
                // themselves.
                regex.append(Pattern.quote((String) part));
            }
        }
        // For example, "measurement/{id}" becomes \Qmeasurement/\E([^/]+)/, while a pattern that
        // already ends in a slash gets no second one.
        if (!pathPattern.endsWith("/")) {
            regex.append('/');
        }
        return Pattern.compile(regex.toString());
    }

    public DeepLinkParam findDeepLinkParam(String name, int type) {
        for (DeepLinkParam param : params) {
            // The first entry matching both kind and name wins; the method returns null when none
            // matches.
            if (param.type == type && param.name.equals(name)) {
                return param;
            }
        }
        return null;
    }

    public List<DeepLinkParam> getQueryParams() {
        List<DeepLinkParam> queryParams = new ArrayList<DeepLinkParam>();
        for (DeepLinkParam param : params) {
            // Kind 1 is query; the result keeps the order of params.
            if (param.type == 1) {
                queryParams.add(param);
            }
        }
        return queryParams;
    }
}
