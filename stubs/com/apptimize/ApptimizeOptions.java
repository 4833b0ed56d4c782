// Stands in for the Apptimize SDK's ApptimizeOptions (com.apptimize), which no registry serves:
// the options given to Apptimize.setup.
package com.apptimize;

public class ApptimizeOptions {
    public enum LogLevel { OFF }

    public LogLevel logLevel;
    public boolean developerModeDisabled;

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDeveloperModeDisabled(boolean disabled) {
        this.developerModeDisabled = disabled;
    }
}
