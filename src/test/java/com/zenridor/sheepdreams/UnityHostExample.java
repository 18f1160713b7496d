/*
 * Turns the bridges into a line-driven program: main runs the host test through JUnit, which
 * parses each input line into a bridge call, runs the main looper and prints whatever reached
 * Unity before reading the next line.
 */
package com.zenridor.sheepdreams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Plays Unity's part with Robolectric as the Android host: reads bridge calls from standard input,
 * one a line, in the bridges' own words and argument order after the Activity, e.g.
 * "unlock Games first_flock stand-in-player 2", and prints every message that reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner set up the Android host;
        // calling host() directly would have no Android environment.
        Result result = JUnitCore.runClasses(UnityHostExample.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Robolectric's main thread does not end by itself, so the host ends the JVM.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        // One Activity serves every line, so a sign-in or unlock stays recorded for the later
        // calls of the same run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends only at end of input, and the test then passes.
        for (String line; (line = input.readLine()) != null; ) {
            String[] call = line.trim().split("\\s+");
            // Every call ends with its generation or request id.
            int last = Integer.parseInt(call[call.length - 1]);
            switch (call[0]) {
                // Boolean.parseBoolean reads only "true", in any case, as true, so any other third
                // word asks for a silent sign-in.
                case "authenticate" -> SheepPlayGamesBridge.authenticate(activity, call[1], Boolean.parseBoolean(call[2]), last);
                case "unlock" -> SheepPlayGamesBridge.unlock(activity, call[1], call[2], call[3], last);
                case "showAchievements" -> SheepPlayGamesBridge.showAchievements(activity, call[1], last);
                case "prepare" -> SheepReviewBridge.prepare(activity, call[1], last);
                case "launch" -> SheepReviewBridge.launch(activity, call[1], last);
                case "discard" -> SheepReviewBridge.discard(activity, call[1], last);
                // An unknown call is still parsed for its last word first, so it must end in a
                // number to reach this message.
                default -> System.out.println("unknown call: " + line);
            }
            // Flushing after each call makes a call's replies print right after it and before the
            // next line is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLog.getLogsForTag(UnityPlayer.TAG).forEach(message -> System.out.println(message.msg));
            ShadowLog.clear();
        }
    }
}
