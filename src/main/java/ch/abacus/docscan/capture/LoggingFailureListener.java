package ch.abacus.docscan.capture;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Stateless, so one shared INSTANCE serves every task; each failure is handed to kotlin.a.b.
 */
final class LoggingFailureListener implements OnFailureListener {
    public static final LoggingFailureListener INSTANCE = new LoggingFailureListener();

    @Override
    public void onFailure(Exception e) {
        kotlin.a.b(e);
    }

}
