package app.eventlog;

/**
 * One logged event: its code, the value logged with it (may be null) and the time, as epoch
 * milliseconds in a String.
 */
public class EventRecord {
	private final int code;
	private final String value;
	private final String date;

	/**
	 * No checks: values are kept as passed, null included.
	 */
	public EventRecord(int code, String value, String date) {
		this.code = code;
		this.value = value;
		this.date = date;
	}

	public int getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public String getDate() {
		return date;
	}
}
