/*
 * Carries the user's profile with every value boxed, so null marks a field that was not set. Some
 * fields can be read and written. Others can only be read: email, uidt, createdAt, avatarUrl,
 * subscriptions, sportDevices and the last two fields. locale can only be written. The two lists
 * hold Serializable element types, which Java serialization of a whole UserData needs.
 */
package at.dradatro.server.comm.resources.data.user;

import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The user's profile as the server holds it; sent to update it. Serializable with the registration
 * data.
 */
public class UserData implements Serializable {
    /**
     * The id is an Integer here, while MeasureGroup uses Long ids.
     */
    private Integer id;
    private String email;
    private String uidt;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * birthday is a plain Long number while createdAt is a java.util.Date, so the two times need
     * different handling when compared.
     */
    private Long birthday;
    private String countryCode;
    private String locale;
    private String membershipStatus;
    /**
     * unit is a Byte while temperatureUnit and weightUnit are Integers; their codes are not
     * defined in this class, so any value the sender puts there is kept as is.
     */
    private Byte unit;
    private Integer temperatureUnit;
    private Integer weightUnit;
    private Float height;
    /**
     * Each isDefault flag pairs with a value (height, weight, activityLevel) but is stored
     * separately, so setting a value does not change its flag.
     */
    private Boolean isDefaultHeight;
    private Float weight;
    private Boolean isDefaultWeight;
    private Integer activityLevel;
    private Boolean isDefaultActivityLevel;
    private Float fatRatio;
    private Boolean agbAccepted;
    private Date createdAt;
    private String avatarUrl;
    /**
     * Both list getters hand back the held list itself, so a caller that changes it changes this
     * profile too; a null list stays null.
     */
    private List<SubscriptionData> subscriptions;
    private List<UserSportDevice> sportDevices;
    private String docomoUserId;
    private Integer docomoContractStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getUidt() {
        return uidt;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getMembershipStatus() {
        return membershipStatus;
    }

    public void setMembershipStatus(String membershipStatus) {
        this.membershipStatus = membershipStatus;
    }

    public Byte getUnit() {
        return unit;
    }

    public void setUnit(Byte unit) {
        this.unit = unit;
    }

    public Integer getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(Integer temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public Integer getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(Integer weightUnit) {
        this.weightUnit = weightUnit;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    /**
     * Under JavaBeans naming, getIsDefaultHeight and setIsDefaultHeight describe a property called
     * isDefaultHeight, the same as the field name.
     */
    public Boolean getIsDefaultHeight() {
        return isDefaultHeight;
    }

    public void setIsDefaultHeight(Boolean isDefaultHeight) {
        this.isDefaultHeight = isDefaultHeight;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Boolean getIsDefaultWeight() {
        return isDefaultWeight;
    }

    public void setIsDefaultWeight(Boolean isDefaultWeight) {
        this.isDefaultWeight = isDefaultWeight;
    }

    public Integer getActivityLevel() {
        return activityLevel;
    }

    public void setActivityLevel(Integer activityLevel) {
        this.activityLevel = activityLevel;
    }

    public Boolean getIsDefaultActivityLevel() {
        return isDefaultActivityLevel;
    }

    public void setIsDefaultActivityLevel(Boolean isDefaultActivityLevel) {
        this.isDefaultActivityLevel = isDefaultActivityLevel;
    }

    public Float getFatRatio() {
        return fatRatio;
    }

    public void setFatRatio(Float fatRatio) {
        this.fatRatio = fatRatio;
    }

    /**
     * agbAccepted is a Boolean, so it has three states: true, false, and null when never set.
     */
    public Boolean getAgbAccepted() {
        return agbAccepted;
    }

    public void setAgbAccepted(Boolean agbAccepted) {
        this.agbAccepted = agbAccepted;
    }

    /**
     * createdAt has only a getter; the Date returned is the held object, so changing it changes
     * this profile.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public List<SubscriptionData> getSubscriptions() {
        return subscriptions;
    }

    public List<UserSportDevice> getSportDevices() {
        return sportDevices;
    }

    public String getDocomoUserId() {
        return docomoUserId;
    }

    public Integer getDocomoContractStatus() {
        return docomoContractStatus;
    }
}
