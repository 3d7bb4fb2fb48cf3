// Stand-in for the contrarywind wheel view (com.contrarywind:wheelview, not served here).
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();
    T getItem(int index);
}
