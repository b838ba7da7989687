package app.image.util;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

/**
 * Provides calculation of image size
 */
public final class ImageSizeCalculator {

    /**
     * Computes the sample size to downscale the source image to match the
     * required size.
     *
     * @param srcSize Size of the original image
     * @param targetSize details size of the target view
     * @param viewScaleType {@link ViewScaleType} , which defines which
     *            criterion will be used for scaling
     * @param powerOf2scale <i>true</i> if the sample size should be a
     *            power of 2
     * @return The sample size to downscale the original image to the required
     *         size taking into account ImageView's parameters.
     */
    public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize,
			ViewScaleType viewScaleType, boolean powerOf2scale) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();
        // Integer division truncates. For example, a 1000x600 source and a 300x300 target give
        // ratios 3 and 2. A zero target width or height throws ArithmeticException.
        final int widthRatio = srcWidth / targetWidth;
        final int heightRatio = srcHeight / targetHeight;

        int scale = 1;

        switch (viewScaleType) {
            case FIT_INSIDE:
                if (powerOf2scale) {
                    // Halving first compares the next, smaller step against the target. For
                    // 1000x600 into 300x300, halves are 500 and 300, which gives scale 2.
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    // Keeps doubling while either halved dimension still reaches its target, so it
                    // stops only once both fall below it.
                    while ((halfWidth / scale) >= targetWidth
                            || (halfHeight / scale) >= targetHeight) { // ||
                        scale *= 2;
                    }
                } else {
                    // Uses the larger ratio: 3 in the example. CROP uses the smaller one, 2.
                    scale = Math.max(widthRatio, heightRatio); // max
                }
                break;
            case CROP:
                if (powerOf2scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    // Doubles only while both halved dimensions reach their targets, so the first
                    // dimension to drop below stops it. The example gives 2, since 250 < 300.
                    while ((halfWidth / scale) >= targetWidth
                            && (halfHeight / scale) >= targetHeight) { // &&
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(widthRatio, heightRatio); // min
                }
                break;
        }

        // A source smaller than the target gives a ratio of 0, and a ViewScaleType with no case leaves
        // 1. The result is never below 1.
        if (scale < 1) {
            scale = 1;
        }

        return scale;
    }

    /**
     * Computes the scale for image to fit in ImageView dimensions in conformity
     * with ImageView's {@link ViewScaleType} .
     *
     * @param srcSize Size of the target bitmap
     * @param targetSize details size of the view
     * @param viewScaleType {@link ViewScaleType} , which defines which
     *            criterion will be used for scaling
     * @param stretch whether image should be stretched to fit in ImageView
     *            dimensions
     * @return The scale to be applied to the target bitmap
     */
    public static float calculateScale(ImageSize srcSize,
			ImageSize targetSize, ViewScaleType viewScaleType,
            boolean stretch) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        float scale = 1 ;

        // Float ratios. For example, 1000x600 into 300x300 gives widthScale 3.33 and heightScale
        // 2.0.
        final float widthScale = (float)srcWidth / (float)targetWidth;
        final float heightScale = (float)srcHeight /(float)targetHeight;

        // Adjust one target dimension to keep the source aspect ratio
        if (viewScaleType == ViewScaleType.FIT_INSIDE
                && widthScale >= heightScale
                || viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
            // In the example, FIT_INSIDE with 3.33 >= 2.0 keeps width 300 and sets height to
            // (int)(600 / 3.33) = 180.
            targetHeight = (int) (srcHeight / widthScale);
        } else {
            targetWidth = (int) (srcWidth / heightScale);
        }

        // Without stretch, scaling happens only when both adjusted target sides are smaller. With
        // stretch, it happens whenever both sides differ. Only the width ratio is used because the
        // adjusted target keeps the source aspect ratio: 300 / 1000 = 0.3.
        if (!stretch && targetWidth < srcWidth && targetHeight < srcHeight
                || stretch && targetWidth != srcWidth && targetHeight != srcHeight) {
            scale = targetWidth / (float) srcWidth;
        }

        return scale;
    }

    /**
     * Returns details size of incoming view
     *
     * @param imageView {@link ImageView}
     *
     * @return {@link ImageSize}, which consists of image's width
     *         and height
     */
    public static ImageSize getImageViewSize(
			final ImageView imageView, int width0, int height0) {
        // For each axis the first positive value wins: measured size (skipped for WRAP_CONTENT),
        // then the layout parameter, then the max field, then width0/height0, then the screen
        // size. MATCH_PARENT and WRAP_CONTENT are negative, so they fall through.
        int width = 0;
        int height = 0;

        final DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = 0;
        } else {
            width = imageView.getWidth(); // Get actual image width
        }
        if (width <= 0 && params != null) {
            width = params.width; // Get layout width parameter
        }
        if (width <= 0) {
            width = readMaxDimension(imageView, "mMaxWidth"); // Check maxWidth parameter
        }
        // A positive value found above overrides the width0 passed in; width0 only serves as the
        // fallback.
        if (width > 0) {
            width0 = width;
        }
        if (width0 <= 0) {
            width0 = dm.widthPixels;
        }

        if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = 0;
        } else {
            height = imageView.getHeight(); // Get actual image height
        }
        if (height <= 0 && params != null) {
            height = params.height; // Get layout height parameter
        }
        if (height <= 0) {
            height = readMaxDimension(imageView, "mMaxHeight"); // Check maxHeight parameter
        }

        if (height > 0) {
            height0 = height;
        }
        if (height0 <= 0) {
            height0 = dm.heightPixels;
        }

        return new ImageSize(width0, height0);
    }

    private static int readMaxDimension(final Object imageView, final String fieldName) {
        int value = 0;
        try {
            // Reads ImageView's private field by reflection. Any failure is logged and yields 0.
            final Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            final int fieldValue = (Integer) field.get(imageView);
            // Integer.MAX_VALUE means no limit, so it also yields 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (final Exception e) {
            Logger.logThrowable(e);
        }
        return value;
    }
}
