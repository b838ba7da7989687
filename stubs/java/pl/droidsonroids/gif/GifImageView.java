// Stand-in for pl.droidsonroids.gif.GifImageView (pl.droidsonroids.gif:android-gif-drawable).
// The library is served, but its GIF decoder is a native library built for Android devices
// only: under Robolectric any GIF decode, even setImageResource, throws. This one is a plain
// ImageView, which shows a GIF's first frame without animating it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
