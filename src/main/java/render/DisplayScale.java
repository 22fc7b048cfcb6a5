package render;

/**
 * Maps the 1280 x 752 layout onto a screen of the given pixel size.
 */
public class DisplayScale {
    public static final int LAYOUT_WIDTH = 1280;
    public static final int LAYOUT_HEIGHT = 752;

    public final int width;
    public final int height;
    public final float scaleX;
    public final float scaleY;
    /** The factor text and strokes grow by; pixel heights divided by it give layout units. */
    public final float scale;
    public final float density;
    /** Corner radius of rounded rectangles, in pixels. */
    public final float radius;

    public DisplayScale(int width, int height) {
        this.width = width;
        this.height = height;
        scaleX = width / (float) LAYOUT_WIDTH;
        scaleY = height / (float) LAYOUT_HEIGHT;
        scale = scaleX;
        density = scaleX;
        radius = 20 * scaleX;
    }
}
