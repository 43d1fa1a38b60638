// Stand-in for AdMob's InitializationStatus: one ready adapter.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
	public Map<String, Object> getAdapterStatusMap() {
		// Fixed one-entry map; the library's values are AdapterStatus objects, not strings.
		return Collections.<String, Object>singletonMap("com.google.android.gms.ads.MobileAds", "READY");
	}
}
