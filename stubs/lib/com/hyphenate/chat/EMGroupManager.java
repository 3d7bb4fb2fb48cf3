// Stand-in for the Hyphenate chat SDK 3.x (not served here): keeps the group listeners; it has no groups.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addGroupChangeListener(EMGroupChangeListener listener) { listeners.add(listener); }
    public void removeGroupChangeListener(EMGroupChangeListener listener) { listeners.remove(listener); }
}
