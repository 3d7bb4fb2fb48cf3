// Stand-in for the Hyphenate chat SDK 3.x (not served here; its native client cannot run on the
// test host). One in-process client: login succeeds for any non-empty user name and counts as
// connected until logout; connection listeners hear onConnected on login. No server is contacted.
// loginOnAnotherDevice plays the chat server ending this login for another device's.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;

    public static EMClient getInstance() { return INSTANCE; }
    public EMChatManager chatManager() { return chatManager; }
    public EMGroupManager groupManager() { return groupManager; }
    public void addConnectionListener(EMConnectionListener listener) { connectionListeners.add(listener); }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isLoggedInBefore() { return currentUser != null; }
    public String getCurrentUser() { return currentUser; }
    public boolean isConnected() { return currentUser != null; }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(EMError.INVALID_USER_NAME, "invalid user name");
            return;
        }
        if (currentUser != null) {
            callback.onError(EMError.USER_ALREADY_LOGIN, "already logged in as " + currentUser);
            return;
        }
        currentUser = username;
        callback.onSuccess();
        for (EMConnectionListener l : connectionListeners) {
            l.onConnected();
        }
    }

    public void loginOnAnotherDevice() {
        currentUser = null;
        for (EMConnectionListener l : connectionListeners) {
            l.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        if (currentUser == null) {
            callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        currentUser = null;
        callback.onSuccess();
    }
}
