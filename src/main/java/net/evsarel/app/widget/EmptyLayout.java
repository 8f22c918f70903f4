/*
 * A full overlay with a progress bar and a message. setErrorType switches it among error, loading,
 * no-data and hidden, and stores the state so that its own click listener forwards taps to the
 * retry listener only in the error and no-data states.
 */
package net.evsarel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evsarel.app.R;

/**
 * 列表和页面上的状态层：网络错误、加载中、无数据，或者隐藏。
 * 网络错误和无数据时点击它会回调 setOnLayoutClickListener 设置的监听（重试）。
 */
public class EmptyLayout extends LinearLayout {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar mProgress;
    private final TextView mMessage;
    /**
     * Until setErrorType is first called, the inflated layout's own visibility settings apply and
     * taps are ignored.
     */
    private int mErrorState = NETWORK_LOADING;
    private View.OnClickListener mListener;

    public EmptyLayout(Context context) {
        // Delegating to the two-argument constructor makes both paths inflate the children.
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, which the lookups
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this, true);
        mProgress = (ProgressBar) findViewById(R.id.empty_progress);
        mMessage = (TextView) findViewById(R.id.empty_message);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        // 不透明的底色盖住下面的旧内容（布局里另设了背景时保留）
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_empty_bg);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while loading or hidden are ignored, so tapping repeatedly during a retry
                // does not start duplicate requests.
                if ((mErrorState == NETWORK_ERROR || mErrorState == NODATA) && mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * NETWORK_ERROR(1)、NETWORK_LOADING(2)、NODATA(3) 时显示，HIDE_LAYOUT(4) 时隐藏。
     */
    public void setErrorType(int type) {
        mErrorState = type;
        // GONE takes no space and catches no touches. Any value other than the four constants
        // shows the layer and leaves the message as it was.
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        mProgress.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        switch (type) {
            case NETWORK_ERROR:
                mMessage.setText(R.string.widget_network_error);
                break;
            case NETWORK_LOADING:
                mMessage.setText(R.string.load_ing);
                break;
            case NODATA:
                mMessage.setText(R.string.load_empty);
                break;
            // HIDE_LAYOUT and unknown values keep the previous message.
            default:
                break;
        }
    }
}
