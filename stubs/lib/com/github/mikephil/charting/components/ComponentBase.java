// Stand-in for MPAndroidChart v3.1.0 (not served here). Text colour and size are accepted; the
// stand-in charts draw no labels.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    public void setTextColor(int color) { }
    public void setTextSize(float size) { }
}
