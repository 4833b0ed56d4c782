/*
 * Gson-mapped holder for the names in a /me answer; the SerializedName annotations bind the
 * snake_case JSON keys to the camelCase fields.
 */
package com.dradatro.android.interfaces;

import com.google.gson.annotations.SerializedName;

/**
 * The Graph API's /me answer, as far as the app reads it.
 */
public class FacebookMeResponse {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
