/*
 * About screen that shows the app version and opens one of two web pages when its text view is
 * tapped. AboutFragment_ViewBinding fills the three view fields, and initView makes this fragment
 * the click listener for the two link views.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import net.evsarel.app.R;
import net.evsarel.app.ui.base.BaseFragment;
import net.evsarel.app.util.TDevice;

/**
 * 
 * 关于
 * 
 */
public class AboutFragment extends BaseFragment {

	TextView mVersionInfo;
	TextView mBbqSite;
	TextView mWeiBo;

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's ID; any other ID does nothing.
		switch (v.getId()) {
		case R.id.tv_bbq_weibo:
			TDevice.openBrowser(getActivity(), getActivity().getResources()
					.getString(R.string.bbqweibosite));
			break;
		case R.id.tv_bbqsite:
			TDevice.openBrowser(getActivity(), "http://www.appsite.example");
			break;
		}
	}

	@Override
	public void initView(View view) {
		mBbqSite.setOnClickListener(this);
		mWeiBo.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 获取当前应用软件版本号
		String versionName = TDevice.getVersionName();
		// A version name of "2.3" is shown as "V 2.3".
		mVersionInfo.setText("V " + versionName);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_about;
	}
}
