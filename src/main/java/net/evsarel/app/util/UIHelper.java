/*
 * Static helpers that build Intents and dialogs to move between the app's screens. Most methods
 * put values into an Intent's extras and start the target activity directly. The SimpleBack
 * variants send many pages through one host activity, which gets a SimpleBackPage value and, in
 * some overloads, an argument Bundle. The publish flow runs through several steps:
 * showPubSelectDialog offers a choice, and the contact-based option checks login and then asks for
 * contacts permission before it opens the contact picker. Other helpers report a crash and open
 * the share panel for a post.
 */
package net.evsarel.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.bean.Post;
import net.evsarel.app.bean.ShareData;
import net.evsarel.app.bean.SimpleBackPage;
import net.evsarel.app.bean.User;
import net.evsarel.app.dialog.DialogHelper;
import net.evsarel.app.ui.ChatActivity;
import net.evsarel.app.ui.ContactListActivity;
import net.evsarel.app.ui.DetailActivity;
import net.evsarel.app.ui.LoginActivity;
import net.evsarel.app.ui.MainActivity;
import net.evsarel.app.ui.MyInformationActivity;
import net.evsarel.app.ui.PostRecordActivity;
import net.evsarel.app.ui.PubPostActivity;
import net.evsarel.app.ui.RegisterInputUserInfoActivity;
import net.evsarel.app.ui.SimpleBackActivity;
import net.evsarel.app.ui.UserInformationActivity;

public class UIHelper {

    public final static  int CONTACTS_CODE = 106;

