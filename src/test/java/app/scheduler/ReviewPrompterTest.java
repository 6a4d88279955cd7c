/*
 * Counts the in-app review requests made by ReviewPrompter.promptReviewPeriodically, using the log
 * lines tagged "PlayCore" whose message contains "requestInAppReview".
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPrompterTest {

    private static long reviewRequests() {
        return ShadowLog.getLogsForTag("PlayCore").stream()
                .filter(l -> l.msg.contains("requestInAppReview")).count();
    }

    @Test
    public void asksTheReviewManagerEvery30thCount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The counts 29 to 61 include only two multiples of 30, so two requests are expected.
        for (int count = 29; count <= 61; count++)
            ReviewPrompter.promptReviewPeriodically(activity, count);
        // The requests finish asynchronously, so the main looper is drained ten times with short
        // sleeps between before the lines are counted.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // 30 and 60 only
        assertEquals(2, reviewRequests());
    }
}
