// Stand-in for the Wazz SDK's set-up call (an ad service, not rebuilt here).
package org.wazzapps.sdk;

import android.content.Context;

public class WazzApplication {
    public static void init(Context context, String appId) {
    }
}
