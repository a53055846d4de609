/*
 * Maps a rectangle given in view coordinates onto the pixel coordinates of a bitmap. The view is
 * treated as showing the bitmap's centered region, at the view's aspect ratio. The result is
 * clipped to the bitmap, and null is returned when nothing overlaps.
 */
package ch.abacus.docscan.capture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Size;

public final class CropRects {

    public static Rect cropRect(Bitmap bitmap, Size viewSize, Rect clearRect) {
        int mlWidth = bitmap.getWidth();
        int mlHeight = bitmap.getHeight();

        double scaleFactorY = (double) mlHeight / viewSize.getHeight();
        double scaleFactorX = (double) mlWidth / viewSize.getWidth();
        // The smaller ratio makes the scaled view fit inside the bitmap; e.g. a 1080x1920 bitmap
        // and a 1080x1440 view give min(1.0, 1.33) = 1.0.
        double scaleFactor = Math.min(scaleFactorX, scaleFactorY);

        // the view size scaled to fit inside the bitmap
        Size croppedSize =
                new Size((int) (viewSize.getWidth() * scaleFactor), (int) (viewSize.getHeight() * scaleFactor));

        // calculate the offset
        int xOffset = -(int) ((croppedSize.getWidth() - bitmap.getWidth()) / 2.0);
        // Centers that region in the bitmap; in the example (1440 - 1920) / 2 = -240, so yOffset
        // is 240 and xOffset is 0, and a clear rect top of 200 maps to 440.
        int yOffset = -(int) ((croppedSize.getHeight() - bitmap.getHeight()) / 2.0);

        Rect rect = new Rect(
                xOffset + (int) (clearRect.left * scaleFactor),
                yOffset + (int) (clearRect.top * scaleFactor),
                xOffset + (int) (clearRect.right * scaleFactor),
                yOffset + (int) (clearRect.bottom * scaleFactor)
        );
        // intersect clips rect in place to the bitmap bounds; a rect lying wholly outside the
        // bitmap yields null.
        if (rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return rect;
        } else {
            return null;
        }
    }
}
