// Stand-in for libpag's org.libpag.PAGView (the PAG renderer, Android-only native code): a plain
// View that "plays" its composition for the composition's duration on the main looper, draws a
// fill with a progress bar, and calls its listeners as libpag does (start, update, repeat, end;
// cancel on stop() while playing). Repeat count: 1 = once, 0 or less = forever.
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {
    public interface PAGViewListener {
        void onAnimationStart(PAGView view);
        void onAnimationEnd(PAGView view);
        void onAnimationCancel(PAGView view);
        void onAnimationRepeat(PAGView view);
        void onAnimationUpdate(PAGView view);
    }

    private static final long FRAME_MS = 16L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PAGComposition composition;
    private int repeatCount = 1;
    private int playedCount;
    private int scaleMode;
    private double progress;
    private boolean playing;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            long durationMs = Math.max(1L, composition.duration() / 1000L);
            double p = (SystemClock.uptimeMillis() - startTime) / (double) durationMs;
            if (p >= 1.0) {
                playedCount++;
                if (repeatCount <= 0 || playedCount < repeatCount) {
                    progress = 0.0;
                    startTime = SystemClock.uptimeMillis();
                    for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationRepeat(PAGView.this);
                } else {
                    progress = 1.0;
                    playing = false;
                    invalidate();
                    for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationUpdate(PAGView.this);
                    for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationEnd(PAGView.this);
                    return;
                }
            } else {
                progress = p;
            }
            invalidate();
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationUpdate(PAGView.this);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComposition(PAGComposition newComposition) {
        if (playing) {
            playing = false;
            handler.removeCallbacks(frame);
        }
        composition = newComposition;
        progress = 0.0;
        invalidate();
    }

    public PAGComposition getComposition() {
        return composition;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    /**
     * The mode is only stored here, and onDraw always fills the whole view whatever it is, whereas
     * libpag's PAGView uses it to scale the composition into the view.
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public void setProgress(double value) {
        progress = Math.max(0.0, Math.min(1.0, value));
        if (playing && composition != null) {
            startTime = SystemClock.uptimeMillis() - (long) (progress * (composition.duration() / 1000L));
        }
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void addListener(PAGViewListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    /** Plays from the current progress (from the start after an end); nothing without a composition. */
    public void play() {
        if (composition == null || playing) return;
        if (progress >= 1.0) progress = 0.0;
        playedCount = 0;
        playing = true;
        startTime = SystemClock.uptimeMillis() - (long) (progress * (composition.duration() / 1000L));
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        handler.postDelayed(frame, FRAME_MS);
    }

    /** Holds the current frame; play() continues from it. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(frame);
    }

    public void stop() {
        boolean wasPlaying = playing;
        pause();
        if (wasPlaying) {
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (composition == null) return;
        int color = composition instanceof PAGFile ? ((PAGFile) composition).color() : 0xFF3F7FBF;
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xCCFFFFFF);
        float barHeight = Math.max(4f, getHeight() / 40f);
        canvas.drawRect(0, getHeight() - barHeight, (float) (getWidth() * progress), getHeight(), paint);
    }
}
