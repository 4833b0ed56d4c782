/*
 * Holds the parsed archive list; ChooseRnaActivity lists nothing when the field is null.
 */
package com.dradatro.android.content.net.assets;

import java.util.List;

/**
 * The web API's answer to AssetsInterface.getBundles: the archives that match the filters, newest
 * first.
 */
public class BundlesResponse {

    public List<ReactNativeArchive> reactNativeArchives;
}
