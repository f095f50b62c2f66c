/*
 * Checks two parts of the drawable package under Robolectric. The first test confirms that a
 * DrawableWrapper subclass passes bounds, alpha, state, level and visibility through to the
 * drawable it wraps, and that it relays that drawable's invalidations as its own. The second
 * confirms that a state list's table returns the first stored state set that a given state
 * satisfies.
 */
package app.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.R.attr;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** DrawableWrapper forwarding, and the state list's lookup over its growable child array. */
@RunWith(RobolectricTestRunner.class)
public class DrawableTest {

	/**
	 * Bare subclass with no overrides, so every behaviour checked below comes from DrawableWrapper
	 * itself.
	 */
	static class Badge extends DrawableWrapper {
		Badge(Drawable drawable) {
			super(drawable);
		}
	}

	@Test
	public void wrapperForwardsToWrappedDrawable() {
		ColorDrawable color = new ColorDrawable(Color.RED);
		Badge badge = new Badge(color);
		List<Drawable> invalidated = new ArrayList<>();
		// Records each drawable the wrapper reports as invalidated; the two scheduling callbacks
		// are not needed here.
		badge.setCallback(new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) {
				invalidated.add(who);
			}

			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		});

		badge.setBounds(2, 4, 40, 30);
		badge.setAlpha(0);
		badge.setState(new int[] { attr.state_pressed });
		badge.setLevel(5000);
		badge.setVisible(false, false); // the wrapper's own visibility changes too
		assertEquals(new Rect(2, 4, 40, 30), color.getBounds());
		assertEquals(0, color.getAlpha());
		assertArrayEquals(new int[] { attr.state_pressed }, color.getState());
		assertEquals(5000, color.getLevel());
		assertFalse(color.isVisible());

		invalidated.clear(); // setAlpha invalidated once already
		color.setColor(Color.BLUE);
		// The child's color change reaches the callback with the wrapper as the invalidated
		// drawable, not the ColorDrawable, so the wrapper listens to its child and reports itself
		// upward.
		assertEquals(List.of(badge), invalidated);
	}

	@Test
	public void stateListFindsFirstMatchingSet() {
		// Anonymous subclass only to supply mutate and newDrawable, which the lookups below never
		// call.
		StateListDrawableBase.StateListState states = new StateListDrawableBase.StateListState(null, null, null) {
			@Override
			void mutate() {
			}

			@Override
			public Drawable newDrawable() {
				return null;
			}
		};
		// Twelve sets: index 10 requires enabled to be absent, and index 11, being empty, matches
		// any state.
		int[][] sets = { { attr.state_pressed }, { attr.state_focused }, { attr.state_selected }, { attr.state_checked },
				{ attr.state_activated }, { attr.state_hovered }, { attr.state_checkable }, { attr.state_drag_hovered },
				{ attr.state_window_focused }, { attr.state_accelerated }, { -attr.state_enabled }, {} };
		for (int[] set : sets)
			states.addStateSet(set, new ColorDrawable());

		assertEquals(12, states.getChildCount());
		// Index 1 wins because pressed at index 0 is missing from {enabled, focused} while focused
		// is present.
		assertEquals(1, states.findStateIndex(new int[] { attr.state_enabled, attr.state_focused }));
		// Entries past the first ten slots sit in the grown arrays: a disabled view, then any view.
		assertEquals(10, states.findStateIndex(new int[0]));
		assertEquals(11, states.findStateIndex(new int[] { attr.state_enabled }));
		// Same reference, so the state set array is stored as given, not copied.
		assertSame(sets[10], states.stateSets[10]);
	}
}
