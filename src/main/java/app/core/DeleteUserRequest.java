/*
 * Converter that copies the UserSession passed in into a UserData object for sending and reads no
 * reply, since parse returns null for any input. createRequest reads each profile field when it is
 * called, so the values sent are the ones in the session at that moment, not when the converter
 * was made.
 */
package app.core;

import at.dradatro.server.comm.resources.data.user.UserData;

import java.util.Locale;
import java.util.TimeZone;

public final class DeleteUserRequest implements Converter
{
    final UserSession profile;
    
    public DeleteUserRequest(final UserSession profile) {
        this.profile = profile;
    }
    
    @Override
    public final Object createRequest() {
        final UserSession profile = this.profile;
        final UserData userData = new UserData();
        userData.setId(profile.userId.get().intValue());
        // Adds the default time zone's offset at that instant to the stored millis; in a zone at
        // UTC+1, a birthdate of 0 ms is sent as 3,600,000.
        userData.setBirthday(profile.birthdate.get().getTimeInMillis() + TimeZone.getDefault().getOffset(profile.birthdate.get().getTimeInMillis()));
        userData.setCountryCode(profile.countryCode.get());
        userData.setLocale(Locale.getDefault().toString());
        userData.setFirstName(profile.firstName.get());
        userData.setLastName(profile.lastName.get());
        userData.setGender(profile.gender.get());
        userData.setMembershipStatus(profile.membershipStatus.get());
        // The unit is inverted: unitSystem 1 is sent as unit 0, and any other value, 0 included,
        // is sent as 1.
        final boolean b = profile.unitSystem.get().intValue() == 1;
        byte unit;
        if (b) {
            unit = 0;
        }
        else {
            unit = 1;
        }
        userData.setUnit(unit);
        userData.setTemperatureUnit(profile.unitSystemTemperature.get().intValue());
        userData.setWeightUnit(profile.unitSystemWeight.get().intValue());
        // Height, weight and activity level are sent only when the profile marks them as not
        // default; default values leave both the UserData field and its isDefault flag untouched.
        if (!profile.isDefaultHeight.get()) {
            userData.setHeight(profile.height.get());
            userData.setIsDefaultHeight(false);
        }
        if (!profile.isDefaultWeight.get()) {
            userData.setWeight(profile.weight.get());
            userData.setIsDefaultWeight(false);
        }
        if (!profile.isDefaultActivityLevel.get()) {
            userData.setActivityLevel(profile.activityLevel.get());
            userData.setIsDefaultActivityLevel(false);
        }
        // A body fat value of zero or less counts as unset and is left out of the request.
        if (profile.bodyFatPercentage.get() > 0.0f) {
            userData.setFatRatio(profile.bodyFatPercentage.get());
        }
        userData.setAgbAccepted(profile.agbAccepted.get());
        return userData;
    }
    
    @Override
    public final Object parse(final String s) {
        return null;
    }
}
