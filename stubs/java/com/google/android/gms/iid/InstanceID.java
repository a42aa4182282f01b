// Stand-in for GCM's InstanceID (play-services-gcm), written for this project: the token is made
// locally, with no network call.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private final Context context;

	private InstanceID(Context context) {
		this.context = context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	/**
	 * The same app, sender and scope always get the same token. The extras are not read.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = context.getPackageName() + "|" + authorizedEntity + "|" + scope;
		return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
	}
}
