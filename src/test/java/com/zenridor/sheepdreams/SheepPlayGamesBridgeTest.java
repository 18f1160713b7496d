package com.zenridor.sheepdreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SheepPlayGamesBridgeTest {
    private static final String PREFIX = "Games OnPlayGamesResult ";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the task listeners, then returns the replies that reached Unity since the last call. */
    private static List<JSONObject> replies() throws Exception {
        // Without this, a reply whose listener is still queued would be missing from the log and
        // from the list returned.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Any Unity message that is not a Play Games reply fails the test, with the message
            // itself as the failure text.
            assertTrue(item.msg, item.msg.startsWith(PREFIX));
            replies.add(new JSONObject(item.msg.substring(PREFIX.length())));
        }
        // Clearing here is what lets a test call replies() only to drop the replies of a setup
        // step.
        ShadowLog.clear();
        return replies;
    }

    /**
     * Passes the whole reply as the assertion message, so a failure shows every field, not just
     * the one that differed.
     */
    private static void assertReply(JSONObject reply, String kind, boolean ok, int generation) throws Exception {
        assertEquals(reply.toString(), kind, reply.getString("kind"));
        assertEquals(reply.toString(), ok, reply.getBoolean("ok"));
        assertEquals(reply.toString(), generation, reply.getInt("generation"));
    }

    @Test
    public void interactiveSignInRepliesAuthThenRestoresWhatWasUnlocked() throws Exception {
        // Sign-in answers with two replies in a fixed order, auth and then restore, both echoing
        // generation 3; the later get(1) relies on that order.
        SheepPlayGamesBridge.authenticate(activity, "Games", true, 3);
        List<JSONObject> replies = replies();
        assertEquals(2, replies.size());
        assertReply(replies.get(0), "auth", true, 3);
        assertEquals("stand-in-player", replies.get(0).getString("player"));
        assertReply(replies.get(1), "restore", true, 3);
        assertEquals("[]", replies.get(1).getJSONArray("ids").toString());

        // The unlock reply is dropped here; what matters is that the next sign-in's restore, at
        // generation 5, lists first_flock, so unlocks outlive a new authenticate call.
        SheepPlayGamesBridge.unlock(activity, "Games", "first_flock", "stand-in-player", 4);
        replies();
        SheepPlayGamesBridge.authenticate(activity, "Games", true, 5);
        JSONObject restore = replies().get(1);
        assertReply(restore, "restore", true, 5);
        assertEquals("stand-in-player", restore.getString("player"));
        assertEquals("[\"first_flock\"]", restore.getJSONArray("ids").toString());
    }

    @Test
    public void silentSignInSucceedsOnlyOnceSomeoneIsSignedIn() throws Exception {
        // A silent call, with false, while nobody is signed in gives a single failed auth reply
        // and no restore reply at all.
        SheepPlayGamesBridge.authenticate(activity, "Games", false, 1);
        List<JSONObject> replies = replies();
        assertEquals(1, replies.size());
        assertReply(replies.get(0), "auth", false, 1);
        assertEquals("Not authenticated", replies.get(0).getString("error"));

        SheepPlayGamesBridge.authenticate(activity, "Games", true, 2);
        replies();
        SheepPlayGamesBridge.authenticate(activity, "Games", false, 3);
        assertReply(replies().get(0), "auth", true, 3);
    }

    @Test
    public void unlockEchoesItsRequestAndFailsWhileNobodyIsSignedIn() throws Exception {
        SheepPlayGamesBridge.unlock(activity, "Games", "first_flock", "", 1);
        JSONObject refused = replies().get(0);
        assertReply(refused, "unlock", false, 1);
        assertTrue(refused.getString("error"), refused.getString("error").contains("Nobody is signed in"));

        SheepPlayGamesBridge.authenticate(activity, "Games", true, 2);
        replies();
        // A successful unlock echoes both the achievement id and the player id it was given.
        SheepPlayGamesBridge.unlock(activity, "Games", "first_flock", "stand-in-player", 7);
        JSONObject unlock = replies().get(0);
        assertReply(unlock, "unlock", true, 7);
        assertEquals("first_flock", unlock.getString("id"));
        assertEquals("stand-in-player", unlock.getString("player"));
    }

    @Test
    public void showAchievementsStartsTheScreenForResult() throws Exception {
        // Before sign-in the ui reply fails and no screen is started at all.
        SheepPlayGamesBridge.showAchievements(activity, "Games", 1);
        assertReply(replies().get(0), "ui", false, 1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        SheepPlayGamesBridge.authenticate(activity, "Games", true, 2);
        replies();
        SheepPlayGamesBridge.showAchievements(activity, "Games", 3);
        assertReply(replies().get(0), "ui", true, 3);
        assertEquals(0x4295, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
