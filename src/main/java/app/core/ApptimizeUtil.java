/*
 * Reports named events to Apptimize and, on the first event sent through an instance, also sets
 * user attributes for gender, age, status, session count and whether login type 2 is in use, read
 * from UserSession and AppSession. getTestSuffix separately finds the Apptimize test whose key
 * contains a given string and formats its test name and enrolled variant. sendEvent is
 * synchronized on the instance, and any exception inside it is logged and swallowed.
 */
package app.core;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTestInfo;

import java.util.Map;

public final class ApptimizeUtil {
    public static ApptimizeUtil instance;
    private boolean initialized = false;
    private boolean attributesSent = false;
    private ApptimizeListener listener;

    /**
     * Returns "." plus the test name plus "." plus the enrolled variant for the first test-info
     * key that contains s as a substring, or "" for null s or no match. With several matching
     * keys, the result depends on the map's iteration order. For example, s "onboarding" matching
     * key "onboarding_v2" gives a suffix of the form .testName.variantName.
     */
    public static String getTestSuffix(final String s) {
        if (s == null) {
            return "";
        }
        final Map<String, ApptimizeTestInfo> testInfo = Apptimize.getTestInfo();
        for (final String s2 : testInfo.keySet()) {
            if (s2.contains(s)) {
                final ApptimizeTestInfo apptimizeTestInfo = testInfo.get(s2);
                return "." + apptimizeTestInfo.getTestName() + "." + apptimizeTestInfo.getEnrolledVariantName();
            }
        }
        return "";
    }

    public final void sendEvent(String s) {
        synchronized (this) {
            try {
                // The flag is set before any attribute is sent, so the attribute block runs at
                // most once per instance even if a later step throws. An exception there also
                // skips the track call for that event.
                if (!this.attributesSent) {
                    this.attributesSent = true;
                    String gender;
                    if (UserSession.getInstance().isAnyLoginConnected()) {
                        final String gender2 = UserSession.getInstance().gender.get();
                        // Matching ignores case, so "M" and "m" both give "male"; any other stored
                        // value gives "unknown".
                        if (gender2.equalsIgnoreCase("m")) {
                            gender = "male";
                        }
                        else if (gender2.equalsIgnoreCase("f")) {
                            gender = "female";
                        }
                        else {
                            gender = "unknown";
                        }
                    }
                    else {
                        gender = "unknown";
                    }
                    Apptimize.setUserAttribute("gender", gender);
                    // The same local is reused to carry the age and then the status into each
                    // setUserAttribute call.
                    if (UserSession.getInstance().isAnyLoginConnected()) {
                        gender = String.valueOf(UserSession.getInstance().getAge());
                    }
                    else {
                        gender = "unknown";
                    }
                    Apptimize.setUserAttribute("age", gender);
                    if (UserSession.getInstance().isAnyLoginConnected()) {
                        gender = UserSession.getInstance().membershipStatus.get();
                    }
                    else {
                        gender = "logged_out";
                    }
                    Apptimize.setUserAttribute("status", gender);
                    // Preferences are created on demand so the launch count read below has an
                    // object to read from.
                    if (AppSession.preferences == null) {
                        AppSession.preferences = new AppState();
                    }
                    Apptimize.setUserAttribute("appsessioncount", AppSession.preferences.launchCount.get().intValue());
                    // Sent as the string "true" only when the session's login type equals 2, the
                    // code PushWooshHelper labels "Facebook"; unlike the attributes above, this
                    // one does not check whether any login is connected.
                    Apptimize.setUserAttribute("facebookconnected", String.valueOf(UserSession.getInstance().loginType.get().equals(Integer.valueOf(2))));
                    if (this.listener != null) {
                        this.listener = null;
                    }
                }
                // Runs on every call, after the one-time attribute block.
                Apptimize.track(s);
            }
            catch (Exception e) {
                // Errors are logged under the class tag and swallowed, so no Exception reaches the
                // caller.
                Logger.withTag("ApptimizeUtil").error("sendEvent", e);
                return;
            }
        }
    }

    public interface ApptimizeListener {
    }
}
