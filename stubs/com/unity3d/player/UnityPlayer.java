// Stand-in for the Unity engine, which is not rebuilt: an empty view with the members MainActivity calls.
// UnitySendMessage prints "UnitySendMessage <obj> <method> <arg>" and keeps the line in sMessages.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static final List<String> sMessages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        String line = "UnitySendMessage " + obj + " " + method + " " + arg;
        System.out.println(line);
        sMessages.add(line);
    }

    // No engine runs behind this view, so the lifecycle calls have nothing to drive.
    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    // No engine to take input: the event is not handled.
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
