// Stand-in for the Hyphenate chat SDK 3.x (io.hyphenate:chat-sdk, not served here): only what the app uses.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();
    void onError(int code, String error);
    /** The stand-in reports no progress. */
    default void onProgress(int progress, String status) { }
}
