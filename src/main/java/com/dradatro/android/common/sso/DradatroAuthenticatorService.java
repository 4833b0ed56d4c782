/*
 * Android bound service whose onBind hands the system the binder of a new AccountAuthenticator on
 * each bind.
 */
package com.dradatro.android.common.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.AccountAuthenticator;

public class DradatroAuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new AccountAuthenticator(this).getIBinder();
	}

}
