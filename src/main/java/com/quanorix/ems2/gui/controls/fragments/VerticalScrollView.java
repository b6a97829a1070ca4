package com.quanorix.ems2.gui.controls.fragments;

import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical scrolling for a page's view tree.
 */
public class VerticalScrollView {

	/**
	 * Shows the vertical scroll bar of every view of the tree that scrolls, and none sideways.
	 */
	public static void attachTo(View view) {
		// Recurses into every child, so each view of the tree is set, not just the root.
		view.setVerticalScrollBarEnabled(true);
		view.setHorizontalScrollBarEnabled(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachTo(group.getChildAt(i));
			}
		}
	}
}
