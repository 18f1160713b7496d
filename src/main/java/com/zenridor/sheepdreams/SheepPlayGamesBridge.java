/*
 * Bridges Unity calls to Google Play Games sign-in and achievements, and reports each outcome to a
 * named Unity game object as a JSON string through its OnPlayGamesResult method. Public entry
 * points move onto the activity's UI thread before they touch the Play Games clients. A successful
 * authenticate leads to identify and then restore, so the receiver gets an auth message with the
 * player id and then a restore message listing unlocked achievement ids. The caller's generation
 * number is echoed unchanged in every message.
 */
package com.zenridor.sheepdreams;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SheepPlayGamesBridge {
    /**
     * Builds the shared message shape of kind, id, player, ok, error and generation; if building
     * or delivering it throws, the exception is caught and nothing reaches Unity.
     */
    private static void send(String gameObject, String kind, String id, String player, boolean ok, String error, int generation) {
        try {
            JSONObject message = new JSONObject();
            message.put("kind", kind);
            message.put("id", id);
            message.put("player", player);
            message.put("ok", ok);
            message.put("error", error);
            message.put("generation", generation);
            UnityPlayer.UnitySendMessage(gameObject, "OnPlayGamesResult", message.toString());
        } catch (Exception exception) {
        }
    }

    /**
     * interactive chooses between running the sign-in flow and only checking an existing session;
     * both paths go to identify on success and report failure as kind auth with an empty player.
     */
    public static void authenticate(final Activity activity, final String gameObject, final boolean interactive, final int generation) {
        activity.runOnUiThread(() -> {
            try {
                if (interactive) {
                    PlayGames.getGamesSignInClient(activity).signIn()
                        .addOnCompleteListener(task -> {
                            // A failed task and an unauthenticated result both count as failure;
                            // isSuccessful is checked first so getResult is read only from a
                            // successful task.
                            boolean success = task.isSuccessful() && task.getResult().isAuthenticated();
                            if (success) identify(activity, gameObject, generation);
                            else send(gameObject, "auth", "", "", false, "Sign-in failed", generation);
                        });
                } else {
                    PlayGames.getGamesSignInClient(activity).isAuthenticated()
                        .addOnCompleteListener(task -> {
                            boolean success = task.isSuccessful() && task.getResult().isAuthenticated();
                            if (success) identify(activity, gameObject, generation);
                            else send(gameObject, "auth", "", "", false, "Not authenticated", generation);
                        });
                }
            } catch (Exception exception) {
                // Reached when getting the client or starting the task throws at once; the
                // exception text becomes the error.
                send(gameObject, "auth", "", "", false, exception.toString(), generation);
            }
        });
    }

    private static void identify(final Activity activity, final String gameObject, final int generation) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer()
            .addOnCompleteListener(task -> {
                // The auth message is sent here so it can carry the player id; if fetching the
                // player fails, ok is false with an empty error even though sign-in succeeded, and
                // restore is skipped.
                boolean success = task.isSuccessful() && task.getResult() != null;
                send(gameObject, "auth", "", success ? task.getResult().getPlayerId() : "", success, "", generation);
                if (success) restore(activity, gameObject, task.getResult().getPlayerId(), generation);
            });
    }

    private static void restore(Activity activity, String gameObject, String player, int generation) {
        PlayGames.getAchievementsClient(activity).load(false)
            .addOnCompleteListener(task -> {
                // On any failure here no message is sent at all, unlike the other calls.
                if (!task.isSuccessful()
                    || task.getResult() == null
                    || task.getResult().get() == null) {
                    return;
                }

                AchievementBuffer achievements = task.getResult().get();
                try {
                    JSONArray ids = new JSONArray();
                    for (int i = 0; i < achievements.getCount(); i += 1) {
                        Achievement achievement = achievements.get(i);
                        // Only unlocked achievements are reported: three loaded achievements with
                        // one unlocked give an ids array holding that single id.
                        if (achievement.getState()
                            != Achievement.STATE_UNLOCKED) continue;
                        ids.put(achievement.getAchievementId());
                    }
                    JSONObject message = new JSONObject();
                    message.put("kind", "restore");
                    message.put("player", player);
                    message.put("ok", true);
                    message.put("generation", generation);
                    message.put("ids", ids);
                    UnityPlayer.UnitySendMessage(gameObject, "OnPlayGamesResult", message.toString());
                } catch (Exception exception) {
                } finally {
                    // Releasing in finally frees the buffer even when building or sending the
                    // message throws.
                    achievements.release();
                }
            });
    }

    public static void unlock(Activity activity, String gameObject, String id, String player, int generation) {
        activity.runOnUiThread(() -> {
            try {
                // id and player are echoed so each result can be matched to its request; a failure
                // carries the task exception's text.
                PlayGames.getAchievementsClient(activity).unlockImmediate(id)
                    .addOnCompleteListener(task -> send(
                        gameObject,
                        "unlock",
                        id,
                        player,
                        task.isSuccessful(),
                        task.isSuccessful() ? "" : String.valueOf(task.getException()),
                        generation));
            } catch (Exception exception) {
                send(gameObject, "unlock", id, player, false, exception.toString(), generation);
            }
        });
    }

    public static void showAchievements(Activity activity, String gameObject, int generation) {
        activity.runOnUiThread(() -> {
            try {
                PlayGames.getAchievementsClient(activity).getAchievementsIntent()
                    .addOnCompleteListener(task -> {
                        // The screen is started only when the intent was obtained, and the ui
                        // message is sent right after starting it, not when the screen closes.
                        if (task.isSuccessful())
                            activity.startActivityForResult(task.getResult(), 0x4295);
                        send(gameObject, "ui", "", "", task.isSuccessful(), "", generation);
                    });
            } catch (Exception exception) {
                send(gameObject, "ui", "", "", false, exception.toString(), generation);
            }
        });
    }
}
