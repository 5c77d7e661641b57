/*
 * Gives views a highlight while they are pressed. addTouchLight installs a touch listener that
 * tints the view's drawable on DOWN and clears the tint on UP or CANCEL. addChildTouchLight does
 * the same for each direct child of a group. The tint goes on an ImageView's image when it has
 * one, otherwise on the view's background; a view with neither gets no light.
 */
package org.animation;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 点击高亮: a control is lit while it is pressed.
 */
public class AnimationUtils {
	/** 高亮的颜色 */
	private static final int LIGHT = 0x66FFFFFF;

	public static void addTouchLight(View view) {
		// Defaults to letting clicks through, so the view's click listener still fires.
		addTouchLight(view, true);
	}

	/**
	 * @param clickable true: the click still reaches the view's listener; false: the light takes
	 *                  the whole touch.
	 */
	public static void addTouchLight(View view, final boolean clickable) {
		if (view == null) {
			return;
		}
		// Replaces any touch listener already set on the view.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					light(v, true);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					light(v, false);
				}
				// Returning false leaves the event to the view's own handling, so the click still
				// happens; returning true consumes the whole gesture.
				return !clickable;
			}
		});
	}

	/** 子控件各自高亮 */
	public static void addChildTouchLight(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Covers direct children only, not their descendants; a view that is not a group is
			// skipped.
			for (int x = 0; x < group.getChildCount(); x++) {
				addTouchLight(group.getChildAt(x));
			}
		}
	}

	private static void light(View view, boolean on) {
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		if (drawable == null) {
			drawable = view.getBackground();
		}
		if (drawable != null) {
			// a drawable shares its state with others of the same resource until mutated
			drawable = drawable.mutate();
			if (on) {
				// SRC_ATOP paints the translucent white only where the drawable already has
				// pixels, so transparent areas stay clear.
				drawable.setColorFilter(LIGHT, PorterDuff.Mode.SRC_ATOP);
			} else {
				drawable.clearColorFilter();
			}
			// Invalidating makes the changed filter show on the next draw.
			view.invalidate();
		}
	}
}
