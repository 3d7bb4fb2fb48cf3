// Stand-in for the Hyphenate chat SDK 3.x (not served here): only what the app uses.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();
    void onDisconnected(int errorCode);
}
