/*
 * Asks for the Play in-app rating dialog once the card list holds a positive multiple of three
 * items. The request is asynchronous: the dialog is launched only after the info task succeeds,
 * and its outcome is ignored.
 */
package hidd.lab.franky.utils;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import hidd.lab.franky.Card;

import java.util.ArrayList;

public class Review {

    public static void requestReview(Activity activity, ArrayList<Card> data) {
        // Example: sizes 3, 6 and 9 trigger a request, while 0, 1, 2 and 4 do not.
        if (data.size() % 3 == 0 && data.size() > 0) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    try {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(flowTask -> {
                            // The flow has finished; the result is not used.
                        });
                    } catch (NullPointerException e) {
                        // pass
                    }
                }
            });

        }
    }
}
