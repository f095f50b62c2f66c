package androidx.startup;

/**
 * Unchecked error of start-up initialization; wraps the cause, such as a failed class lookup or a
 * dependency cycle.
 */
public final class StartupException extends RuntimeException {
    /**
     * The cause is kept, so getCause() gives the original error.
     */
    public StartupException(Throwable cause) {
        super(cause);
    }
}
