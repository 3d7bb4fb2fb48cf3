// Stand-in for the Handmark pull-to-refresh library (a modified fork, not served here).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
