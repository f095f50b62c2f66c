/*
 * Parses HTML into styled text in legacy mode on every API level, using whichever call that level
 * supports.
 */
package app.prefs;

import android.os.Build;
import android.text.Html;

public abstract class HtmlUtils {
	public static CharSequence fromHtml(String html){
		CharSequence sequence;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sequence=Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			sequence=Html.fromHtml(html);
		}
		return sequence;
	}
}
