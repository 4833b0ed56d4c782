/*
 * Write-only user details sent with a v2 login; every field is a wrapper or a String, so any of
 * them can stay null.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * The user's data sent along with a v2 login.
 */
public class LoginV2RequestMe {
    private String countryCode;
    private String locale;
    private String timeZone;
    /**
     * Boolean wrapper, so null, true and false are three distinct states.
     */
    private Boolean agbAccepted;
    /**
     * Held as a String; no date format is enforced here.
     */
    private String birthday;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setAgbAccepted(Boolean agbAccepted) {
        this.agbAccepted = agbAccepted;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
