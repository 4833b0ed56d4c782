// Stands in for the Apptimize SDK's ApptimizeTestInfo (com.apptimize), which no registry serves:
// a test the user is enrolled in.
package com.apptimize;

public interface ApptimizeTestInfo {
    String getTestName();

    String getEnrolledVariantName();
}
