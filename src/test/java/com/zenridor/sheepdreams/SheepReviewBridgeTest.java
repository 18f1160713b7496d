package com.zenridor.sheepdreams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SheepReviewBridgeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the task listeners, then returns every reply that reached Unity so far. */
    private static List<String> replies() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            replies.add(item.msg);
        }
        return replies;
    }

    @Test
    public void prepareIsUnavailableWithoutThePlayStore() {
        SheepReviewBridge.prepare(activity, "Review", 7);
        // Robolectric has no review service to answer, so prepare for request 7 can only end as
        // unavailable.
        assertEquals(List.of("Review OnReviewResult 7:unavailable"), replies());
    }

    @Test
    public void launchIsCancelledWhenNothingReadyMatches() {
        SheepReviewBridge.prepare(activity, "Review", 8);
        replies();
        // Request 8 failed to prepare and 9 was never prepared, so both launches find nothing
        // ready and each answers cancelled under its own id.
        SheepReviewBridge.launch(activity, "Review", 8);
        SheepReviewBridge.launch(activity, "Review", 9);
        assertEquals(List.of(
            "Review OnReviewResult 8:unavailable",
            "Review OnReviewResult 8:cancelled",
            "Review OnReviewResult 9:cancelled"), replies());
    }

    @Test
    public void discardDropsTheReplyOfTheRequestItReplaces() {
        SheepReviewBridge.prepare(activity, "Review", 10);
        // The discard comes before the looper runs, and it drops even request 10's unavailable
        // reply, so nothing at all reaches Unity.
        SheepReviewBridge.discard(activity, "Review", 11);
        assertEquals(List.of(), replies());
    }
}
