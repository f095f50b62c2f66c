package res;

import com.belnelor.nosmobile.R;

/**
 * Animation resource ids, equal to the generated R ids.
 */
public final class AnimIds {
	public static final int iconCollapse = R.anim.icon_collapse;
	public static final int iconExpand = R.anim.icon_expand;
	public static final int progress = R.anim.progress;
}
