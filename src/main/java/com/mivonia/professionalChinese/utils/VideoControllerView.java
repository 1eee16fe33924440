/*
 * Inflates media_controller into itself and wires its buttons and seek bar to a MediaPlayerControl
 * given through setMediaPlayer. show() does nothing until both a player and an anchor from
 * setAnchorView are set. Once both exist, show() refreshes the controls, starts the progress loop
 * and schedules hiding. Both loops run on a main-looper Handler, and the showing and dragging
 * flags decide whether the once-a-second update repeats. Every button tap, and the end of a seek
 * drag, calls show() again and restarts the three-second timer.
 */
package com.mivonia.professionalChinese.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;

import java.util.Locale;

/**
 * The control bar of the video screens: play/pause, the played time, a seek bar, the length and a
 * full-screen toggle. It lies over the bottom of the anchor view, and show() displays it for three
 * seconds. The screen that plays the video is its MediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private static final int SHOW_TIMEOUT = 3000;
    /**
     * The seek bar runs from 0 to SEEK_MAX, a per-mille scale of the duration whatever the video's
     * length.
     */
    private static final int SEEK_MAX = 1000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private final ImageButton pauseButton;
    private final TextView fullScreenButton;
    private final SeekBar seekBar;
    private final TextView currentTime, endTime;
    /**
     * showing is true between show() and hide(), and dragging is true while the thumb is held.
     * Either condition stops progressRunnable from posting itself again.
     */
    private boolean showing;
    private boolean dragging;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Updates the times and the seek bar every second while the bar shows and the video plays.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                setProgress();
                // The loop stops itself once the bar is hidden, being dragged, or the video is
                // paused. Only show() starts it again.
                if (showing && !dragging && player.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and
        // findViewById can find its views.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        pauseButton = findViewById(R.id.mediacontroller_pause);
        fullScreenButton = findViewById(R.id.mediacontroller_fullscreen);
        seekBar = findViewById(R.id.mediacontroller_progress);
        currentTime = findViewById(R.id.mediacontroller_time_current);
        endTime = findViewById(R.id.mediacontroller_time);
        seekBar.setMax(SEEK_MAX);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                show();
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                player.toggleFullScreen();
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || player == null) {
                    return;
                }
                // Maps the per-mille progress back to milliseconds using long arithmetic. For
                // example, a duration of 7,200,000 ms times progress 500 is 3,600,000,000, which
                // is more than an int holds; divided by 1000 it gives 3,600,000 ms.
                int position = (int) ((long) player.getDuration() * progress / SEEK_MAX);
                player.seekTo(position);
                // Seeks on every change during a drag. The target time is written directly here
                // because setProgress skips updates while dragging.
                currentTime.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // The bar stays while the thumb is held.
                handler.removeCallbacks(hideRunnable);
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // dragging is cleared before show() so that setProgress updates again and the
                // progress loop can repeat.
                dragging = false;
                show();
            }
        });
        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * Puts the bar over the bottom of the given view, hidden until show() is called. A second
     * call moves it to the new view.
     */
    public void setAnchorView(ViewGroup view) {
        // A view can have only one parent, so the bar is removed from any previous anchor before
        // being added to the new one.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // hide() leaves the bar hidden at the new anchor and cancels any pending hide or progress
        // callbacks.
        hide();
        anchor = view;
        anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows the bar for three seconds from now. Before a player and an anchor are set, nothing
     * happens.
     */
    public void show() {
        if (player == null || anchor == null) {
            return;
        }
        showing = true;
        setVisibility(VISIBLE);
        // Button state is read fresh on every show(), so changes made to the player elsewhere are
        // picked up.
        pauseButton.setEnabled(player.canPause());
        seekBar.setEnabled(player.canSeekBackward() || player.canSeekForward());
        updatePausePlay();
        fullScreenButton.setText(player.isFullScreen()
                ? R.string.media_exit_fullscreen : R.string.media_fullscreen);
        // The pending update is removed before running one now, so at most one progress loop is
        // ever queued.
        handler.removeCallbacks(progressRunnable);
        progressRunnable.run();
        handler.removeCallbacks(hideRunnable);
        // Posting the hide again restarts the three-second timer from this call.
        handler.postDelayed(hideRunnable, SHOW_TIMEOUT);
    }

    private void hide() {
        showing = false;
        setVisibility(GONE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    private void updatePausePlay() {
        if (player.isPlaying()) {
            pauseButton.setImageResource(android.R.drawable.ic_media_pause);
            pauseButton.setContentDescription(getContext().getString(R.string.media_pause));
        } else {
            pauseButton.setImageResource(android.R.drawable.ic_media_play);
            pauseButton.setContentDescription(getContext().getString(R.string.media_play));
        }
    }

    private void setProgress() {
        int duration = player.getDuration();
        endTime.setText(formatTime(duration));
        // The players report position 0 while paused, so the bar keeps the last position then.
        if (dragging || !player.isPlaying()) {
            return;
        }
        int position = player.getCurrentPosition();
        if (duration > 0) {
            // For example, position 90,000 of duration 360,000 gives 250 of 1000. With a duration
            // of 0 or less, the bar keeps its last value.
            seekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
        }
        // The buffered percentage (0 to 100) is scaled to the same 0 to 1000 range, so 40 becomes
        // 400.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
        currentTime.setText(formatTime(position));
    }

    private static String formatTime(int millis) {
        // Negative times show as 0:00. For example, 3,725,000 ms is 3725 s, giving 1 hour, (62 %
        // 60) = 2 minutes and 5 seconds, shown as "1:02:05". 125,000 ms shows as "2:05". Locale.US
        // keeps ASCII digits on any device.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
