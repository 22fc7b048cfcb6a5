/*
 * Draws images, plain and rounded rectangles, and text onto an Android Canvas. Callers give
 * positions in a logical space, and each method multiplies them by the DisplayScale factors first.
 * Images and paints are looked up by integer id, created on first use, and then kept in maps owned
 * by the bean's loader and paint store, so other holders of the same bean see the same cached
 * objects. For the rectangle methods, a paint's anchor value of 1 centers the shape on (x,y) and
 * treats w and h as half-sizes; any other value puts (x,y) at the top-left corner. A hit box plus
 * an offset, kept in fields, let hitTest check a point against an axis-aligned box, and setState
 * resets frame whenever it stores a new mode.
 */
package render;

import image.ImageLoader;
import drawing.CanvasUtil;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;
import com.game.wifimahjong.R;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Owns only the hit box, offset, frame and mode; the drawable and paint caches and the scale
 * factors are referenced from the bean given to the constructor.
 */
public class TileRenderer {
    /**
     * Holds the per-id StyledPaint map that getPaint reads and fills on a miss.
     */
    public final PaintStore paintStore;
    /**
     * Supplies the drawables map that loadDrawable caches into, plus the load and loadRotated
     * calls used when an id is not cached yet.
     */
    public final ImageLoader loader;
    /**
     * Every drawing method multiplies x by scaleX and y by scaleY; drawRoundRect also starts its
     * corner radius from radius here.
     */
    public final DisplayScale scale;
    /**
     * Set back to 0 by setState; nothing else in this class reads or advances it.
     */
    public int frame;
    /**
     * Written only by setState in this class.
     */
    public int mode;
    /**
     * Starts empty, so hitTest throws ArrayIndexOutOfBoundsException until setHitBox has stored at
     * least four values, read as left, top, right, bottom.
     */
    public int[] hitBox = new int[0];
    /**
     * offsetX and offsetY are added to the hit box edges in hitTest only; none of the drawing
     * methods apply them.
     */
    public int offsetY;
    public int offsetX;
    /**
     * Draws at the drawable's intrinsic size; x, y and that size go to CanvasUtil unscaled,
     * together with scale, so any scaling of them happens inside CanvasUtil.
     */
    public final void drawImage(Canvas canvas,int id,int x,int y){
        Drawable drawable = loadDrawable(id);
        CanvasUtil.drawDrawable(canvas,drawable,x,y,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),scale);
    }
    /**
     * Unlike drawImage, w and h are scaled here and truncated to int before the call, e.g. w=40
     * with scaleX=1.25 becomes 50; x and y are still passed raw alongside scale.
     */
    public final void drawImageScaled(Canvas canvas,int id,int x,int y,int w,int h){
        Drawable drawable = loadDrawable(id);
        CanvasUtil.drawDrawable(canvas,drawable,x,y,(int)(w*scale.scaleX),(int)(h*scale.scaleY),scale);
    }
    public final void drawRect(Canvas canvas,float x,float y,float w,float h,StyledPaint paint){
        // w and h are overwritten with their scaled values, so from here on every size is in
        // canvas pixels.
        float sx = x*scale.scaleX;
        float sy = y*scale.scaleY;
        w *= scale.scaleX;
        h *= scale.scaleY;
        // Anchor 1 means centered with half-sizes: x=100, w=20 at scaleX=1.5 gives sx=150 and
        // w=30, so the rect spans 120 to 180, twice the given width.
        if(paint.anchor == 1){
            // save and restore bracket the single draw, so the canvas matrix and clip are the same
            // after the call as before it.
            canvas.save();
            canvas.drawRect(sx-w,sy-h,sx+w,sy+h,paint);
            canvas.restore();
        }else {
            // Any anchor other than 1 uses (x,y) as the top-left corner and w,h as the full width
            // and height.
            canvas.save();
            canvas.drawRect(sx,sy,sx+w,sy+h,paint);
            canvas.restore();
        }
    }
    /**
     * Scales its int arguments to floats in the same way as drawRect and applies the same anchor
     * rule.
     */
    public final void drawRoundRect(Canvas canvas,int x,int y,int w,int h,StyledPaint paint){
        float sx = x*scale.scaleX;
        float sy = y*scale.scaleY;
        float sw = w*scale.scaleX;
        float sh = h*scale.scaleY;
        // Reuses the paint's own bounds RectF rather than allocating one, so each call with this
        // paint overwrites that RectF.
        RectF rectF = paint.bounds;
        if(paint.anchor == 1){
            rectF.set(sx-sw,sy-sh,sx+sw,sy+sh);
        }else {
            rectF.set(sx,sy,sx+sw,sy+sh);
        }
        // corner radius is capped by the shorter side
        float radius = scale.radius;
        // With scale.radius=20, sw=100 and sh=12, the first branch cuts the radius to 12. When sw
        // equals sh, the else branch compares against sw, which holds the same value.
        if(sw > sh){
            if(radius > sh){
                radius = sh;
            }
        }else if(radius > sw){
            radius = sw;
        }
        canvas.save();
        canvas.drawRoundRect(rectF,radius,radius,paint);
        canvas.restore();
    }
    /**
     * A null text or paint is skipped with a verbose log entry instead of throwing, so nothing is
     * drawn for that call.
     */
    public final void drawText(Canvas canvas,String text,int x,int y,StyledPaint paint){
        if(text == null) {
            Log.v("TEST","drawText == null");
            return;
        }
        if(paint == null) {
            Log.v("TEST","paint==null");
            return;
        }
        // Only the anchor point is scaled here; the glyph size comes from the paint, whose text
        // size getPaint has already scaled.
        float sx = x*scale.scaleX;
        float sy = y*scale.scaleY;
        float dy;
        // For centered text the baseline goes half the measured bounds height below sy, so y marks
        // roughly the vertical middle of the glyphs.
        if(paint.getTextAlign() == Paint.Align.CENTER){
            // getTextBounds writes into the paint's reused textBounds Rect, so the measurement
            // stays valid only until this paint is measured again.
            paint.getTextBounds(text,0,text.length(),paint.textBounds);
            // height() is an int and the division truncates, e.g. a bounds height of 41 moves the
            // baseline down by 20.
            dy = sy+(paint.textBounds.height()/2);
        }else {
            // For LEFT and RIGHT alignment, the bounds' left and top are subtracted so that the
            // top-left of the measured glyph box lands on (x,y). For example, a bounds top of -30
            // puts the baseline 30 pixels below sy.
            paint.getTextBounds(text,0,text.length(),paint.textBounds);
            sx -= paint.textBounds.left;
            dy = sy-paint.textBounds.top;
        }
        canvas.save();
        canvas.drawText(text,sx,dy,paint);
        canvas.restore();
    }
    /**
     * Scales the rectangle like drawRect's top-left form, then saves and clips but does not
     * restore. The caller must call canvas.restore() once the clipped drawing is done, or the clip
     * stays in force for everything drawn later on that canvas.
     */
    public final void clip(Canvas canvas,int x,int y,int w,int h){
        float sx = x*scale.scaleX;
        float sy = y*scale.scaleY;
        float sw = w*scale.scaleX;
        float sh = h*scale.scaleY;
        canvas.save();
        canvas.clipRect(sx,sy,sx+sw,sy+sh);
    }
    public final boolean hitTest(int px, int py){
        // The offset shifts the box, while px and py are compared as given, with no display
        // scaling.
        int left = hitBox[0]+offsetX;
        int top = hitBox[1]+offsetY;
        int right = hitBox[2]+offsetX;
        int bottom = hitBox[3]+offsetY;
        // The comparisons are strict, so a point on an edge misses. Example: hitBox {10,20,110,70}
        // with offset (5,0) accepts px from 16 to 114 and py from 21 to 69.
        return px > left && px < right && py > top && py < bottom;
    }
    /**
     * Copies the values into a new array, so later changes to params do not move the hit box.
     * Entries past the fourth are kept, but hitTest ignores them.
     */
    public final void setHitBox(int[] params) {
        hitBox = new int[params.length];
        for(int i=0;i<params.length;i++){
            hitBox[i] = params[i];
        }
    }
    /**
     * Reads only params[0] as x and params[1] as y; an array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setOffset(int[] params){
        offsetX = params[0];
        offsetY = params[1];
    }
    public final void setState(int state){
        // frame restarts at 0 on every call, even when state equals the current mode.
        frame = 0;
        mode = state;
    }
    // Returns the cached drawable for an image id, loading (and rotating) it on first use.
    public final Drawable loadDrawable(int id){
        // The map is keyed by id, so every caller after the first load gets the same Drawable
        // instance, and any change made to it is seen by all of them.
        Drawable drawable = loader.drawables.get(id);
        if(drawable == null){
            // Each case either names a resource in resId, which is loaded after the switch, or
            // builds drawable directly. This starting value is loaded only if drawable is still
            // null after the switch.
            int resId = R.raw.back;
            switch (id) {
                // Id 1 is the only image taken from the drawable resources; every other named
                // image comes from raw, and the default comes from mipmap.
                case 1 -> resId = R.drawable.ground;
                case 2 -> resId = R.raw.logo;
                case 3 -> resId = R.raw.icon_logo;
                case 4 -> resId = R.raw.title;
                case 5 -> resId = R.raw.button_start;
                case 6 -> resId = R.raw.fb;
                case 7 -> resId = R.raw.youtube;
                case 8 -> resId = R.raw.name;
                case 9 -> resId = R.raw.create;
                case 10 -> resId = R.raw.wifi;
                case 11 -> resId = R.raw.question;
                case 12 -> resId = R.raw.search;
                case 13 -> resId = R.raw.book;
                case 14 -> resId = R.raw.icon_book;
                case 15 -> resId = R.raw.ai01;
                case 16 -> resId = R.raw.ai02;
                case 17 -> resId = R.raw.player01;
                case 18 -> resId = R.raw.player02;

                // Ids 19 to 52 map in order to a01 to a34, so the file number is id minus 18, e.g.
                // 30 gives a12.
                case 19 -> resId = R.raw.a01;
                case 20 -> resId = R.raw.a02;
                case 21 -> resId = R.raw.a03;
                case 22 -> resId = R.raw.a04;
                case 23 -> resId = R.raw.a05;
                case 24 -> resId = R.raw.a06;
                case 25 -> resId = R.raw.a07;
                case 26 -> resId = R.raw.a08;
                case 27 -> resId = R.raw.a09;
                case 28 -> resId = R.raw.a10;
                case 29 -> resId = R.raw.a11;
                case 30 -> resId = R.raw.a12;
                case 31 -> resId = R.raw.a13;
                case 32 -> resId = R.raw.a14;
                case 33 -> resId = R.raw.a15;
                case 34 -> resId = R.raw.a16;
                case 35 -> resId = R.raw.a17;
                case 36 -> resId = R.raw.a18;
                case 37 -> resId = R.raw.a19;
                case 38 -> resId = R.raw.a20;
                case 39 -> resId = R.raw.a21;
                case 40 -> resId = R.raw.a22;
                case 41 -> resId = R.raw.a23;
                case 42 -> resId = R.raw.a24;
                case 43 -> resId = R.raw.a25;
                case 44 -> resId = R.raw.a26;
                case 45 -> resId = R.raw.a27;
                case 46 -> resId = R.raw.a28;
                case 47 -> resId = R.raw.a29;
                case 48 -> resId = R.raw.a30;
                case 49 -> resId = R.raw.a31;
                case 50 -> resId = R.raw.a32;
                case 51 -> resId = R.raw.a33;
                case 52 -> resId = R.raw.a34;

                // Ids 53 to 86 map in the same way to b01 to b34, with file number id minus 52,
                // e.g. 60 gives b08.
                case 53 -> resId = R.raw.b01;
                case 54 -> resId = R.raw.b02;
                case 55 -> resId = R.raw.b03;
                case 56 -> resId = R.raw.b04;
                case 57 -> resId = R.raw.b05;
                case 58 -> resId = R.raw.b06;
                case 59 -> resId = R.raw.b07;
                case 60 -> resId = R.raw.b08;
                case 61 -> resId = R.raw.b09;
                case 62 -> resId = R.raw.b10;
                case 63 -> resId = R.raw.b11;
                case 64 -> resId = R.raw.b12;
                case 65 -> resId = R.raw.b13;
                case 66 -> resId = R.raw.b14;
                case 67 -> resId = R.raw.b15;
                case 68 -> resId = R.raw.b16;
                case 69 -> resId = R.raw.b17;
                case 70 -> resId = R.raw.b18;
                case 71 -> resId = R.raw.b19;
                case 72 -> resId = R.raw.b20;
                case 73 -> resId = R.raw.b21;
                case 74 -> resId = R.raw.b22;
                case 75 -> resId = R.raw.b23;
                case 76 -> resId = R.raw.b24;
                case 77 -> resId = R.raw.b25;
                case 78 -> resId = R.raw.b26;
                case 79 -> resId = R.raw.b27;
                case 80 -> resId = R.raw.b28;
                case 81 -> resId = R.raw.b29;
                case 82 -> resId = R.raw.b30;
                case 83 -> resId = R.raw.b31;
                case 84 -> resId = R.raw.b32;
                case 85 -> resId = R.raw.b33;
                case 86 -> resId = R.raw.b34;

                // The next three blocks reuse b01 to b34 turned by 90, then 270, then 180 degrees.
                // The file number is (id - 87) % 34 + 1 and the block picks the angle: 130 lands
                // in the 270 block as b10.
                case 87 -> drawable = loader.loadRotated(90, R.raw.b01);
                case 88 -> drawable = loader.loadRotated(90, R.raw.b02);
                case 89 -> drawable = loader.loadRotated(90, R.raw.b03);
                case 90 -> drawable = loader.loadRotated(90, R.raw.b04);
                case 91 -> drawable = loader.loadRotated(90, R.raw.b05);
                case 92 -> drawable = loader.loadRotated(90, R.raw.b06);
                case 93 -> drawable = loader.loadRotated(90, R.raw.b07);
                case 94 -> drawable = loader.loadRotated(90, R.raw.b08);
                case 95 -> drawable = loader.loadRotated(90, R.raw.b09);
                case 96 -> drawable = loader.loadRotated(90, R.raw.b10);
                case 97 -> drawable = loader.loadRotated(90, R.raw.b11);
                case 98 -> drawable = loader.loadRotated(90, R.raw.b12);
                case 99 -> drawable = loader.loadRotated(90, R.raw.b13);
                case 100 -> drawable = loader.loadRotated(90, R.raw.b14);
                case 101 -> drawable = loader.loadRotated(90, R.raw.b15);
                case 102 -> drawable = loader.loadRotated(90, R.raw.b16);
                case 103 -> drawable = loader.loadRotated(90, R.raw.b17);
                case 104 -> drawable = loader.loadRotated(90, R.raw.b18);
                case 105 -> drawable = loader.loadRotated(90, R.raw.b19);
                case 106 -> drawable = loader.loadRotated(90, R.raw.b20);
                case 107 -> drawable = loader.loadRotated(90, R.raw.b21);
                case 108 -> drawable = loader.loadRotated(90, R.raw.b22);
                case 109 -> drawable = loader.loadRotated(90, R.raw.b23);
                case 110 -> drawable = loader.loadRotated(90, R.raw.b24);
                case 111 -> drawable = loader.loadRotated(90, R.raw.b25);
                case 112 -> drawable = loader.loadRotated(90, R.raw.b26);
                case 113 -> drawable = loader.loadRotated(90, R.raw.b27);
                case 114 -> drawable = loader.loadRotated(90, R.raw.b28);
                case 115 -> drawable = loader.loadRotated(90, R.raw.b29);
                case 116 -> drawable = loader.loadRotated(90, R.raw.b30);
                case 117 -> drawable = loader.loadRotated(90, R.raw.b31);
                case 118 -> drawable = loader.loadRotated(90, R.raw.b32);
                case 119 -> drawable = loader.loadRotated(90, R.raw.b33);
                case 120 -> drawable = loader.loadRotated(90, R.raw.b34);

                case 121 -> drawable = loader.loadRotated(270, R.raw.b01);
                case 122 -> drawable = loader.loadRotated(270, R.raw.b02);
                case 123 -> drawable = loader.loadRotated(270, R.raw.b03);
                case 124 -> drawable = loader.loadRotated(270, R.raw.b04);
                case 125 -> drawable = loader.loadRotated(270, R.raw.b05);
                case 126 -> drawable = loader.loadRotated(270, R.raw.b06);
                case 127 -> drawable = loader.loadRotated(270, R.raw.b07);
                case 128 -> drawable = loader.loadRotated(270, R.raw.b08);
                case 129 -> drawable = loader.loadRotated(270, R.raw.b09);
                case 130 -> drawable = loader.loadRotated(270, R.raw.b10);
                case 131 -> drawable = loader.loadRotated(270, R.raw.b11);
                case 132 -> drawable = loader.loadRotated(270, R.raw.b12);
                case 133 -> drawable = loader.loadRotated(270, R.raw.b13);
                case 134 -> drawable = loader.loadRotated(270, R.raw.b14);
                case 135 -> drawable = loader.loadRotated(270, R.raw.b15);
                case 136 -> drawable = loader.loadRotated(270, R.raw.b16);
                case 137 -> drawable = loader.loadRotated(270, R.raw.b17);
                case 138 -> drawable = loader.loadRotated(270, R.raw.b18);
                case 139 -> drawable = loader.loadRotated(270, R.raw.b19);
                case 140 -> drawable = loader.loadRotated(270, R.raw.b20);
                case 141 -> drawable = loader.loadRotated(270, R.raw.b21);
                case 142 -> drawable = loader.loadRotated(270, R.raw.b22);
                case 143 -> drawable = loader.loadRotated(270, R.raw.b23);
                case 144 -> drawable = loader.loadRotated(270, R.raw.b24);
                case 145 -> drawable = loader.loadRotated(270, R.raw.b25);
                case 146 -> drawable = loader.loadRotated(270, R.raw.b26);
                case 147 -> drawable = loader.loadRotated(270, R.raw.b27);
                case 148 -> drawable = loader.loadRotated(270, R.raw.b28);
                case 149 -> drawable = loader.loadRotated(270, R.raw.b29);
                case 150 -> drawable = loader.loadRotated(270, R.raw.b30);
                case 151 -> drawable = loader.loadRotated(270, R.raw.b31);
                case 152 -> drawable = loader.loadRotated(270, R.raw.b32);
                case 153 -> drawable = loader.loadRotated(270, R.raw.b33);
                case 154 -> drawable = loader.loadRotated(270, R.raw.b34);

                case 155 -> drawable = loader.loadRotated(180, R.raw.b01);
                case 156 -> drawable = loader.loadRotated(180, R.raw.b02);
                case 157 -> drawable = loader.loadRotated(180, R.raw.b03);
                case 158 -> drawable = loader.loadRotated(180, R.raw.b04);
                case 159 -> drawable = loader.loadRotated(180, R.raw.b05);
                case 160 -> drawable = loader.loadRotated(180, R.raw.b06);
                case 161 -> drawable = loader.loadRotated(180, R.raw.b07);
                case 162 -> drawable = loader.loadRotated(180, R.raw.b08);
                case 163 -> drawable = loader.loadRotated(180, R.raw.b09);
                case 164 -> drawable = loader.loadRotated(180, R.raw.b10);
                case 165 -> drawable = loader.loadRotated(180, R.raw.b11);
                case 166 -> drawable = loader.loadRotated(180, R.raw.b12);
                case 167 -> drawable = loader.loadRotated(180, R.raw.b13);
                case 168 -> drawable = loader.loadRotated(180, R.raw.b14);
                case 169 -> drawable = loader.loadRotated(180, R.raw.b15);
                case 170 -> drawable = loader.loadRotated(180, R.raw.b16);
                case 171 -> drawable = loader.loadRotated(180, R.raw.b17);
                case 172 -> drawable = loader.loadRotated(180, R.raw.b18);
                case 173 -> drawable = loader.loadRotated(180, R.raw.b19);
                case 174 -> drawable = loader.loadRotated(180, R.raw.b20);
                case 175 -> drawable = loader.loadRotated(180, R.raw.b21);
                case 176 -> drawable = loader.loadRotated(180, R.raw.b22);
                case 177 -> drawable = loader.loadRotated(180, R.raw.b23);
                case 178 -> drawable = loader.loadRotated(180, R.raw.b24);
                case 179 -> drawable = loader.loadRotated(180, R.raw.b25);
                case 180 -> drawable = loader.loadRotated(180, R.raw.b26);
                case 181 -> drawable = loader.loadRotated(180, R.raw.b27);
                case 182 -> drawable = loader.loadRotated(180, R.raw.b28);
                case 183 -> drawable = loader.loadRotated(180, R.raw.b29);
                case 184 -> drawable = loader.loadRotated(180, R.raw.b30);
                case 185 -> drawable = loader.loadRotated(180, R.raw.b31);
                case 186 -> drawable = loader.loadRotated(180, R.raw.b32);
                case 187 -> drawable = loader.loadRotated(180, R.raw.b33);
                case 188 -> drawable = loader.loadRotated(180, R.raw.b34);

                // tile backs in the four orientations
                case 189 -> drawable = loader.loadRotated(270, R.raw.back);
                // The upright back goes through resId, while its turned forms at 189 and 191 are
                // built directly with loadRotated.
                case 190 -> resId = R.raw.back;
                case 191 -> drawable = loader.loadRotated(90, R.raw.back);
                case 192 -> resId = R.raw.north;
                case 193 -> resId = R.raw.east;
                case 194 -> resId = R.raw.south;
                case 195 -> resId = R.raw.west;
                // Id 196 has no case. Like 301 to 303, 305, 308 and any id below 1 or above 323,
                // it falls to the default and caches the launcher icon under that id.
                case 197 -> resId = R.raw.wind_north;
                case 198 -> resId = R.raw.wind_east;
                case 199 -> resId = R.raw.wind_south;
                case 200 -> resId = R.raw.wind_west;
                case 201 -> resId = R.raw.af1;
                case 202 -> resId = R.raw.af2;
                case 203 -> resId = R.raw.af3;
                case 204 -> resId = R.raw.af4;
                case 205 -> resId = R.raw.af5;
                case 206 -> resId = R.raw.af6;
                case 207 -> resId = R.raw.af7;
                case 208 -> resId = R.raw.af8;
                // The upright bf1 to bf8 use load directly instead of resId. The following 24 ids
                // give the same eight images at 90, 270 and 180 degrees, with index (id - 209) % 8
                // + 1: 227 is bf3 at 270.
                case 209 -> drawable = loader.load(R.raw.bf1);
                case 210 -> drawable = loader.load(R.raw.bf2);
                case 211 -> drawable = loader.load(R.raw.bf3);
                case 212 -> drawable = loader.load(R.raw.bf4);
                case 213 -> drawable = loader.load(R.raw.bf5);
                case 214 -> drawable = loader.load(R.raw.bf6);
                case 215 -> drawable = loader.load(R.raw.bf7);
                case 216 -> drawable = loader.load(R.raw.bf8);
                case 217 -> drawable = loader.loadRotated(90, R.raw.bf1);
                case 218 -> drawable = loader.loadRotated(90, R.raw.bf2);
                case 219 -> drawable = loader.loadRotated(90, R.raw.bf3);
                case 220 -> drawable = loader.loadRotated(90, R.raw.bf4);
                case 221 -> drawable = loader.loadRotated(90, R.raw.bf5);
                case 222 -> drawable = loader.loadRotated(90, R.raw.bf6);
                case 223 -> drawable = loader.loadRotated(90, R.raw.bf7);
                case 224 -> drawable = loader.loadRotated(90, R.raw.bf8);
                case 225 -> drawable = loader.loadRotated(270, R.raw.bf1);
                case 226 -> drawable = loader.loadRotated(270, R.raw.bf2);
                case 227 -> drawable = loader.loadRotated(270, R.raw.bf3);
                case 228 -> drawable = loader.loadRotated(270, R.raw.bf4);
                case 229 -> drawable = loader.loadRotated(270, R.raw.bf5);
                case 230 -> drawable = loader.loadRotated(270, R.raw.bf6);
                case 231 -> drawable = loader.loadRotated(270, R.raw.bf7);
                case 232 -> drawable = loader.loadRotated(270, R.raw.bf8);
                case 233 -> drawable = loader.loadRotated(180, R.raw.bf1);
                case 234 -> drawable = loader.loadRotated(180, R.raw.bf2);
                case 235 -> drawable = loader.loadRotated(180, R.raw.bf3);
                case 236 -> drawable = loader.loadRotated(180, R.raw.bf4);
                case 237 -> drawable = loader.loadRotated(180, R.raw.bf5);
                case 238 -> drawable = loader.loadRotated(180, R.raw.bf6);
                case 239 -> drawable = loader.loadRotated(180, R.raw.bf7);
                case 240 -> drawable = loader.loadRotated(180, R.raw.bf8);
                // The deck image is split across ids: 241 upright, then 248 at 270, 249 at 180 and
                // 250 at 90, with the dice faces at 242 to 247 in between.
                case 241 -> drawable = loader.load(R.raw.deck);
                case 242 -> resId = R.raw.dice01;
                case 243 -> resId = R.raw.dice02;
                case 244 -> resId = R.raw.dice03;
                case 245 -> resId = R.raw.dice04;
                case 246 -> resId = R.raw.dice05;
                case 247 -> resId = R.raw.dice06;
                case 248 -> drawable = loader.loadRotated(270, R.raw.deck);
                case 249 -> drawable = loader.loadRotated(180, R.raw.deck);
                case 250 -> drawable = loader.loadRotated(90, R.raw.deck);
                case 251 -> resId = R.raw.icon_hu;
                case 252 -> resId = R.raw.icon_kong;
                case 253 -> resId = R.raw.icon_cancel;
                case 254 -> resId = R.raw.icon_chow;
                case 255 -> resId = R.raw.icon_pong;
                case 256 -> resId = R.raw.icon_ready;
                case 257 -> resId = R.raw.icon_no;
                case 258 -> resId = R.raw.icon_scoring;
                case 259 -> resId = R.raw.icon_next;
                case 260 -> resId = R.raw.icon_board;
                case 261 -> resId = R.raw.pick_kong;
                case 262 -> resId = R.raw.pick_chow;
                case 263 -> resId = R.raw.ready;
                case 264 -> resId = R.raw.text_kong;
                case 265 -> resId = R.raw.text_flower;
                case 266 -> resId = R.raw.text_sea;
                case 267 -> resId = R.raw.text_ready;
                case 268 -> resId = R.raw.text_pong;
                case 269 -> resId = R.raw.text_hu;
                case 270 -> resId = R.raw.text_own;
                case 271 -> resId = R.raw.text_drawn;
                case 272 -> resId = R.raw.text_chow;
                case 273 -> resId = R.raw.score;
                case 274 -> resId = R.raw.green;
                case 275 -> resId = R.raw.icon_left;
                case 276 -> resId = R.raw.icon_right;
                case 277 -> resId = R.raw.icon_pen;
                case 278 -> resId = R.raw.button_flower;
                case 279 -> resId = R.raw.button_ready;
                case 280 -> resId = R.raw.button_banker;
                case 281 -> resId = R.raw.button_round;
                case 282 -> resId = R.raw.button_refresh;
                case 283 -> resId = R.raw.button_flower01;
                case 284 -> resId = R.raw.button_ready01;
                case 285 -> resId = R.raw.button_banker01;
                case 286 -> resId = R.raw.button_round01;
                case 287 -> resId = R.raw.button_kong;
                case 288 -> resId = R.raw.button_kong01;
                case 289 -> resId = R.raw.sound_on;
                case 290 -> resId = R.raw.sound_off;
                case 291 -> resId = R.raw.card_frame;
                case 292 -> resId = R.raw.cm_bg;
                case 293 -> resId = R.raw.cm_talkie;
                case 294 -> resId = R.raw.cm_photo;
                case 295 -> resId = R.raw.cm_keyboard;
                case 296 -> resId = R.raw.cm_webcam;
                case 297 -> resId = R.raw.cm_camera;
                case 298 -> resId = R.raw.cm_mouse;
                case 299 -> resId = R.raw.cm_bingo;
                case 300 -> resId = R.raw.cm_chat;
                case 304 -> resId = R.raw.cm_bigtwo;
                case 306 -> resId = R.raw.cm_avalon;
                case 307 -> resId = R.raw.cm_mahjong;
                case 309 -> resId = R.raw.cm_black;
                case 310 -> resId = R.raw.cm_screen;
                case 311 -> resId = R.raw.direction;
                case 312 -> resId = R.raw.dir_east;
                case 313 -> resId = R.raw.dir_north;
                case 314 -> resId = R.raw.dir_south;
                case 315 -> resId = R.raw.dir_west;
                case 316 -> resId = R.raw.banker01;
                case 317 -> resId = R.raw.banker02;
                case 318 -> resId = R.raw.banker03;
                case 319 -> resId = R.raw.banker04;
                case 320 -> resId = R.raw.select01;
                case 321 -> resId = R.raw.select02;
                case 322 -> resId = R.raw.select03;
                case 323 -> resId = R.raw.select04;
                // Unknown ids are given the launcher icon rather than leaving both resId and
                // drawable unset.
                default -> resId = R.mipmap.ic_launcher;
            }
            // Reached with drawable still null by the resId cases, including the default; the
            // direct-load cases have already set drawable.
            if(drawable == null){
                drawable = loader.load(resId);
            }
            // Stores the result under the requested id, not the resource id, so the same raw file
            // turned to different angles gets separate cache entries.
            loader.drawables.put(id,drawable);
        }
        return drawable;
    }
    /**
     * Uses the same lazy cache pattern as loadDrawable but with paintStore.paints: on a miss the
     * paint is built by the switch below and then stored.
     */
    public final StyledPaint getPaint(int id){
        ConcurrentSkipListMap<Integer, StyledPaint> paints = paintStore.paints;
        StyledPaint paint = paints.get(id);
        if(paint == null){
            // Text sizes and stroke widths here are scaled by scaleX alone, read through the paint
            // store's bean rather than this.scale.
            float scale = paintStore.bean.displayScale.scaleX;
            switch(id){
                case 1 ->
                        paint = new StyledPaint(255,0,0,0);
                // Text paints pass scale and a size as the last argument; the four-argument form
                // used for shapes takes no size.
                case 2 -> {
                    paint = new StyledPaint(scale,255,0,0,0,40);
                    paint.setTextAlign(Paint.Align.RIGHT);
                }
                case 3 -> {
                    paint = new StyledPaint(255,107,165,15);
                    // Anchor 1 makes drawRect and drawRoundRect center the shape on (x,y) when
                    // this paint is used.
                    paint.anchor = 1;
                }
                case 4 -> {
                    paint = new StyledPaint(scale,255,255,255,255,60);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 5 -> {
                    paint = new StyledPaint(255,190,27,65);
                    paint.anchor = 1;
                }
                case 6 -> {
                    paint = new StyledPaint(scale,255,255,255,255,60);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 7 -> paint = new StyledPaint(155,0,0,0);
                case 8 -> paint = new StyledPaint(255,255,255,255);
                case 10 -> paint = new StyledPaint(255,254,154,6);
                case 11 -> {
                    paint = new StyledPaint(scale,255,0,210,255,80);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
                // Ids 12, 14, 16, 18, 20, 24, 36 and 38 each copy the size and alignment of the id
                // just before them. They then reset the color with setARGB, switch to STROKE, and
                // set a stroke width passed together with scale.
                case 12 -> {
                    paint = new StyledPaint(scale,255,255,255,255,80);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(10,scale);
                }
                case 13 -> {
                    paint = new StyledPaint(scale,255,255,255,255,60);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 14 -> {
                    paint = new StyledPaint(scale,255,0,0,0,60);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(8,scale);
                }
                case 15 -> {
                    paint = new StyledPaint(scale,255,255,255,255,30);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 16 -> {
                    paint = new StyledPaint(scale,255,0,0,0,30);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(7,scale);
                }
                case 17 -> {
                    paint = new StyledPaint(scale,255,255,255,255,75);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 18 -> {
                    paint = new StyledPaint(scale,255,0,0,0,75);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(10,scale);
                }
                case 19 -> {
                    paint = new StyledPaint(scale,255,255,255,255,75);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
                case 20 -> {
                    paint = new StyledPaint(scale,255,0,0,0,75);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(10,scale);
                }
                case 21 -> paint = new StyledPaint(255,67,67,67);
                case 22 -> paint = new StyledPaint(255,201,201,201);
                case 23 -> {
                    paint = new StyledPaint(scale,255,255,255,255,35);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 24 -> {
                    paint = new StyledPaint(scale,255,0,0,0,35);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(5,scale);
                }
                case 25 -> {
                    paint = new StyledPaint(scale,255,0,0,0,70);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 26 -> paint = new StyledPaint(255,0,0,0);
                // The first argument drops by 30 per id: 27 gives 255, 30 gives 165, 34 gives 45.
                case 27,28,29,30,31,32,33,34 -> paint = new StyledPaint(255 - (id-27)*30,0,0,0);
                case 35 -> {
                    paint = new StyledPaint(scale,255,0,0,0,35);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 36 -> {
                    paint = new StyledPaint(scale,255,0,0,0,35);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setARGB(255,255,255,255);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(5,scale);
                }
                case 37 -> {
                    paint = new StyledPaint(scale,255,255,255,255,35);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                case 38 -> {
                    paint = new StyledPaint(scale,255,0,0,0,35);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setARGB(255,0,0,0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeScaled(5,scale);
                }
            }
            // Ids with no case, such as 9, 0, negatives or anything above 38, leave paint null.
            // ConcurrentSkipListMap rejects null values, so put throws NullPointerException for
            // them.
            paints.put(id,paint);
        }
        return paint;
    }
    /**
     * Takes the loader, paint store and scale from the bean by reference, so caches and scale
     * factors are shared with other code using the same bean, and scale changes made there are
     * seen here.
     */
    public TileRenderer(GameBean bean) {
        loader = bean.imageLoader;
        paintStore = bean.paintStore;
        scale = bean.displayScale;
    }
}
