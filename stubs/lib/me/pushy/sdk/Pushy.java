// Stand-in for the Pushy push SDK (me.pushy:sdk, not served here). Push is not rebuilt: listen
// starts no service and registers nothing.
package me.pushy.sdk;

import android.content.Context;

public class Pushy {
    public static void listen(Context context) { }
}
