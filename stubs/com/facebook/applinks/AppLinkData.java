// Stand-in for the Facebook SDK's AppLinkData (an ad service, not rebuilt): there is never a deferred app link, so the handler gets null.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // Called at once on the calling thread, unlike the SDK's later background callback.
        handler.onDeferredAppLinkDataFetched(null);
    }
}
