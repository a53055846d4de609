/*
 * Receives each CameraX analysis frame and records its arrival time in a short history. For
 * YUV_420_888 frames with three planes, it hands the raw Image and its rotation to every image
 * listener. It then converts the frame once to a rotated Bitmap that every bitmap listener shares.
 * Each listener list is guarded by its own monitor, so registration from other threads cannot
 * change it mid-iteration. The frame is closed when analyze returns, so listeners must finish with
 * the Image inside their call.
 */
package ch.abacus.docscan.capture;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Analyzes frames from the CameraX provider and passes them to the registered listeners.
 */
public final class FrameAnalyzer implements ImageAnalysis.Analyzer {

    private final CameraActivity activity;
    /**
     * Because trimming runs while size >= 8, the history holds at most 7 timestamps.
     */
    private final int maxTimestamps = 8;
    private final ArrayDeque<Long> frameTimestamps = new ArrayDeque<>(5);

    private final ArrayList<Function2<Image, Integer, Unit>> imageListeners = new ArrayList<>();
    private final ArrayList<Function1<? super Bitmap, Unit>> bitmapListeners = new ArrayList<>();

    public FrameAnalyzer(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * This gets called by CameraX when an image is available.
     */
    @Override
    @SuppressLint("UnsafeExperimentalUsageError")
    public void analyze(ImageProxy imageProxy) {
        long currentTime = System.currentTimeMillis();

        // push adds at the head, so the head is the newest timestamp and the tail the oldest.
        frameTimestamps.push(currentTime);

        // keep fewer than maxTimestamps entries (first being the newest)
        while (frameTimestamps.size() >= maxTimestamps) {
            frameTimestamps.removeLast();
        }

        // fps since first frame
        Long firstFrameTime = frameTimestamps.peekFirst();
        Long lastFrameTime = frameTimestamps.peekLast();
        Float fpsSinceFirstFrame = firstFrameTime != null && lastFrameTime != null
                ? 1000f / (firstFrameTime - lastFrameTime)
                : null;

        // fps over the stored frames
        int frameCount = Math.max(frameTimestamps.size(), 1);
        // The span is divided by the count in long arithmetic; e.g. 7 stamps spanning 210 ms give
        // 210 / 7 = 30 ms, about 33.3 fps. With a single stamp the span is 0 and the float
        // division yields infinity.
        float averageFPS = 1000f / ((frameTimestamps.getFirst() - lastFrameTime) / frameCount);

        try {
            int rotation = imageProxy.getImageInfo().getRotationDegrees();

            if (imageProxy.getFormat() == ImageFormat.YUV_420_888 && imageProxy.getPlanes().length == 3) {
                synchronized (imageListeners) {
                    for (Function2<Image, Integer, Unit> listener : imageListeners) {
                        listener.invoke(Objects.requireNonNull(imageProxy.getImage()), rotation);
                    }
                }

                synchronized (bitmapListeners) {
                    // The converter takes the activity as its Context; conversion happens once,
                    // and every bitmap listener receives the same Bitmap instance.
                    ImageConverter converter = new ImageConverter(activity);
                    Bitmap bitmap = converter.convert(Objects.requireNonNull(imageProxy.getImage()), rotation);

                    for (Function1<? super Bitmap, Unit> listener : bitmapListeners) {
                        listener.invoke(bitmap);
                    }
                }
            }
        } catch (IllegalStateException ie) {
            // Only IllegalStateException is swallowed here. A NullPointerException from
            // requireNonNull, or the ConversionException from convert, propagates after finally
            // has closed the proxy.
            ie.printStackTrace();
        } finally {
            imageProxy.close();
        }
    }

    public void addBitmapListener(Function1<? super Bitmap, Unit> bitmapListener) {
        synchronized (bitmapListeners) {
            bitmapListeners.add(bitmapListener);
        }
    }

    public void clearImageListeners() {
        synchronized (imageListeners) {
            imageListeners.clear();
        }
    }

    public CameraActivity getActivity() {
        return activity;
    }

}
