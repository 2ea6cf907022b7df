/*
 * Completion listener for a MediaPlayer that logs the end of playback and then runs the
 * end-of-animation callback of the given AudioAnimation, if one is set.
 */
package com.coloros.gamesettings.animation;

import android.media.MediaPlayer;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioAnimation audioAnimation;

    public AudioCompletionListener(AudioAnimation audioAnimation) {
        this.audioAnimation = audioAnimation;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("AudioAnimation", "Audio playback completed");
        // The callback is fetched when playback ends, not when the listener is built, so a
        // callback assigned later still runs.
        Function0<Unit> onAnimationEndCallback = this.audioAnimation.getOnAnimationEndCallback();
        if (onAnimationEndCallback != null) {
            onAnimationEndCallback.invoke();
        }
    }
}
