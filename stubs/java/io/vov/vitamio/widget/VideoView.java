// Stand-in for the Vitamio video library's VideoView: takes the path, reports prepared on the main looper, tracks playing state.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
    private String path;
    private MediaPlayer player;
    private boolean prepared, wantPlaying;
    private int quality;
    private MediaPlayer.OnPreparedListener onPrepared;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    /** Opens the path (again after stopPlayback); prepared is reported from the main looper, as the real player does. */
    private void open() {
        if (path == null) return;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepared = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (player != mp) return;
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(mp);
                if (wantPlaying) mp.start();
            }
        });
    }

    /**
     * The quality is stored and used for nothing in this stub, while Vitamio applies it to
     * decoding.
     */
    public void setVideoQuality(int quality) {
        this.quality = quality;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void start() {
        wantPlaying = true;
        if (player == null) open();
        else if (prepared) player.start();
    }

    public void stopPlayback() {
        player = null;
        prepared = false;
        wantPlaying = false;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Length of the media: -1 before it is prepared; this stand-in decodes nothing, so it knows no length (0, as for a live stream). */
    public long getDuration() {
        return prepared ? 0 : -1;
    }
}
