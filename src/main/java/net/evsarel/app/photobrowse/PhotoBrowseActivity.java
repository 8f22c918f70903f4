/*
 * A full-screen viewer for one image URL that arrives as an intent extra. The pager has a single
 * PhotoFragment page, and the index label is fixed at 1/1. The download control saves the image: a
 * background thread fetches the bitmap through Picasso and writes it as a JPEG into a bbq folder
 * under the public Pictures directory. It then posts a toast to the main thread with either the
 * saved path or a failure message.
 */
package net.evsarel.app.photobrowse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.util.TypefaceUtils;

/**
 * 查看大图：一页一张（PhotoFragment），可保存到 Pictures/bbq。
 */
public class PhotoBrowseActivity extends FragmentActivity {

    private static final String EXTRA_URL = "url";

    @BindView(R.id.viewpager)
    HackyViewPager viewpager;
    @BindView(R.id.tv_photo_index)
    TextView tvPhotoIndex;
    @BindView(R.id.tv_icon)
    TextView tvDownloadIcon;

    private String mUrl;

    /**
     * The url may be null or empty; in that case the viewer opens, but saving reports failure.
     */
    public static void showPhotoBrowse(Context context, String url) {
        Intent intent = new Intent(context, PhotoBrowseActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        ButterKnife.bind(this);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        viewpager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position maps to the same URL, and with a count of 1 only position 0
                // exists.
                return PhotoFragment.newInstance(mUrl);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        tvPhotoIndex.setText("1/1");
        TypefaceUtils.setFontAwsome(tvDownloadIcon, "", R.string.fa_download);
    }

    /**
     * A tap on the index label is accepted but does nothing; only the download area acts.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_index:
                break;
            case R.id.ll_download:
                saveImage();
                break;
        }
    }

    /**
     * Loads the image with Picasso off the main thread and writes it as a JPEG.
     */
    private void saveImage() {
        if (TextUtils.isEmpty(mUrl)) {
            AppContext.showShortToast("图片保存失败");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String msg;
                try {
                    // Picasso's get() loads synchronously and must not run on the main thread,
                    // which is why this work runs in a new Thread.
                    Bitmap bitmap = Picasso.with(PhotoBrowseActivity.this).load(mUrl).get();
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bbq");
                    // The result of mkdirs is ignored. If the folder is still missing, opening the
                    // stream throws and the failure toast is shown.
                    dir.mkdirs();
                    // A millisecond timestamp in the name keeps repeated saves from overwriting
                    // each other.
                    File file = new File(dir, "bbq_" + System.currentTimeMillis() + ".jpg");
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // Quality 100 is the highest JPEG quality; the finally block closes the
                        // stream even if compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                    msg = "图片已保存到" + file.getAbsolutePath();
                } catch (Exception e) {
                    msg = "图片保存失败";
                }
                final String toast = msg;
                // The toast is posted to the UI thread because this code runs on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.showShortToast(toast);
                    }
                });
            }
        }.start();
    }
}
