/*
 * Android view and window helpers. anyDescendant walks a view tree depth-first, testing each view
 * before its children and stopping at the first match. hasViewOfType and hasFocusWithin are
 * predicates run through that walk. measureWindow finds the Activity behind a context, then
 * reports its maximum window bounds and the display density to a listener.
 */
package app.tracing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

public final class WindowUtils {
    /**
     * True when the root or any descendant is an instance of any listed class; an empty array
     * matches nothing.
     */
    public static boolean hasViewOfType(View view, Class<? extends View>[] classes) {
        return anyDescendant(view, new ViewPredicate() {
            @Override
            public boolean test(View candidate) {
                return isInstanceOfAny(classes, candidate);
            }
        });
    }

    private static boolean isInstanceOfAny(Class<?>[] classes, View view) {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    public interface ViewPredicate {
        boolean test(View view);
    }

    public static int newViewId(int attr) {
        return View.generateViewId();
    }

    public static boolean anyDescendant(View v, ViewPredicate viewPredicate) {
        // A null view counts as no match, which also ends the recursion on a missing child.
        if (v == null) {
            return false;
        }
        if (viewPredicate.test(v)) {
            return true;
        }
        // Only ViewGroups are descended into, and children are visited in index order. A match
        // deep in an early child ends the search without visiting later siblings.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (anyDescendant(viewGroup.getChildAt(i), viewPredicate)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean hasFocusWithin(View view) {
        return anyDescendant(view, new ViewPredicate() {
            @Override
            public boolean test(View candidate) {
                return isFocused(candidate);
            }
        });
    }

    private static boolean isFocused(View view) {
        // hasFocus is true for a view that holds focus or contains a focused view, so the root
        // alone already answers the whole tree.
        return view.hasFocus();
    }

    public static void measureWindow(Context context, WindowSizeListener windowSizeListener) {
        Activity activity = findActivity(context);
        // With no Activity in the wrapper chain, the listener is never called.
        if (activity != null) {
            WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(activity);
            // Width and height are the maximum window bounds in pixels, and density is passed
            // alongside, so 1080 px at density 2.5 is 432 dp.
            windowSizeListener.onSizeChanged(windowMetrics.getBounds().width(), windowMetrics.getBounds().height(), context.getResources().getDisplayMetrics().density);
        }
    }

    public interface WindowSizeListener {
        void onSizeChanged(float width, float height, float density);
    }

    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Unwraps base contexts recursively until an Activity is found; a null or non-wrapper
        // context ends the chain with null.
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
