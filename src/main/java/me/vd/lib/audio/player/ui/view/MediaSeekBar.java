/*
 * Keeps a seek bar in step with a media session. setMediaController registers a
 * ControllerCallback, which sets the maximum from the track duration. While the track plays, the
 * callback runs a linear ValueAnimator from the current position to the end, so progress advances
 * without polling. The internal seekListener forwards every event to an optional outside listener
 * and marks while the user drags, so animation updates stop. On release it seeks the controller,
 * starting playback first if it was paused or stopped.
 */
package me.vd.lib.audio.player.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 需要调用 setMediaController 方法进行事件监听绑定，这样就可以保持
 * 两者的同步了。
 */
public class MediaSeekBar extends AppCompatSeekBar {
    private boolean userTouching = false;
    public MediaControllerCompat mediaController;
    public ValueAnimator progressAnimator;
    public ControllerCallback controllerCallback;

    private OnSeekBarChangeListener externalSeekListener;

    public MediaSeekBar(Context context) {
        super(context);
        // The internal listener is installed through super because the overridden setter below
        // only stores an outside listener; without this, drags would never reach the controller.
        super.setOnSeekBarChangeListener(seekListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(seekListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        externalSeekListener = onSeekBarChangeListener;
    }

    private OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (null != externalSeekListener) {
                externalSeekListener.onProgressChanged(seekBar, i, b);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (null != externalSeekListener) {
                externalSeekListener.onStartTrackingTouch(seekBar);
            }
            userTouching = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (null != externalSeekListener) {
                externalSeekListener.onStopTrackingTouch(seekBar);
            }
            if (null != mediaController) {
                PlaybackStateCompat state = mediaController.getPlaybackState();
                // With no playback state, or a state equal to STATE_PAUSED or STATE_STOPPED, the
                // play() runs before the progress is sent.
                if (state == null || PlaybackStateCompat.STATE_PAUSED == state.getState() || PlaybackStateCompat.STATE_STOPPED == state.getState()) {
                    mediaController.getTransportControls().play();
                }
                mediaController.getTransportControls().seekTo(getProgress());
            }
            userTouching = false;
        }
    };

    public void setMediaController(final MediaControllerCompat controller) {
        if (controller != null) {
            // Replacing a controller first unregisters the old callback from the old controller,
            // so only one controller drives the bar.
            if (mediaController != null && controllerCallback != null) {
                mediaController.unregisterCallback(controllerCallback);
            }
            controllerCallback = new ControllerCallback();
            controller.registerCallback(controllerCallback, null);
        } else if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            controllerCallback = null;
        }
        // A new callback receives the current metadata at once, so the maximum is correct before
        // any progress is set.
        if (null != controllerCallback && null != controller) {
            controllerCallback.onMetadataChanged(controller.getMetadata());
            // 延迟 300 毫秒后再同步一次当前的播放状态。
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != controllerCallback) {
                        controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
                    }
                }
            }, 300);
        }
        mediaController = controller;
    }

    public class ControllerCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // Any running animator is dropped first, so a new state never competes with an older
            // animation.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            int position = 0;
            if (state != null) {
                position = (int) state.getPosition();
            }
            setProgress(position);
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // The remaining milliseconds of media are divided by the speed to get real time;
                // for example, max 180000, position 60000 and speed 2.0 give a 60000 ms animation
                // from 60000 to 180000.
                int timeToEnd = (int) ((getMax() - position) / state.getPlaybackSpeed());
                // At or past the end no animator starts, and the bar stays at the reported
                // position.
                if (timeToEnd > 0) {
                    progressAnimator = ValueAnimator.ofInt(position, getMax()).setDuration(timeToEnd);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.addUpdateListener(this);
                    progressAnimator.start();
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);

            // 当切换音频后，进度条立即与新的音频播放时长同步。
            int duration = metadata != null ? (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : 0;
            // Progress is reset before the new maximum is set, so an old position never shows
            // against the new track's length; missing metadata gives a maximum of 0.
            setProgress(0);
            setMax(duration);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (userTouching) {
                // A drag cancels the animator so it stops moving the thumb under the finger; a
                // later playback state starts a fresh one.
                valueAnimator.cancel();
            } else {
                int now = (int) valueAnimator.getAnimatedValue();
                setProgress(now);
            }
        }
    }
}
