// Stand-in for GCM's GoogleCloudMessaging (play-services-gcm), written for this project: only the
// scope constant that InstanceID.getToken is given.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {
	}
}
