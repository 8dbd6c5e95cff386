package com.example.photoresizer.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view with a crop window over it. A touch inside the window moves
 * it; dragging near an edge or corner resizes it. The window is kept in bitmap pixels, so
 * getCroppedImage() cuts at the bitmap's own resolution.
 */
public class CropImageView extends View {

    /**
     * Bit flags. A corner drag holds one horizontal and one vertical edge, for example LEFT | TOP
     * = 3. MOVE is only ever used alone.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    /**
     * crop is in bitmap pixels; rect and window are in view pixels and are rebuilt on every draw.
     */
    private final RectF crop = new RectF(), rect = new RectF(), window = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG), shade = new Paint(), line = new Paint();
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private int dragging;
    private float lastX, lastY;
    /**
     * Both are in view pixels (24 dp and 40 dp) and are divided by scale() before use against
     * crop.
     */
    private final float touchSize, minSize;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSize = 24 * density;
        minSize = 40 * density;
        shade.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * density);
    }

    /**
     * A new bitmap resets the window, since the old window may not fit inside it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropWindow();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCropWindow();
    }

    /**
     * The part of the bitmap under the crop window, at the bitmap's resolution. With a fixed
     * ratio the size is a whole multiple of aspectX x aspectY when the window allows it, so 4:3
     * gives exactly 4:3.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // For example, a 403 x 301 window at 4:3 gives k = min(100, 100) = 100, so the cut is 400
        // x 300.
        int w = Math.round(crop.width()), h = Math.round(crop.height());
        if (fixedAspectRatio) {
            int k = Math.min(w / aspectX, h / aspectY);
            // k is 0 when the window is narrower than aspectX or shorter than aspectY pixels; the
            // rounded size is then kept.
            if (k > 0) {
                w = k * aspectX;
                h = k * aspectY;
            }
        }
        // At least 1 px and at most the bitmap's size, because createBitmap throws on a zero size
        // or an area past the edge.
        w = Math.max(1, Math.min(w, bitmap.getWidth()));
        h = Math.max(1, Math.min(h, bitmap.getHeight()));
        // The origin is pulled back so that x + w and y + h stay inside the bitmap.
        int x = Math.max(0, Math.min(Math.round(crop.left), bitmap.getWidth() - w));
        int y = Math.max(0, Math.min(Math.round(crop.top), bitmap.getHeight() - h));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * The whole bitmap, or with a fixed ratio the largest centred window of that ratio.
     */
    private void resetCropWindow() {
        if (bitmap != null) {
            // For example, a 400 x 300 bitmap at 1:1 gives w = min(400, 300) = 300, a centred 300
            // x 300 window starting at x = 50.
            float bw = bitmap.getWidth(), bh = bitmap.getHeight(), w = bw, h = bh;
            if (fixedAspectRatio) {
                w = Math.min(bw, bh * aspectX / aspectY);
                h = w * aspectY / aspectX;
            }
            crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    /** View pixels per bitmap pixel, fitting the whole bitmap in the view. */
    private float scale() {
        // For example, a 2000 x 1000 bitmap in a 1000 x 1000 view gives min(0.5, 1.0) = 0.5.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // ox and oy centre the fitted bitmap. The 2000 x 1000 bitmap at 0.5 in a 1000 x 1000 view
        // gets oy = 250.
        float s = scale(), ox = (getWidth() - bitmap.getWidth() * s) / 2, oy = (getHeight() - bitmap.getHeight() * s) / 2;
        rect.set(ox, oy, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, rect, paint);
        window.set(ox + crop.left * s, oy + crop.top * s, ox + crop.right * s, oy + crop.bottom * s);
        // Four bands shade everything outside the window without overlap: above and below span the
        // full width, left and right only the window's height.
        canvas.drawRect(rect.left, rect.top, rect.right, window.top, shade);
        canvas.drawRect(rect.left, window.bottom, rect.right, rect.bottom, shade);
        canvas.drawRect(rect.left, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, rect.right, window.bottom, shade);
        canvas.drawRect(window, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Touch points are taken into bitmap pixels, where the crop window lives.
        float s = scale();
        float x = (event.getX() - (getWidth() - bitmap.getWidth() * s) / 2) / s;
        float y = (event.getY() - (getHeight() - bitmap.getHeight() * s) / 2) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The slop is converted to bitmap pixels, so the grab area stays 24 dp on screen
                // at any scale.
                float t = touchSize / s;
                dragging = 0;
                // An edge is grabbed only within the window's span plus slop. When opposite edges
                // are both in reach, the closer one wins.
                if (y > crop.top - t && y < crop.bottom + t) {
                    float dl = Math.abs(x - crop.left), dr = Math.abs(x - crop.right);
                    if (Math.min(dl, dr) < t) dragging |= dl < dr ? LEFT : RIGHT;
                }
                if (x > crop.left - t && x < crop.right + t) {
                    float dt = Math.abs(y - crop.top), db = Math.abs(y - crop.bottom);
                    if (Math.min(dt, db) < t) dragging |= dt < db ? TOP : BOTTOM;
                }
                // Edge grabs take priority; only a touch inside the window and away from its edges
                // moves it.
                if (dragging == 0 && crop.contains(x, y)) {
                    dragging = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == MOVE) {
                    // The offset is clamped so the window never leaves the bitmap.
                    crop.offset(clamp(x - lastX, -crop.left, bitmap.getWidth() - crop.right),
                            clamp(y - lastY, -crop.top, bitmap.getHeight() - crop.bottom));
                } else if (dragging != 0) {
                    // min is 40 dp in bitmap pixels, capped at the bitmap's shorter side so a
                    // small bitmap can still hold the window.
                    resize(x - lastX, y - lastY, Math.min(minSize / s, Math.min(bitmap.getWidth(), bitmap.getHeight())));
                }
                invalidate();
                break;
            // Up and cancel end the drag.
            default:
                dragging = 0;
        }
        // Kept in bitmap pixels, so the next move's deltas are in crop's units.
        lastX = x;
        lastY = y;
        // A DOWN is claimed only when it grabs something, so other touches pass to the parent;
        // later events are always consumed.
        return dragging != 0 || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /**
     * Moves the dragged edges by dx, dy inside the bitmap, keeping at least min pixels. With a
     * fixed ratio the dragged side sets the size and the opposite edges stay put.
     */
    private void resize(float dx, float dy, float min) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // Each edge is clamped to the bitmap and kept at least min away from the opposite edge.
        if ((dragging & LEFT) != 0) crop.left = clamp(crop.left + dx, 0, crop.right - min);
        if ((dragging & RIGHT) != 0) crop.right = clamp(crop.right + dx, crop.left + min, bw);
        if ((dragging & TOP) != 0) crop.top = clamp(crop.top + dy, 0, crop.bottom - min);
        if ((dragging & BOTTOM) != 0) crop.bottom = clamp(crop.bottom + dy, crop.top + min, bh);
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // A side drag keeps the width it set; a top or bottom drag derives the width from the
            // new height.
            float w = (dragging & (LEFT | RIGHT)) != 0 ? crop.width() : crop.height() * ratio;
            // The room from the fixed edges to the bitmap's far edges, in width units. With left
            // 100 and top 0 in a 400 x 300 bitmap at 1:1, a bottom-right drag allows min(300, 300)
            // = 300.
            float maxW = Math.min((dragging & LEFT) != 0 ? crop.right : bw - crop.left,
                    ((dragging & TOP) != 0 ? crop.bottom : bh - crop.top) * ratio);
            // maxW is applied last, so staying inside the bitmap wins over the minimum size.
            w = Math.min(Math.max(w, min), maxW);
            float h = w / ratio;
            // The dragged edges move and the opposite edges stay where they were.
            if ((dragging & LEFT) != 0) crop.left = crop.right - w;
            else crop.right = crop.left + w;
            if ((dragging & TOP) != 0) crop.top = crop.bottom - h;
            else crop.bottom = crop.top + h;
        }
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(value, high));
    }
}
