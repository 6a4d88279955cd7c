package app.scheduler2;

import com.zalririx.app.scheduler.R;

/**
 * Styleables of the app's own views, as aapt makes them from their declare-styleable.
 */
public class ResourceStyleables {
    // Attributes of EventFieldView in the order it reads them (res/values/attrs.xml).
    public static final int[] EventFieldView = R.styleable.EventFieldView;
}
