package res;

import com.belnelor.nosmobile.R;

/**
 * Raw and array resource ids, equal to the generated R ids.
 */
public final class IntRes {
	public static final int eula = R.raw.eula;
	public static final int eventMessages = R.array.eventMessages;
}
