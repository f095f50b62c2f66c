package C;

/**
 * Unchecked error of start-up initialization; wraps the cause, such as a failed class lookup or a
 * dependency cycle.
 */
public final class c_2 extends RuntimeException {
    public c_2(Throwable cause) {
        super(cause);
    }
}
