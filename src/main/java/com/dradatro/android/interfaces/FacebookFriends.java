package com.dradatro.android.interfaces;

/**
 * The Graph API's /me/friends answer.
 */
public class FacebookFriends {
}
