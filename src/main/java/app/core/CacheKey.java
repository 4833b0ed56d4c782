/*
 * Identifies a cached image by a required string key plus request, progressive flag,
 * postprocessor, fallback key and suffix. The hash of those six parts is computed once in the
 * constructor and compared first in equals, so equal keys share a hash. The caller context and
 * creation timestamp are stored but take no part in equality, hashing or toString. containsUri
 * matches by a substring of the string key.
 */
package app.core;

import android.net.Uri;

import com.facebook.common.time.RealtimeSinceBootClock;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

public final class CacheKey implements UriKey {
	private final int hash;
	private final Object callerContext;
	private final long timestamp;
	private final ImageRequest imageRequest;
	private final boolean progressive;
	private final Postprocessor processor;
	private final String key;
	private final UriKey fallback;
	private final String suffix;

	public CacheKey(String key, ImageRequest imageRequest, boolean progressive,
			Postprocessor processor, UriKey fallback, String suffix,
			Object callerContext) {
		// A null key is rejected up front because hashing, equals and containsUri all dereference
		// it.
		if (key == null) {
			throw new NullPointerException();
		}
		this.key = key;
		this.imageRequest = imageRequest;
		this.progressive = progressive;
		this.processor = processor;
		this.fallback = fallback;
		this.suffix = suffix;
		// Boxed Integer hash codes equal their values, and Boolean hashes are 1231 and 1237. With
		// key hash h, only the key set and progressive false, the result is
		// ((h+31)*31*31+1237)*31*31*31, wrapping on int overflow.
		Integer key2 = Integer.valueOf(key.hashCode());
		Integer imageRequest2 = imageRequest == null ? Integer.valueOf(0)
				: Integer.valueOf(imageRequest.hashCode());
		Integer progressive2 = Integer.valueOf(progressive ? Boolean.TRUE.hashCode()
				: Boolean.FALSE.hashCode());
		// 31-based combination of all key parts
		this.hash = ((((((key2 == null ? 0 : key2.hashCode()) + 31) * 31 + (imageRequest2 == null ? 0
				: imageRequest2.hashCode()))
				* 31 + (progressive2 == null ? 0
				: progressive2.hashCode()))
				* 31 + (processor == null ? 0 : processor.hashCode()))
				* 31 + (fallback == null ? 0 : fallback.hashCode()))
				* 31 + (suffix == null ? 0 : suffix.hashCode());
		this.callerContext = callerContext;
		this.timestamp = RealtimeSinceBootClock.get().now();
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof CacheKey)) {
			return false;
		}
		CacheKey key = (CacheKey) obj;

		// Comparing the cached hash rejects most mismatches before the field-by-field checks.
		if (hash != key.hash) {
			return false;
		}
		if (!(this.key).equals(key.key)) {
			return false;
		}
		Object request1 = imageRequest;
		Object request2 = key.imageRequest;
		if (!(request1 == request2 || request1 != null && request1
				.equals(request2))) {
			return false;
		}
		if (progressive != key.progressive) {
			return false;
		}
		Object processor1 = processor;
		Object processor2 = key.processor;
		if (!(processor1 == processor2 || processor1 != null && processor1
				.equals(processor2))) {
			return false;
		}
		Object fallback1 = fallback;
		Object fallback2 = key.fallback;
		if (!(fallback1 == fallback2 || fallback1 != null && fallback1
				.equals(fallback2))) {
			return false;
		}
		Object suffix1 = suffix;
		Object suffix2 = key.suffix;
		if (!(suffix1 == suffix2 || suffix1 != null && suffix1
				.equals(suffix2))) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return hash;
	}

	@Override
	public final boolean containsUri(Uri uri) {
		// A substring test, so any key that embeds the URI's full string form matches, not only an
		// exact key.
		return key.contains(uri.toString());
	}

	@Override
	public final String toString() {
		String str = "%s_%s_%s_%s_%s_%s_%d";
		Object[] objects = new Object[7];
		objects[0] = this.key;
		objects[1] = this.imageRequest;
		objects[2] = Boolean.toString(this.progressive);
		objects[3] = this.processor;
		objects[4] = this.fallback;
		objects[5] = this.suffix;
		objects[6] = Integer.valueOf(this.hash);
		// A null Locale formats without localization; null parts print as "null", and the last
		// field is the cached hash.
		return String.format(null, str, objects);
	}
}
