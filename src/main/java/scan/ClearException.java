package scan;

/**
 * Unchecked failure of the scan engine, such as using it before init.
 */
public class ClearException extends RuntimeException {
	/**
	 * Unchecked, so callers of ScanEngine need not declare it.
	 */
	public ClearException(String message) {
		super(message);
	}
}
