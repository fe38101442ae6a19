// Stand-in for Tapjoy's offers service, an outside service that is not rebuilt: it connects to nothing.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	/**
	 * Empty here, whereas Tapjoy's own call contacts Tapjoy's server.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {}
}
