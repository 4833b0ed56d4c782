/*
 * Mutable record of one load's URL, key, timing, bytes and error.
 */
package app.core;

import java.io.IOException;

public final class LoadStatus {
	CacheEvictions.EvictionReason listener;
	long startTime;
	long endTime;
	String url;
	UriKey cacheKey;
	long bytesLoaded;
	IOException exception;
}
