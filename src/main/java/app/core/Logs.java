/*
 * Logs a throwable at error level under the tag "Logs", using its string form as the message.
 */
package app.core;

/**
 * Reports an error that its caller is about to rethrow: it goes to the error log with its stack
 * trace.
 */
final class Logs {
    private Logs() {
    }

    static void report(Throwable error) {
        Logger.forTag("Logs").error(String.valueOf(error), error);
    }
}
