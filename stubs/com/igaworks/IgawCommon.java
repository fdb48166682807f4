// Stand-in for IGAWorks' IgawCommon (an analytics service, not rebuilt): sessions are accepted and nothing is sent.
package com.igaworks;

import android.app.Activity;

public class IgawCommon {
    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }
}
