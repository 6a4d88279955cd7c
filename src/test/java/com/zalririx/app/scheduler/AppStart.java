/*
 * Resolves the launcher activity for the app's package and starts it fully with Robolectric. It
 * follows the chain of activities that finish while starting another, then prints the last
 * activity's title and the text of every visible TextView in its window. The loop in start() keeps
 * only the most recent activity, and print() walks that activity's decor view recursively.
 */
package com.zalririx.app.scheduler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric the way the launcher does and prints what its first screen
 * shows (README: `mvn -B -o test -Dtest=AppStart`). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when nothing matches the launcher intent, and the next line
        // would then throw a NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = null;
        // An activity that finishes and starts another (MainActivity → WelcomeActivity on first
        // launch) hands over the screen, as it would on a device.
        while (intent != null) {
            System.out.println("Started " + intent.getComponent().getShortClassName());
            // setup() creates, starts, resumes and shows the activity, so its views are laid out
            // before print() reads their visible rectangles.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idling runs work posted to the main looper, such as a deferred startActivity, before
            // the next started activity is read.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only a finishing activity hands over the screen. One that starts another but stays
            // open ends the loop and is the one printed.
            intent = activity.isFinishing() ? next : null;
        }
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first, printing each non-empty TextView's text. A hidden or off-screen
     * group returns early, which cuts off its whole subtree.
     */
    private static void print(View view) {
        // Views scrolled off the screen (the pager's next slide) are not shown.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
