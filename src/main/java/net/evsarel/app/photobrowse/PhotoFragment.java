/*
 * Shows one zoomable image loaded from a URL, with a TipInfoLayout over it for the loading and
 * error states. newInstance stores the URL in the argument bundle, onCreate reads it back, and
 * onCreateView binds the views and starts the first load. Clicking the tip layout retries the
 * load. Tapping the photo finishes the host activity.
 */
package net.evsarel.app.photobrowse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.evsarel.app.R;
import net.evsarel.app.widget.TipInfoLayout;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.image)
    PhotoView image;

    @BindView(R.id.loading)
    TipInfoLayout loading;
    private PhotoViewAttacher attacher;

    private String imageUrl;

    /**
     * The URL is passed in the argument bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static PhotoFragment newInstance(String imageUrl) {
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        photoFragment.setArguments(args);
        return photoFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_cell_photo, container, false);
        unbinder = ButterKnife.bind(this, view);
        loading.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        // This must come after ButterKnife.bind, because loadImage uses image and loading, which
        // are null until binding.
        loadImage();
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            imageUrl = arguments.getString("imageUrl");
        }
    }

    /**
     * Every call, including a retry, first switches the tip layout to its loading state. A null or
     * empty URL skips the rest.
     */
    private void loadImage() {
        loading.setLoading();
        if (null != imageUrl && !TextUtils.isEmpty(imageUrl)) {
            // Each load builds a new attacher on the same PhotoView and sets the tap listener that
            // finishes the host activity.
            attacher = new PhotoViewAttacher(image);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    getActivity().finish();
                }
            });
            // Picasso delivers these callbacks on the main thread. Success hides the tip layout;
            // an error shows the failure text, and a click on the layout then calls loadImage
            // again.
            Picasso.with(getActivity()).load(imageUrl).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    loading.setHiden();
                }

                @Override
                public void onError() {
                    loading.setLoadError("图片加载失败");
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still under way reports to no view once the bound fields are cleared.
        Picasso.with(getActivity()).cancelRequest(image);
        unbinder.unbind();
    }
}
