// Stand-in for the Vitamio video library's player: it decodes nothing, it keeps the playing state and clock.
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    private float speed = 1.0f;
    private long position, startedAt = -1;

    public void setPlaybackSpeed(float speed) {
        if (startedAt >= 0) {
            position = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
    }

    public void start() {
        if (startedAt < 0) startedAt = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    /**
     * In this stub the position is only the uptime since start scaled by speed, not the position
     * of a decoded stream as in Vitamio.
     */
    public long getCurrentPosition() {
        return startedAt < 0 ? position : position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
    }
}
