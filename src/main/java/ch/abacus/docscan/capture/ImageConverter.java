/*
 * Turns a YUV_420_888 camera Image into an upright ARGB_8888 Bitmap in three stages.
 * extractYuvBytes copies the crop rectangle's Y plane, then interleaved V and U samples in the
 * NV21 layout, into one array. yuvToBitmap feeds that array through RenderScript's YUV-to-RGB
 * intrinsic, and scaleAndRotate applies the rotation. Failure surfaces from convert as an
 * undeclared ConversionException.
 */
package ch.abacus.docscan.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

public final class ImageConverter {

    private final Context context;

    public ImageConverter(Context context) {
        this.context = context;
    }

    /**
     * Although checked, it leaves convert without a throws clause, and Java rejects catching a
     * checked exception the try body cannot declare, so callers can only catch it as Exception or
     * Throwable.
     */
    public static final class ConversionException extends Exception {
        public ConversionException() {
            super("Image converting failed");
        }
    }

    /**
     * Converts YUV_420_888 image to a {@link Bitmap}. Throws {@link ConversionException} if conversion fails
     */
    public Bitmap convert(Image img, int rotation) {
        byte[] bytes = extractYuvBytes(img);
        if (bytes != null) {
            Bitmap bitmap = yuvToBitmap(bytes, img.getCropRect().width(), img.getCropRect().height(), rotation);
            if (bitmap != null) {
                return bitmap;
            }
        }
        // sneakyThrow always throws; its RuntimeException return type only lets this throw
        // statement compile.
        throw sneakyThrow(new ConversionException());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception passes the compiler's checks unchanged.
        throw (T) throwable;
    }

    /**
     * Builds and destroys a RenderScript context on every call; width and height are the crop
     * size, and they must match the NV21 layout of yuvData.
     */
    private Bitmap yuvToBitmap(byte[] yuvData, int width, int height, int rotation) {
        // Create the RenderScript
        RenderScript renderScript = RenderScript.create(context);

        // Create the Script intrinsic
        ScriptIntrinsicYuvToRGB scriptYUVToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

        // Create an allocation for the YUV buffer
        Allocation inputAllocation = Allocation.createTyped(
                renderScript,
                new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvData.length).create(
                        ), Allocation.USAGE_SCRIPT);

        // Create an allocation for the RGBA bitmap
        Allocation resultAllocation = Allocation.createTyped(renderScript,
                new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(
                        height).create(), Allocation.USAGE_SCRIPT);

        // Populate input allocation
        inputAllocation.copyFrom(yuvData);

        // Set input allocation
        scriptYUVToRGB.setInput(inputAllocation);

        // Execute YUV -> RGB conversion
        scriptYUVToRGB.forEach(resultAllocation);

        // Create and populate bitmap from result allocation
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultAllocation.copyTo(bitmap);

        // Release resources
        inputAllocation.destroy();
        resultAllocation.destroy();
        scriptYUVToRGB.destroy();
        renderScript.destroy();

        // A scale of 1 leaves the size unchanged, so only the rotation takes effect.
        return scaleAndRotate(bitmap, 1f, rotation);
    }

    private Bitmap scaleAndRotate(Bitmap bitmap, float scale, int rotation) {
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        // A rotation of 90 or 270 swaps the dimensions, e.g. 640x480 becomes 480x640; createBitmap
        // moves the rotated content back into positive coordinates.
        if (rotation != 0) {
            m.postRotate((float) rotation);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }


    // returns the YUV bytes of the cropped image
    private byte[] extractYuvBytes(Image image) {
        Rect cropRect = image.getCropRect();
        int format = image.getFormat();
        int width = cropRect.width();
        int height = cropRect.height();
        Image.Plane[] planes = image.getPlanes();
        int numPixels = width * height;
        // YUV_420_888 reports 12 bits per pixel, giving 1.5 bytes per pixel; e.g. 640x480 yields
        // 307200 luma bytes plus 2 x 76800 chroma bytes, 460800 in all.
        byte[] nv = new byte[ImageFormat.getBitsPerPixel(format) * numPixels / 8];
        // Scratch row for strided planes, sized by the Y plane's row stride, which must cover the
        // bytes read per chroma row.
        byte[] data = new byte[planes[0].getRowStride()];
        int outputOffset = 0;
        int outputStride = 1;
        for (int i = 0; i < planes.length; i++) {
            // Y plane first, then the chroma planes interleaved (second plane at odd, third at even positions)
            switch (i) {
                case 0:
                    outputOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    // With U from the second plane and V from the third, the pairs come out in VU
                    // order, as NV21 expects.
                    outputOffset = numPixels + 1;
                    outputStride = 2;
                    break;
                case 2:
                    outputOffset = numPixels;
                    outputStride = 2;
                    break;
            }
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int bytesPerPixel = planes[i].getPixelStride();
            // chroma planes are subsampled by two in both directions
            int shift = i == 0 ? 0 : 1;
            int columns = width >> shift;
            int rows = height >> shift;

            // Starts at the crop's top-left sample in this plane, with chroma coordinates halved;
            // e.g. left 10 and top 6 become column 5, row 3.
            buffer.position((cropRect.top >> shift) * rowStride + (cropRect.left >> shift) * bytesPerPixel);
            for (int row = 0; row < rows; row++) {
                int length;
                // True only for the Y plane with pixel stride 1, where a whole row can be copied
                // in one bulk get.
                if (bytesPerPixel == 1 && outputStride == 1) {
                    length = columns;
                    buffer.get(nv, outputOffset, length);
                    outputOffset += length;
                } else {
                    // Reads only up to the last sample, since the final row of a plane may end
                    // right after it; e.g. 320 chroma columns at pixel stride 2 read 639 bytes.
                    length = (columns - 1) * bytesPerPixel + 1;
                    buffer.get(data, 0, length);
                    for (int col = 0; col < columns; col++) {
                        nv[outputOffset] = data[col * bytesPerPixel];
                        outputOffset += outputStride;
                    }
                }
                // Skipping the padding after the last row could move past the buffer's limit.
                if (row < rows - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }

        return nv;
    }

}
