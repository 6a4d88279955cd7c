/*
 * Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (swipe-reveal-layout, not served
 * from Maven Central). Keeps each bound row's open state by a caller's key, so a recycled
 * SwipeRevealLayout shows the state of the item it is bound to, and can keep only one row open.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openKeys = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (openKeys.contains(id)) layout.open(false);
        else layout.close(false);
        layout.setStateListener((view, opened) -> {
            if (!opened) {
                openKeys.remove(id);
                return;
            }
            openKeys.add(id);
            if (!openOnlyOne) return;
            for (Map.Entry<String, SwipeRevealLayout> other : layouts.entrySet()) {
                if (!other.getKey().equals(id) && openKeys.remove(other.getKey()))
                    other.getValue().close(true);
            }
        });
    }
}
