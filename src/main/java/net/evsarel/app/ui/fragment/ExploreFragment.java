/*
 * Discovery tab with four entry rows. initView registers the fragment as listener for each row,
 * and onClick answers every tap with the same short toast.
 */
package net.evsarel.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.ui.base.BaseFragment;

/**
 * 
 * 发现列表 底部导航
 * 
 */
public class ExploreFragment extends BaseFragment {

	/**
	 * ExploreFragment_ViewBinding fills these four rows, and they must be bound before initView
	 * dereferences them.
	 */
	LinearLayout mRlNeighbouring;
	LinearLayout mRlScan;
	LinearLayout mRlShake;
	LinearLayout mRlShop;

	@Override
	public void initView(View view) {
		mRlNeighbouring.setOnClickListener(this);
		mRlScan.setOnClickListener(this);
		mRlShake.setOnClickListener(this);
		mRlShop.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// 所有入口（附近的人、扫一扫、摇一摇、网上商城）都只提示模块建设中
		AppContext.showShortToast(getString(R.string.module_buliding));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_explore;
	}

}
