package com.player.app.core.gestures;

import android.content.Context;

import com.teltelio.sat.samproplus.listeners.OnSwipeTouchListener;

/**
 * The player's touch handling: a tap toggles the controls and a swipe up sends the video to the
 * cast device.
 */
public class PlayerGestureListener extends OnSwipeTouchListener {

    public PlayerGestureListener(Context context) {
        super(context);
    }

    public void onCastGesture() {
    }

    @Override
    public void onSwipeUp() {
        onCastGesture();
    }
}
