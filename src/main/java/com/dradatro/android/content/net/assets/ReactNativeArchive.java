/*
 * Holds one archive entry of the bundle descriptor as an id, a type and an attributes record, and
 * derives a file name, URL validity and a major version from those attributes. Gson converts it to
 * and from JSON.
 */
package com.dradatro.android.content.net.assets;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import app.core.VersionParser;

public class ReactNativeArchive {

    public String id;
    public String type;
    public ReactNativeArchive.Attributes attributes;

    public static class Attributes {

        public String version;
        public String platform;
        public String downloadUrl;
        public String md5Checksum;

        public Attributes() {
        }

        public int getMajorVersion() {
            // Only the major component of the parsed version is returned, so "2.5.1" and "2.0"
            // both give 2.
            return VersionParser.parse(this.version).major;
        }
    }

    public ReactNativeArchive() {
    }

    /**
     * Returns null when the attributes or the URL are missing. Otherwise it returns the last path
     * segment with any query string removed.
     */
    public String getFileName() {
        if (this.attributes == null || TextUtils.isEmpty(this.attributes.downloadUrl)) {
            return null;
        } else {
            String urlString = this.attributes.downloadUrl;
            int start = urlString.lastIndexOf("/") + 1;
            int end = urlString.indexOf("?");
            if (end == -1 || end < start) {
                end = urlString.length();
            }

            return urlString.substring(start, end);
        }
    }

    public boolean hasValidURL() {
        // A null or empty URL is rejected before URLUtil.isValidUrl is consulted.
        return this.attributes != null && !TextUtils.isEmpty(this.attributes.downloadUrl) ? URLUtil.isValidUrl(this.attributes.downloadUrl) : false;
    }

    public String toJSON() {
        Gson gson = new Gson();
        return GsonInstrumentation.toJson(gson, this);
    }

    public static ReactNativeArchive fromJSON(String json) {
        Gson gson = new Gson();
        return GsonInstrumentation.fromJson(gson, json, ReactNativeArchive.class);
    }
}
