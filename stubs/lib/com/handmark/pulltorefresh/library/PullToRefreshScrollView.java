// Stand-in for the Handmark pull-to-refresh fork (not served here): its refreshable view is an
// ObservableScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.internal.ObservableScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ObservableScrollView(context, null);
    }

    @Override protected boolean isReadyForPull() { return getRefreshableView().getScrollY() == 0; }
}
