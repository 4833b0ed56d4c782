/*
 * Converter for a v2 password-grant login. It builds a LoginV2Request with the credentials, a
 * client id and secret taken from AppEnvironment, and a nested profile block with country,
 * language, time zone, terms flag and birthday. A connect-user block is attached only when both
 * its id and its token are set, and the reply is parsed into LoginV2Response.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2RequestConnectUser;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2RequestMe;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import java.util.Locale;
import java.util.TimeZone;

public final class LoginV2Request2 implements Converter
{
    final Boolean agbAccepted;
    final String  birthday;
    final String  connectAccessToken;
    final Integer connectUserId;
    final String  countryCode;
    final String  password;
    final String  username;
    
    public LoginV2Request2(final String username, final String password, final String countryCode, final String birthday) {
        this.username = username;
        this.password = password;
        this.countryCode = countryCode;
        // The constructor leaves agbAccepted and both connect fields null, so requests built from
        // it send a null terms flag and carry no connect-user block.
        this.agbAccepted = null;
        this.birthday = birthday;
        this.connectUserId = null;
        this.connectAccessToken = null;
    }
    
    @Override
    public final Object createRequest() {
        final LoginV2Request loginV2Request = new LoginV2Request();
        loginV2Request.setUsername(this.username);
        loginV2Request.setPassword(this.password);
        loginV2Request.setGrantType("password");
        // The client id follows the configured environment: production uses loginClientId and any
        // other setting uses the staging id, while the secret is the same in both cases.
        final AppEnvironment instance = AppEnvironment.getInstance();
        String clientId;
        if (instance.configuration.useProductionEnvironment()) {
            clientId = instance.loginClientId;
        }
        else {
            clientId = instance.loginClientIdStaging;
        }
        loginV2Request.setClientId(clientId);
        loginV2Request.setClientSecret(AppEnvironment.getInstance().appSecret);
        // Only the language part of the locale is sent: de_AT splits into de and AT and de is
        // kept, while a locale with no underscore is kept whole.
        final String[] split = Locale.getDefault().toString().split("_");
        final LoginV2RequestMe me = new LoginV2RequestMe();
        me.setCountryCode(this.countryCode);
        me.setLocale(split[0]);
        // The zone ID, such as Europe/Vienna, is sent rather than a numeric offset.
        me.setTimeZone(TimeZone.getDefault().getID());
        me.setAgbAccepted(this.agbAccepted);
        me.setBirthday(this.birthday);
        loginV2Request.setMe(me);
        if (this.connectUserId != null && this.connectAccessToken != null && !this.connectAccessToken.isEmpty()) {
            final LoginV2RequestConnectUser loginV2RequestConnectUser = new LoginV2RequestConnectUser();
            loginV2RequestConnectUser.setId(this.connectUserId);
            loginV2RequestConnectUser.setAccessToken(this.connectAccessToken);
            loginV2Request.setConnectUser(loginV2RequestConnectUser);
        }
        return loginV2Request;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, LoginV2Response.class);
    }
}
