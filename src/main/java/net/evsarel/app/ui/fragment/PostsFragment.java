/*
 * Lists posts in one of three catalogs: 1 is newest, 2 is hot, and any other value is posts near
 * the device, fetched after fine-location permission is granted. The base list class drives paging
 * and caching; this class supplies the adapter, parser, cache key and request. Opening a post
 * records the row it came from. A receiver registered in onViewCreated and unregistered in
 * onDestroyView copies the like and comment counts from ACTION_FRESH_COMMENT broadcasts into that
 * row.
 */
package net.evsarel.app.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import net.evsarel.app.AppContext;
import net.evsarel.app.adapter.PostAdapter;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.PostList;
import net.evsarel.app.ui.base.BaseListFragment;
import net.evsarel.app.util.JsonUtils;
import net.evsarel.app.util.TDevice;
import net.evsarel.app.util.UIHelper;
import net.evsarel.app.widget.EmptyLayout;

/**
 * 帖子列表界面
 */
public class PostsFragment extends BaseListFragment<Post> {

	protected static final String TAG = "PostsFragment";
	private static final String CACHE_KEY_PREFIX = "papgerlist_";
	/**
	 * -1 until a post is opened from this list; the broadcast receiver updates the row at this
	 * position when it holds the post the broadcast names.
	 */
	private int currentPosition = -1;

	@Override
	protected PostAdapter getListAdapter() {
		return new PostAdapter(getActivity());
	}

	@Override
	protected String getCacheKeyPrefix() {
		// One cache per catalog; the prefix already ends in an underscore, so catalog 2 gives
		// "papgerlist__2".
		return CACHE_KEY_PREFIX + "_" + mCatalog;
	}

	@Override
	protected PostList parseList(InputStream is) throws Exception {
		return JsonUtils.toBean(PostList.class, is);
	}

	@Override
	protected PostList readList(Serializable seri) {
		return (PostList) seri;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().registerReceiver(receiver, new IntentFilter(PostDetailFragment.ACTION_FRESH_COMMENT));
	}
	
	@Override
	public void onItemClick(int position, Post paper) {
		if (paper != null) {
			// Recorded before opening the detail, so a later broadcast can find this row.
			this.currentPosition = position;
			UIHelper.showPaperDetail(getActivity(), paper);
		}
	}

	@Override
	protected void sendRequestData() {
		// Catalogs 1 and 2 load directly; every other catalog first needs permission and a
		// location fix.
		if (mCatalog == 1) {
			BbqApi.getNewPostList(mCurrentPage, mHandler);
		} else if (mCatalog == 2) {
			BbqApi.getHotPostList(mCurrentPage, mHandler);
		} else {
			requestLocationPermission();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	String action = intent.getAction();  
            if(PostDetailFragment.ACTION_FRESH_COMMENT.equals(action)){  
            	// Only the row at the last opened position is checked, and it is updated only when
            	// its id matches; a broadcast without an id reads -1 and matches no post.
            	Post item = mAdapter.getItem(currentPosition);
            	if(item != null && item.getId() == intent.getIntExtra("id", -1)){
            		// A missing like count is stored as 0, and the comment count is copied as a
            		// string.
            		item.setUptime(intent.getIntExtra("like", 0));
            		item.setCommenttime(intent.getStringExtra("comment"));
            		mAdapter.notifyDataSetChanged();
            	}
            }  
        }  
    };  
  
	private Action grantedAction = new Action() {
		@Override
		public void onAction(List<String> permissions) {
			// Each grant creates a new client. The listener stops it after the first non-null fix
			// and requests nearby posts for mCurrentPage with that latitude and longitude.
			final LocationClient locationClient = new LocationClient(getActivity());
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null)
						return;
					locationClient.stop();
					BbqApi.getNeighbouringPost(location.getLatitude(), location.getLongitude(), mCurrentPage,
							mHandler);
				}
			});
			initLocation(locationClient);
			locationClient.start();
		}
	};

	private Action deniedAction = new Action() {
		@Override
		public void onAction(List<String> permissions) {
			// A plain denial shows a toast and the error state. When the permission is permanently
			// denied, a dialog offers the app settings screen.
			if (!AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
				AppContext.showShortToast("读取位置信息权限失败");
				mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			} else {
				// Neither button can be skipped, because the dialog cannot be cancelled; both
				// leave the error state shown, and the positive button also opens the app's
				// settings screen.
				new AlertDialog.Builder( getActivity())
				.setTitle("温馨提示")
				.setMessage("您已拒绝了读取位置信息权限，如果您要查看附近的表白贴子，请在设置->应用->表白墙->权限中开启读取位置信息权限。")
				.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TDevice.openAppDetailSettingIntent(getActivity());
								dialog.cancel();
								mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
						dialog.cancel();
					}
				})
				.setCancelable(false)
				.show();
			}
		}
	};

	private Rationale rationaleListener = new Rationale() {
		@Override
		public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
			// Shown after an earlier denial: allowing re-runs the request through the executor,
			// and refusing shows the error state and cancels it.
			new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示")
					.setMessage("您已拒绝过读取位置信息权限，没有获取位置信息权限将不能查看附近的表白贴子。")
					.setPositiveButton("允许",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									executor.execute();
								}
							})
					.setNegativeButton("拒绝",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
									executor.cancel();
								}
							}).setCancelable(false).show();
		}
	};

	private void requestLocationPermission() {
		// Asks for fine location with the rationale dialog, then routes the result to
		// grantedAction or deniedAction.
		AndPermission
				.with(this)
				.permission(
						Manifest.permission.ACCESS_FINE_LOCATION)
				.rationale(rationaleListener).onGranted(grantedAction)
				.onDenied(deniedAction).start();
	}

	private void initLocation(LocationClient locationClient) {
		LocationClientOption option = new LocationClientOption();
		// High accuracy, bd09ll coordinates, repeat fixes every 1000 ms until stopped, with an
		// address included.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			// Pairs with the registration in onViewCreated, so the receiver does not outlive the
			// view.
			getActivity().unregisterReceiver(receiver);
		}
	}
}
