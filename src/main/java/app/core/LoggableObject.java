package app.core;

/**
 * An object whose class name CommonUtils.logWithCaller writes before the calling method's name.
 */
public interface LoggableObject {
}
