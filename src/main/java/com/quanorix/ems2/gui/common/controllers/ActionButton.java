package com.quanorix.ems2.gui.common.controllers;

/**
 * A button of the screen's action bar: its click reaches the page as the given id.
 */
public class ActionButton {
	/**
	 * Also the menu item id, which onOptionsItemSelected matches against the clicked item.
	 */
	private final int viewId;
	/**
	 * 0 means no icon; PageFragment then shows the label only.
	 */
	private final int iconRes;
	private final int labelRes;

	public ActionButton(int viewId, int iconRes, int labelRes) {
		this.viewId = viewId;
		this.iconRes = iconRes;
		this.labelRes = labelRes;
	}

	public int getViewId() {
		return viewId;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getLabelRes() {
		return labelRes;
	}
}
