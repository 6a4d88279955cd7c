/*
 * Asks Google Play for an in-app review on every 30th count, then launches the review flow on the
 * given activity once Play returns the review details. Both steps are asynchronous tasks; a failed
 * request is ignored and nothing further happens.
 */
package app.scheduler;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewPrompter {

    public static void promptReviewPeriodically(Activity activity, int count){

        // Counts 0, 30, 60 and so on trigger the request; other counts do nothing.
        if(count%30 == 0){
            ReviewManager manager = ReviewManagerFactory.create(activity.getApplicationContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        // Play decides whether the review dialog actually appears, and the task
                        // completes either way.
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // when the flow ends; regardless of whether the user has given
                                // a review or not, nothing else is done
                            }
                        });
                    }
                }
            });
        }

    }
}
