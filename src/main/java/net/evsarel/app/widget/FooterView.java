/*
 * Switches a list footer between loading, error, empty, no-more and has-more states. init binds
 * the progress bar and message text from the given footer view, and each setter then sets both of
 * them. Only setLoading shows the progress bar; every other state hides it with GONE and changes
 * the message. init must run before any setter, because the fields stay null until then.
 */
package net.evsarel.app.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evsarel.app.R;
import net.evsarel.app.util.ViewUtils;

public class FooterView {

    private ProgressBar loading;
    private TextView tvMes;
    private View root;
    public void init(View footerView) {
        this.root = footerView;
        loading = ViewUtils.findViewById(footerView, R.id.progressbar);
        tvMes = ViewUtils.findViewById(footerView, R.id.text);
    }
    
    public void setLoading() {
        loading.setVisibility(View.VISIBLE);
        tvMes.setText(R.string.load_ing);
    }
    
    public void setLoadError() {
        loading.setVisibility(View.GONE);
        tvMes.setText(R.string.load_error);
    }

    public void setNoData() {
        loading.setVisibility(View.GONE);
        tvMes.setText(R.string.load_empty);
    }

    public void setNoMore() {
        loading.setVisibility(View.GONE);
        tvMes.setText(R.string.loading_no_more);
    }

    public void setHaveMore() {
        loading.setVisibility(View.GONE);
        tvMes.setText(R.string.load_more);
    }

    /**
     * Returns the view passed to init, or null if init has not run.
     */
    public View getRoot() {
        return root;
    }

}
