/*
 * Base of the command classes, holding the handler their requests report to.
 */
package com.galrotec.command;

import com.galrotec.activity.RssHandle;

public abstract class RssBaseCMD {
	
	protected RssHandle handle = null;
}
