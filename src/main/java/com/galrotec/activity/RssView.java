/*
 * Holds a list position, a label and a Bundle of extras.
 */
package com.galrotec.activity;

import android.os.Bundle;

public class RssView {
	int position;
	String label;
	Bundle extras;

	public RssView() {
		super();
	}

}
