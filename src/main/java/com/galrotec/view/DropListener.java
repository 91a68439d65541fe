/*
 * Callback for a drag-and-drop list, told when a row move finishes.
 */
package com.galrotec.view;

public interface DropListener {

	/**
	 * Receives adapter positions the row was dragged from and dropped at.
	 */
	void onItemDrop(int drag, int drop);
}
