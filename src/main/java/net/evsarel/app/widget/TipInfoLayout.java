/*
 * Shows a centred load-state panel in one of three states: loading (spinner plus text), error
 * (message with a retry hint), or gone. Only setLoadError sets mError. The panel's own click
 * listener forwards to the retry callback only in that state, so taps while loading do nothing.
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
 * 加载提示：加载中、加载失败（点击重试）或隐藏。
 */
public class TipInfoLayout extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mMessage;
    private boolean mError;
    private View.OnClickListener mRetry;

    public TipInfoLayout(Context context) {
        this(context, null);
    }

    public TipInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself. If the two ids are missing from that layout, the
        // lookups below return null fields.
        LayoutInflater.from(context).inflate(R.layout.view_tip_info_layout, this, true);
        mProgress = (ProgressBar) findViewById(R.id.tip_progress);
        mMessage = (TextView) findViewById(R.id.tip_message);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mError && mRetry != null) {
                    mRetry.onClick(v);
                }
            }
        });
    }

    /**
     * 加载失败时点击的重试回调。
     */
    public void setOnClick(View.OnClickListener listener) {
        mRetry = listener;
    }

    public void setLoading() {
        mError = false;
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mMessage.setText(R.string.load_ing);
    }

    public void setHiden() {
        mError = false;
        // Only the panel is hidden and the spinner keeps its visibility, which is why setLoading
        // shows it again explicitly.
        setVisibility(GONE);
    }

    /**
     * 显示失败信息和 "点击重试"。
     */
    public void setLoadError(String message) {
        mError = true;
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        // The text becomes the message, a full-width comma, then the retry string from resources.
        mMessage.setText(message + "，" + getContext().getString(R.string.widget_click_retry));
    }
}
