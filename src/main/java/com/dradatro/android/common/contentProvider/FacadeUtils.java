/*
 * Builds a new list of new facades on every call; the order is the match order BaseContentProvider
 * uses, and building UserFacade also sets its static URI fields.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;

import com.dradatro.android.common.contentProvider.versioning.VersioningFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * The facades the app's content provider serves besides its own tables.
 */
public final class FacadeUtils {

    public static List<ContentProviderFacade> getFacades(Context context) {
        List<ContentProviderFacade> facades = new ArrayList<ContentProviderFacade>();
        facades.add(new VersioningFacade(context));
        facades.add(new UserFacade(context));
        return facades;
    }
}
