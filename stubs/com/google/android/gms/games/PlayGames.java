// Stand-in for Play Games Services v2, a sign-in service and game server that no registry here
// serves, with only what SheepPlayGamesBridge calls; one object serves as each client. Nobody is
// signed in at first; signIn signs one stand-in player in. Who is signed in and which achievements
// are unlocked are kept in the app's SharedPreferences. The achievements screen is not rebuilt.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

public final class PlayGames {
    private static final String PLAYER = "player";
    private static final String UNLOCKED = "unlocked";
    private final SharedPreferences store;

    private PlayGames(Activity activity) {
        store = activity.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
    }

    public static PlayGames getGamesSignInClient(Activity activity) {
        return new PlayGames(activity);
    }

    public static PlayGames getPlayersClient(Activity activity) {
        return new PlayGames(activity);
    }

    public static PlayGames getAchievementsClient(Activity activity) {
        return new PlayGames(activity);
    }

    /**
     * Always succeeds, without any screen, and always signs in the same fixed player id; the real
     * sign-in client shows Google's sign-in flow and can fail or be cancelled.
     */
    public Task<AuthenticationResult> signIn() {
        store.edit().putString(PLAYER, "stand-in-player").apply();
        return isAuthenticated();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(store.contains(PLAYER)));
    }

    public Task<Player> getCurrentPlayer() {
        return signedIn(() -> new Player(store.getString(PLAYER, null)));
    }

    /** Lists each recorded id as unlocked; nothing is cached, so forceReload changes nothing. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return signedIn(() -> {
            List<Achievement> achievements = new ArrayList<>();
            // Only ids recorded as unlocked are listed, while the real load returns every
            // achievement of the game, locked ones included.
            for (String id : new TreeSet<>(unlocked())) achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
            return new AnnotatedData<>(new AchievementBuffer(achievements));
        });
    }

    public Task<Void> unlockImmediate(String id) {
        return signedIn(() -> {
            Set<String> ids = new HashSet<>(unlocked());
            ids.add(id);
            store.edit().putStringSet(UNLOCKED, ids).apply();
            return null;
        });
    }

    public Task<Intent> getAchievementsIntent() {
        return signedIn(() -> new Intent("com.google.android.gms.games.stand_in.ACHIEVEMENTS"));
    }

    private Set<String> unlocked() {
        return store.getStringSet(UNLOCKED, new HashSet<>());
    }

    /** A task with the result while someone is signed in, else a failed one. */
    private <T> Task<T> signedIn(Supplier<T> result) {
        // Tasks here are already complete when returned, while the real clients finish them later,
        // after reaching the service.
        if (store.contains(PLAYER)) return Tasks.forResult(result.get());
        return Tasks.forException(new IllegalStateException("Nobody is signed in to Play Games"));
    }

    // Each component is named after the accessor that the bridge calls.
    public record AuthenticationResult(boolean isAuthenticated) {
    }

    public record Player(String getPlayerId) {
    }

    public record AnnotatedData<T>(T get) {
    }
}