    /**
     * Starts the host through the fragment rather than its activity, so the result is delivered to
     * this fragment's onActivityResult under requestCode. getActivity() must be non-null, so call
     * this only while the fragment is attached.
     */
    public static void showSimpleBackForResult(Fragment context, int requestCode, SimpleBackPage page, Bundle args) {
        final Intent intent = new Intent(context.getActivity(), SimpleBackActivity.class);
        // The page value and the argument bundle use the same two extra keys in every
        // showSimpleBack overload here. Change a key in all of them together, or they stop
        // agreeing.
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * The result comes back to this activity's own onActivityResult under requestCode.
     */
    public static void showSimpleBackForResult(Activity context, int requestCode, SimpleBackPage page, Bundle args) {
        final Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * Same as the overload above but with no argument extra, so the intent carries no
     * BUNDLE_KEY_ARGS entry at all.
     */
    public static void showSimpleBackForResult(Activity context, int requestCode, SimpleBackPage page) {
        final Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * No result is returned to the caller.
     */
    public static void showSimpleBack(Context context, SimpleBackPage page) {
        final Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        context.startActivity(intent);
    }

    public static void showSimpleBack(Context context, SimpleBackPage page, Bundle args) {
        final Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        context.startActivity(intent);
    }

    /**
     * Shows a two-button dialog after a crash. Both buttons end by calling AppContext.appExit, so
     * the app closes whichever one the user picks. Only the positive button first hands the report
     * text to TDevice.sendEmail as the mail body.
     */
    public static void sendAppCrashReport(final Context context, final String crashReport) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_error);
        builder.setMessage(R.string.app_error_message);
        builder.setPositiveButton(R.string.submit_report,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 发送异常报告
                        dialog.dismiss();
                        TDevice.sendEmail(context, "表白墙客户端耍脾气 - 症状诊断报告", crashReport, "crash-report@mail.example");
                        //退出
                        AppContext.appExit(context);
                    }
                });
        builder.setNegativeButton(R.string.cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppContext.appExit(context);
                    }
                });
        builder.show();
    }

    /**
     * 显示纸条详情
     *
     * @param context
     */
    public static void showPaperDetail(Context context, Post post) {
        // post must be non-null, or getId throws a NullPointerException. The whole Post is also
        // stored with putSerializable under "paper", which requires Post to be Serializable.
        Intent intent = new Intent(context, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", DetailActivity.DISPLAY_POST);
        bundle.putInt("BUNDLE_KEY_CATALOG", post.getId());
        bundle.putSerializable("paper", post);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showMainActivity(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * bundle is optional: a null bundle simply adds no extras, as when showPubSelectDialog sends a
     * logged-out user here.
     */
    public static void showLoginActivity(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    public static void showRegisterActivity(Context context){
        Intent intent = new Intent();
        intent.setClass(context, RegisterInputUserInfoActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Opens the publish screen with no extras.
     */
    public static void showPubPost(Context context, int catalog){
        Intent intent = new Intent();
        intent.setClass(context, PubPostActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Opens the same publish screen as showPubPost, but preset with a name and a mobile number
     * under the "name" and "mobile" keys. A null value still adds its key, holding null.
     */
    public static void showExpressPost(Context context, String name, String mobile){
    	Intent intent = new Intent();
    	intent.putExtra("name", name);
    	intent.putExtra("mobile", mobile);
    	intent.setClass(context, PubPostActivity.class);
        context.startActivity(intent);
    }
    
    public static void showPubRecordPost(Context context){
    	Intent intent = new Intent();
        intent.setClass(context, PostRecordActivity.class);
        context.startActivity(intent);
    }


    /**
     * The user id travels as an int extra under "userid".
     */
    public static void showUserInfomation(Context context, int uid){
        Intent intent = new Intent();
        intent.setClass(context, UserInformationActivity.class);
        intent.putExtra("userid", uid);
        context.startActivity(intent);
    }

    /**
     * The chat partner's id and display name go in under "hisuid" and "hisname".
     */
    public static void showMessageDetail(final Context context, int uid, String name) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hisuid", uid);
        bundle.putString("hisname", name);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The user is serialized into the args bundle and shown as the USER_POST_LIST page of the
     * SimpleBack host, so User must be Serializable.
     */
    public static void showUserPostList(Context context, User user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        showSimpleBack(context, SimpleBackPage.USER_POST_LIST, args);
    }

    /**
     * Started from the fragment, so the result returns to that fragment under requestCode.
     */
    public static void showMyInformation(Fragment context, int requestCode) {
        context.startActivityForResult(new Intent(context.getActivity(), MyInformationActivity.class), requestCode);
    }

    /**
     * Lists the entries of R.array.put_post_option in a selection dialog and sends each tapped
     * position to a different flow.
     */
    public static void showPubSelectDialog(final Activity activity){
        DialogHelper.getSelectMaterialDialog(activity, activity.getResources().getString(R.string.choose_operation),
                activity.getResources().getStringArray(R.array.put_post_option), new MaterialDialog.ListCallback(){
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 1 opens the record-post screen, position 0 the plain publish
                        // screen, and any other position the contact-based flow. For example, with
                        // three options, tapping the third gives position 2, which takes the else
                        // branch.
                        if (position == 1) {
                            UIHelper.showPubRecordPost(activity);
                        } else if (position == 0) {
                            UIHelper.showPubPost(activity, position);
                        } else {
                            // A login uid of 0 is treated as logged out. The user sees a toast and
                            // is sent to login with no extras, and the return skips the permission
                            // request entirely.
                            if (AppContext.getInstance().getLoginUid() == 0) {
                                AppContext.showShortToast("由于某些政策规定(你懂得),第三方短信(1069开头)表白需要登录才能使用.绝对的匿名,不用担心表白被拒绝的尴尬");
                                UIHelper.showLoginActivity(activity, null);
                                return;
                            }
                            // Only logged-in users reach the contacts permission request.
                            requestContactsPermission(activity);
                        }
                    }
                }).show();
    }

    /**
     * 读取联系人权限请求
     * @param activity
     */
    private static void requestContactsPermission(final Activity activity) {
        // AndPermission calls this when the permission was refused before. The user's answer here
        // decides whether the request goes on.
        Rationale rationale = new Rationale() {
            @Override
            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                // The dialog is not cancelable, so it can only close through one of its buttons.
                // The executor is therefore always either resumed or cancelled.
                new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage("您已拒绝过读取通讯录权限，没有读取通讯录的权限将不能使用匿名表白功能。")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Resumes the pending system request for the permission.
                                executor.execute();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Abandons the request instead of asking again.
                                executor.cancel();
                            }
                        }).setCancelable(false)
                        .show();
            }
        };
        // Requests READ_CONTACTS for this activity: on grant the contact picker opens, and on
        // denial the user is told what failed. start() comes last because it is the call that
        // actually launches the request, after the rationale and both callbacks are attached.
        AndPermission.with(activity)
                .permission(Manifest.permission.READ_CONTACTS)
                .rationale(rationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(activity, ContactListActivity.class);
                        // REQUEST_CONTACT is what the calling activity's onActivityResult must
                        // match to receive the picked contact.
                        activity.startActivityForResult(intent, MainActivity.REQUEST_CONTACT);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A plain denial only shows a toast. A permanent one shows a dialog whose
                        // positive button opens this app's system settings page.
                        if (!AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                            AppContext.showShortToast("获取联系人权限失败");
                        } else {
                            new AlertDialog.Builder(activity).setTitle("温馨提示")
                                    .setMessage("您已拒绝了获取通讯录权限，如果您要使用匿名表白功能，请在设置->应用->表白墙->权限中开启获取通讯录权限。")
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens this app's system detail settings page, where
                                            // the user can grant the permission by hand.
                                            TDevice.openAppDetailSettingIntent(activity);
                                            dialog.cancel();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).setCancelable(false)
                                    .show();

                        }
                    }
                }).start();
    }

    /**
     * A null post makes this a no-op, with no toast or dialog.
     */
    public static void showShareOption(final Activity activity, Post post) {
        if (post == null) {
            return;
        }
        // Fills a ShareData with the content, a title built from the author's nickname, the image
        // URL and a detail link built from the post id. For example, post id 42 gives a link
        // ending in postid=42.
        ShareData shareData = new ShareData();
        shareData.setContent(post.getContent());
        shareData.setTitle(String.format("分享来自表白墙%s的深情表白", post.getNickname()));
        shareData.setShareImageUrl(post.getImageurl());
        shareData.setLink("http://www.site.example/post/getDetail?postid=" + post.getId());
        // Each share outcome shows a long toast on the activity, and an error toast appends the
        // throwable's message.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "成功了", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "取消了", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        };

        // Opens the share panel limited to four targets, with the post content as the shared text
        // and the listener above receiving the outcome.
        new ShareAction(activity).withText(shareData.getContent())
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();

    }
}
