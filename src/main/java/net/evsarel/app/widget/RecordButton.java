/*
 * Records AMR-NB audio from the microphone while the button is held, and keeps the last finished
 * clip for playback. Touch events drive the flow: down starts a MediaRecorder into a timestamped
 * file, and move switches the label between the finish and cancel hints. Up stops with the held
 * seconds and whether the finger is still inside; cancel discards the recording. A non-null
 * mRecorder marks an active recording, so move, up and cancel do nothing after a refused or failed
 * start. Playback goes through the RecordButtonUtil this button holds.
 */
package net.evsarel.app.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;

/**
 * 按住录音的按钮：按下开始录 AMR，松开结束；在按钮外松开则取消。
 * 需要先 setHasRecordPermisson(true)（已获得录音权限）。
 */
public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        /** 录完一段（至少 1 秒） */
        void onFinishedRecord(String audioPath, int recordTime);

        /** 取消或太短，文件已删除 */
        void onCancleRecord();
    }

    private final RecordButtonUtil mAudioUtil = new RecordButtonUtil();
    private OnFinishedRecordListener mListener;
    private boolean mHasRecordPermission;
    private MediaRecorder mRecorder;
    private String mAudioPath;
    private String mRecordingPath;
    private CharSequence mIdleText;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mListener = listener;
    }

    public void setHasRecordPermisson(boolean hasPermission) {
        mHasRecordPermission = hasPermission;
    }

    /** 录好的那段录音的文件路径，没有时为 null */
    public String getCurrentAudioPath() {
        return mAudioPath;
    }

    public RecordButtonUtil getAudioUtil() {
        return mAudioUtil;
    }

    /** 播放（或停止播放）录好的录音 */
    public void startPlay() {
        mAudioUtil.startPlay(mAudioPath, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Bounds are in view-local coordinates and the edges count as inside, so releasing exactly
        // on the border keeps the recording.
        boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is consumed even without permission. The later events of the gesture are
                // then ignored because no recorder exists.
                if (!mHasRecordPermission) {
                    AppContext.showShortToast(R.string.widget_record_no_permission);
                } else {
                    startRecord();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    setText(inside ? R.string.widget_record_release_to_finish : R.string.widget_record_release_to_cancel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mRecorder != null) {
                    // Whole seconds from press to release, truncated: a 1.9 s hold gives 1, and
                    // 0.8 s gives 0, which is then treated as too short.
                    stopRecord(inside, (int) ((event.getEventTime() - event.getDownTime()) / 1000));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mRecorder != null) {
                    stopRecord(false, 0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecord() {
        // Stops any playback of the previous clip before its file is deleted below.
        mAudioUtil.stopPlay();
        // 新录音取代上一段录音
        if (mAudioPath != null) {
            new File(mAudioPath).delete();
            mAudioPath = null;
        }
        // Uses internal cache storage when external app storage is unavailable.
        File dir = getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        mRecordingPath = new File(dir, "record_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordingPath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // On any setup failure the recorder is released and the partial file removed;
            // mRecorder stays null, so the rest of the gesture is ignored.
            mRecorder.release();
            mRecorder = null;
            new File(mRecordingPath).delete();
            AppContext.showShortToast(R.string.widget_record_failed);
            return;
        }
        // The label is saved only after a successful start, so stopRecord restores the text shown
        // before recording.
        mIdleText = getText();
        setText(R.string.widget_record_release_to_finish);
    }

    /**
     * 结束录音：keep 且满 1 秒时报告这段录音，否则删除文件并报告取消。
     */
    private void stopRecord(boolean keep, int seconds) {
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 录得太短时 stop() 会失败
            stopped = false;
        }
        // Released whether or not stop() succeeded, so the recorder is freed in every case.
        mRecorder.release();
        mRecorder = null;
        setText(mIdleText);
        // A kept recording is still discarded when it lasted under one second or stop() failed. A
        // recording cancelled by releasing outside gets no too-short toast.
        if (keep && (seconds < 1 || !stopped)) {
            keep = false;
            AppContext.showShortToast(R.string.widget_record_too_short);
        }
        if (keep) {
            // Only a kept clip sets mAudioPath. startRecord already cleared the previous one, so
            // after a cancel mAudioPath is null.
            mAudioPath = mRecordingPath;
            if (mListener != null) {
                mListener.onFinishedRecord(mAudioPath, seconds);
            }
        } else {
            new File(mRecordingPath).delete();
            if (mListener != null) {
                mListener.onCancleRecord();
            }
        }
    }
}
