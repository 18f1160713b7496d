/*
 * Runs the in-app review as a prepare step followed by a launch step, and reports each step to a
 * Unity game object through OnReviewResult as text of the form requestId:status, for example
 * 7:ready. The manager, the prepared ReviewInfo and the current request id are static state shared
 * by all three methods.
 */
package com.zenridor.sheepdreams;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public final class SheepReviewBridge {
    private static ReviewManager manager;
    private static ReviewInfo info;
    /**
     * Id of the request whose prepare result is still wanted; a newer prepare or a discard
     * replaces it.
     */
    private static int currentId;

    private static void send(String gameObject, int requestId, String status) {
        UnityPlayer.UnitySendMessage(gameObject, "OnReviewResult", requestId + ":" + status);
    }

    public static void prepare(final Activity activity, final String gameObject, final int requestId) {
        activity.runOnUiThread(() -> {
            currentId = requestId;
            info = null;
            try {
                manager = ReviewManagerFactory.create(activity);
                manager.requestReviewFlow()
                    .addOnCompleteListener(task -> {
                        // Drops superseded results: after prepare 1 and then prepare 2, the
                        // callback for 1 sees currentId 2 and returns without sending.
                        if (currentId != requestId) return;
                        if (task.isSuccessful()) {
                            info = task.getResult();
                            send(gameObject, requestId, "ready");
                        } else {
                            manager = null;
                            send(gameObject, requestId, "unavailable");
                        }
                    });
            } catch (Exception exception) {
                manager = null;
                send(gameObject, requestId, "unavailable");
            }
        });
    }

    public static void launch(final Activity activity, final String gameObject, final int requestId) {
        activity.runOnUiThread(() -> {
            // Launch needs the matching prepared request and a live, focused activity; otherwise
            // the state is cleared and cancelled is reported.
            if (currentId != requestId
                || manager == null
                || info == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || !activity.hasWindowFocus()) {
                info = null;
                manager = null;
                send(gameObject, requestId, "cancelled");
                return;
            }
            try {
                // finished is sent when the flow completes, whether or not it succeeded.
                manager.launchReviewFlow(activity, info)
                    .addOnCompleteListener(task -> send(gameObject, requestId, "finished"));
            } catch (Exception exception) {
                send(gameObject, requestId, "unavailable");
            } finally {
                // Clearing in finally means each prepared ReviewInfo can be launched only once.
                info = null;
                manager = null;
            }
        });
    }

    public static void discard(final Activity activity, final String gameObject, final int requestId) {
        activity.runOnUiThread(() -> {
            // Updating currentId makes any pending prepare callback for an earlier id return
            // early.
            currentId = requestId;
            info = null;
            manager = null;
        });
    }
}
