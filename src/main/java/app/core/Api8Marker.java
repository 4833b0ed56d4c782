/*
 * An empty final class annotated for API level 8, with no members.
 */
package app.core;

import android.annotation.TargetApi;

@TargetApi(8)
public final class Api8Marker {
	
}
