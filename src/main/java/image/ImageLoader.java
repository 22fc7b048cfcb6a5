package image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import render.DisplayScale;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Loads image resources as drawables sized for the screen: an image of w x h layout units becomes
 * w * scaleX by h * scaleY pixels, so drawing it at its intrinsic size matches the layout.
 */
public class ImageLoader {
    /** Image id to drawable, filled by TileRenderer.loadDrawable. */
    public final ConcurrentSkipListMap<Integer, Drawable> drawables = new ConcurrentSkipListMap<>();
    public final Resources resources;
    public final DisplayScale scale;

    public ImageLoader(Resources resources, DisplayScale scale) {
        this.resources = resources;
        this.scale = scale;
    }

    public Drawable load(int resId) {
        return loadRotated(0, resId);
    }

    /** The image turned clockwise by degrees, then scaled to the screen. */
    public Drawable loadRotated(int degrees, int resId) {
        Bitmap source;
        try (InputStream in = resources.openRawResource(resId)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(scale.scaleX, scale.scaleY);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // No density scaling: the intrinsic size is the bitmap's own pixel size.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return new BitmapDrawable(resources, bitmap);
    }
}
