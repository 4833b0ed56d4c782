/*
 * Lets a component reach its host Activity and start activities that return a result.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost
{
	Activity getHostActivity();
	void startActivityForResult(Intent intent, int requestCode);
}
