/*
 * Shared stateless failure listener that discards every exception it is given.
 */
package ch.abacus.docscan.capture;

import com.google.android.gms.tasks.OnFailureListener;

final class NoOpFailureListener implements OnFailureListener {
    public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();

    @Override
    public void onFailure(Exception it) {
        // ignore
    }

}
