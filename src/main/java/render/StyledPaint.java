package render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A Paint with the extra state TileRenderer reads: the anchor rule, the RectF reused by
 * drawRoundRect and the Rect that text measuring fills.
 */
public class StyledPaint extends Paint {
    /** 1: positions are centres and sizes half-extents; anything else: top-left corner. */
    public int anchor;
    public final RectF bounds = new RectF();
    public final Rect textBounds = new Rect();

    /** A fill in one ARGB colour. */
    public StyledPaint(int color) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(color);
    }

    /** A fill in alpha, red, green, blue. */
    public StyledPaint(int a, int r, int g, int b) {
        super(Paint.ANTI_ALIAS_FLAG);
        setARGB(a, r, g, b);
    }

    /** A text paint whose size, given in layout units, is multiplied by scale. */
    public StyledPaint(float scale, int a, int r, int g, int b, int size) {
        this(a, r, g, b);
        setTextSize(size * scale);
    }

    /** Sets the stroke width, given in layout units. */
    public final void setStrokeScaled(float width, float scale) {
        setStrokeWidth(width * scale);
    }
}
