/*
 * Mutable holder of profile fields with public access and no behavior; every field starts at its
 * Java default except version, preset to "1.0", and premium, a Boolean that can be null.
 */
package app.core;

public final class UserProfileData {
    public String    avatarUrl;
    public String    bio;
    public boolean   verified;
    public String displayName;
    public String    name;
    public double    score;
    public int       level;
    public String    token;
    public int       year;
    public String    title;
    public String    city;
    public String    region;
    public String    country;
    public String    locale;
    public String    version = "1.0";
    public Boolean   premium;
    public String    email;
    public String    userKey;
}
