/*
 * Plays one clip at a time from a path or URL with an asynchronously prepared MediaPlayer. It can
 * also query or send media keys to other players through AudioManager. startPlay works as a
 * toggle: while a player exists, it only stops. Completion, errors and direct stopPlay calls share
 * one teardown, which releases the player, clears mPlaying and notifies the listener. While
 * playing, a main-looper Runnable refreshes an optional TextView with the remaining seconds once a
 * second.
 */
package net.evsarel.app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;

/**
 * 播放录音（本地路径或网址），并可暂停其它播放器的音乐。
 */
public class RecordButtonUtil {

    public interface OnPlayListener {
        /** 播放结束或被停止 */
        void stopPlay();

        /** 开始播放 */
        void starPlay();
    }

    /**
     * Handler bound to the main thread, so the tick runs where the TextView may be updated.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private boolean mPlaying;
    private TextView mTimeView;
    private OnPlayListener mListener;

    /** 每秒刷新一次剩余秒数 */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once stopPlay has cleared the player or the playing flag.
            if (mPlayer != null && mPlaying) {
                showSeconds(mPlayer.getDuration() - mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public void setOnPlayListener(OnPlayListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * 播放 path；正在播放时再调用则停止。timeView 不为 null 时在上面显示剩余秒数，停止后显示总秒数。
     */
    public void startPlay(String path, TextView timeView) {
        // A non-null mPlayer covers both preparing and playing, so a second call during
        // preparation also just stops.
        if (mPlayer != null) {
            stopPlay();
            return;
        }
        if (TextUtils.isEmpty(path)) {
            AppContext.showShortToast(R.string.voice_file_not_found);
            return;
        }
        mTimeView = timeView;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a prepare callback from a player that stopPlay has already dropped.
                if (mp != mPlayer) {
                    return;
                }
                mp.start();
                mPlaying = true;
                if (mListener != null) {
                    mListener.starPlay();
                }
                // The first tick runs immediately, then every 1000 ms.
                mTick.run();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                // Returning true marks the error as handled, so the completion listener is not
                // also called for it.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mPlayer.release();
            mPlayer = null;
            AppContext.showShortToast(R.string.voice_file_not_found);
        }
    }

    public void stopPlay() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer == null) {
            return;
        }
        // The field is cleared before stopping, so the tick and later callbacks see no player.
        MediaPlayer player = mPlayer;
        mPlayer = null;
        try {
            // stop() is called only once playback began; a player still preparing is just
            // released.
            if (mPlaying) {
                showSeconds(player.getDuration());
                player.stop();
            }
        } catch (IllegalStateException e) {
            // 播放器已处于错误状态
        }
        player.release();
        mPlaying = false;
        if (mListener != null) {
            mListener.stopPlay();
        }
    }

    private void showSeconds(int millis) {
        if (mTimeView != null && millis >= 0) {
            // Rounds up to whole seconds: 1500 ms left shows 2", 1 ms shows 1", 0 ms shows 0".
            mTimeView.setText((millis + 999) / 1000 + "\"");
        }
    }

    /**
     * 其它应用是否正在播放音乐。
     */
    public static boolean isBackgroundMusicIsPlaying(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isMusicActive();
    }

    /**
     * 向当前的播放器发送一个媒体键（按下和抬起），如 KeyEvent.KEYCODE_MEDIA_PAUSE。
     */
    public static void operateOtherMusicPlayer(Context context, int keyCode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
