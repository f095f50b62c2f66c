package app.prefs;

import android.os.Build;
import android.text.Html;

public abstract class HtmlUtils {
	/**
	 * Uses the flags overload from API 24; older versions call the single-argument form.
	 */
	public static CharSequence fromHtml(String html){
		CharSequence sequence;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sequence=Html.fromHtml(html, 0);
		} else {
			sequence=Html.fromHtml(html);
		}
		return sequence;
	}
}
