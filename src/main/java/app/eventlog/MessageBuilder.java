package app.eventlog;

import android.content.Context;
import android.util.SparseArray;

import device.util.IntentHelper;

/**
 * Turns event records into the rows of the log tab. The messages come from a string-array whose
 * items read "code|message"; a "%s" in the message is replaced by the event's value. A row is the
 * event time, a line break and the message; a code without a message shows the code and value.
 */
public class MessageBuilder {
	private static MessageBuilder instance;
	private final Context appContext;
	private final int arrayRes;
	private final SparseArray<String> messages = new SparseArray<String>();

	private MessageBuilder(Context appContext, int arrayRes) {
		this.appContext = appContext;
		this.arrayRes = arrayRes;
		for (String item : appContext.getResources().getStringArray(arrayRes)) {
			int separator = item.indexOf('|');
			// Items with no '|' or with it first, such as "|text", are skipped.
			if (separator <= 0)
				continue;
			try {
				// A code that is not an integer drops the item. A later item with the same code
				// replaces an earlier one.
				messages.put(Integer.parseInt(item.substring(0, separator).trim()), item.substring(separator + 1));
			} catch (NumberFormatException e) {
			}
		}
	}

	public static synchronized MessageBuilder getInstance(Context context, int arrayRes) {
		Context appContext = context.getApplicationContext();
		// Rebuilt when the context or the array changes, so only one array's messages are held at
		// a time.
		if (instance == null || instance.appContext != appContext || instance.arrayRes != arrayRes)
			instance = new MessageBuilder(appContext, arrayRes);
		return instance;
	}

	public String build(EventRecord record) {
		String value = record.getValue() == null ? "" : record.getValue();
		String message = messages.get(record.getCode());
		// Every "%s" is replaced, so a message with two shows the value twice. A null value
		// becomes an empty string.
		if (message == null)
			message = record.getCode() + " " + value;
		else
			message = message.replace("%s", value);
		return IntentHelper.formatTimestamp(record.getDate(), true) + "\n" + message.trim();
	}
}
