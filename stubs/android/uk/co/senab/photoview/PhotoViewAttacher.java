// Stand-in for the PhotoView library's PhotoViewAttacher: a tap on the image calls the
// OnPhotoTapListener with the tap's position relative to the view (0..1; 0.5, 0.5 when the touch
// position is not known). No zooming.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private OnPhotoTapListener listener;
    private float downX = -1;
    private float downY = -1;

    public PhotoViewAttacher(ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoTap(v, relative(downX, v.getWidth()), relative(downY, v.getHeight()));
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    private static float relative(float position, int size) {
        if (position < 0 || size <= 0) {
            return 0.5f;
        }
        return Math.min(1f, position / size);
    }
}
