package ch.abacus.docscan.capture;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Stateless, so one shared INSTANCE serves every task; each failure's stack trace is printed.
 */
final class LoggingFailureListener implements OnFailureListener {
    public static final LoggingFailureListener INSTANCE = new LoggingFailureListener();

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }

}
