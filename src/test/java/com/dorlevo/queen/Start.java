/*
 * Runs an interactive session against the stubs. It sets a random ANDROID_ID, launches the
 * activity, then reads standard input one line at a time. A game line goes to
 * UnityPlayerActivity.call_by_game. An sdk line goes to answer, which calls a listener that the
 * SQwanCore singleton kept in its listeners map. After each step the main looper is drained, so
 * posted work prints its messages before the next line is read. The toast counter carries over
 * between lines, so each toast is reported once.
 */
package com.dorlevo.queen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The start: launches the app under Robolectric as Android would, then reads lines from standard
 * input. "NAME DATA" is a call from the game; "sdk NAME ok key=value ..." or "sdk NAME fail CODE
 * MESSAGE" answers the SDK listener kept under NAME. Run by ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // The device's ANDROID_ID, where the activity's read finds it under Robolectric.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Toasts shown during launch become the baseline, so only toasts raised by an input line
        // are printed.
        int toasts = ShadowToast.shownToastCount();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps the spaces inside DATA: "login {\"a\": 1}" gives ["login",
            // "{\"a\": 1}"]. A blank line gives [""] and is skipped below.
            String[] words = line.trim().split(" ", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("sdk")) {
                // sdk lines are split on every space instead, so "sdk pay fail 3 no money" becomes
                // six words.
                answer(line.trim().split(" "));
            } else {
                // A name with no DATA passes null, not an empty string.
                String returned = UnityPlayerActivity.call_by_game(words[0], words.length > 1 ? words[1] : null);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("returned \"" + returned + "\"");
            }
            // Only the latest toast's text is printed, so if one step shows several toasts, the
            // earlier ones are counted but not shown.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void answer(String[] words) {
        // Fewer than three words (for example "sdk login") leaves kept null. So does a name whose
        // listener is not an SQResultListener, such as the screenshot listener. Both print the
        // usage line.
        Object kept = words.length > 2 ? SQwanCore.getInstance().listeners.get(words[1]) : null;
        if (!(kept instanceof SQResultListener)) {
            System.out.println("usage: sdk NAME ok key=value ... | sdk NAME fail CODE MESSAGE, NAME one of "
                    + SQwanCore.getInstance().listeners.keySet());
        } else if (words[2].equals("fail") && words.length > 3) {
            ((SQResultListener) kept).onFailture(Integer.parseInt(words[3]),
                    String.join(" ", java.util.Arrays.copyOfRange(words, 4, words.length)));
        } else {
            // Any other third word is treated as success, including "fail" with no CODE. "sdk
            // login ok token=t1 x" gives token="t1" and x="".
            Bundle bundle = new Bundle();
            for (int i = 3; i < words.length; i++) {
                // The limit of 2 keeps any later '=' inside the value, so "a=b=c" maps a to "b=c".
                String[] pair = words[i].split("=", 2);
                bundle.putString(pair[0], pair.length > 1 ? pair[1] : "");
            }
            ((SQResultListener) kept).onSuccess(bundle);
        }
        // Without this idle, work the listener posts to the main thread would not run until a
        // later line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
