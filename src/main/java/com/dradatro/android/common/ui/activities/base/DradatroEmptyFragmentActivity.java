/*
 * Gives callers a key and a reader for the fragment arguments bundle carried in the starting
 * intent; the static getter returns null when the intent has no such bundle.
 */
package com.dradatro.android.common.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * An activity that hosts one fragment; the fragment's arguments travel in the starting intent
 * under EXTRA_FRAGMENT_ARGUMENTS.
 */
public class DradatroEmptyFragmentActivity extends DradatroBaseFragmentActivity
{
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "extra_fragment_arguments";

    public static Bundle getFragmentArguments(Intent intent)
    {
        return intent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
    }
}
