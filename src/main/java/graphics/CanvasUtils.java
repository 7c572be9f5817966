/*
 * Static pass-through to Canvas.saveLayerAlpha, whose returned save count goes to restoreToCount,
 * plus a single-method drawing callback type.
 */
package graphics;

import android.graphics.Canvas;

public abstract class CanvasUtils {

    public static int saveLayerAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public interface DrawCallback {
        void draw(Canvas canvas);
    }
}
