// Stand-in for the Hyphenate chat SDK 3.x (not served here): keeps the group listeners and, per chat
// user, the groups the chat server holds it in (addUserToGroup plays that server).
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** Chat user -> group id -> group, in the order the user joined them. */
    private final Map<String, Map<String, EMGroup>> groups = new HashMap<>();

    public void addGroupChangeListener(EMGroupChangeListener listener) { listeners.add(listener); }
    public void removeGroupChangeListener(EMGroupChangeListener listener) { listeners.remove(listener); }

    /** The groups of the logged-in chat user; none while logged out. */
    public synchronized List<EMGroup> getAllGroups() {
        String user = EMClient.getInstance().getCurrentUser();
        return new ArrayList<>(user == null ? List.of() : groups.getOrDefault(user, Map.of()).values());
    }

    /** The chat server's side: puts the user in the group (as the app's server has it do). */
    public synchronized void addUserToGroup(String groupId, String groupName, String user) {
        groups.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(groupId, new EMGroup(groupId, groupName));
    }
}
