package com.galrotec.view;

public interface ListDragView$DropListener {

	/**
	 * Receives adapter positions the row was dragged from and dropped at.
	 */
	void onItemDrop(int drag, int drop);
}
