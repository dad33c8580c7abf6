// Stand-in for the Unity engine's player view, which is not rebuilt here: a plain FrameLayout that
// logs and keeps each call the activity makes on it, and prints each message sent to the game.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    /** Every message the game received, as "object.method message". */
    public static final List<String> messages = new ArrayList<>();
    /** Every call the activity made on this player, by name. */
    public final List<String> calls = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Unlike Unity, which delivers the message to a method on the named object in the running
     * scene, this stub only prints the line and adds it to messages.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + " " + message;
        System.out.println(line);
        synchronized (messages) {
            messages.add(line);
        }
    }

    private void call(String name) {
        Log.d(TAG, name);
        calls.add(name);
    }

    public void start() { call("start"); }
    public void resume() { call("resume"); }
    public void pause() { call("pause"); }
    public void stop() { call("stop"); }
    public void destroy() { call("destroy"); }
    public void lowMemory() { call("lowMemory"); }
    public void windowFocusChanged(boolean hasFocus) { call("windowFocusChanged " + hasFocus); }
    public void configurationChanged(Configuration config) { call("configurationChanged"); }

    public boolean injectEvent(InputEvent event) {
        call("injectEvent " + event);
        return true;
    }
}
