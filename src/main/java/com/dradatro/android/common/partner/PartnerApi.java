/*
 * Carries one authorization response string as a Parcelable and offers two static checks on URLs
 * from a browser-based authorization flow. One check matches a URL against three fixed prefixes;
 * the other looks for an error query parameter.
 */
package com.dradatro.android.common.partner;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PartnerApi implements Parcelable
{
    String authResponse;

    protected PartnerApi(Parcel in)
    {
        authResponse = in.readString();
    }

    /**
     * True only when the URL begins with one of the three hard-coded prefixes; a null url throws
     * on startsWith.
     */
    public static boolean isJawboneUrl(String url)
    {
        return url.startsWith("https://jawbone.com/auth/oauth2") || url.startsWith("https://www.sportsapp.example/connect/jawbone") || url.startsWith("https://staging-web.sportsapp.example/connect/jawbone");
    }

    public static boolean isErrorUrl(String url)
    {
        // An error_status or an error query parameter, with any value including empty, marks the
        // URL as an error.
        return Uri.parse(url).getQueryParameter("error_status") != null || Uri.parse(url).getQueryParameter("error") != null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int i)
    {
        // Writes the single field in the same order the Parcel constructor reads it back.
        out.writeString(authResponse);
    }

    public static final Parcelable.Creator<PartnerApi> CREATOR = new Parcelable.Creator<PartnerApi>()
    {
        @Override
        public PartnerApi createFromParcel(android.os.Parcel in)
        {
            return new PartnerApi(in);
        }

        @Override
        public PartnerApi[] newArray(int size)
        {
            return new PartnerApi[size];
        }
    };
}
