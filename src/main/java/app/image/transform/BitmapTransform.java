/*
 * Single-method contract that maps one Bitmap to another Bitmap.
 */
package app.image.transform;

import android.graphics.Bitmap;

public interface BitmapTransform {
	Bitmap transform( Bitmap bitmap );
}
