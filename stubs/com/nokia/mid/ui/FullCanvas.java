/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that turns
 * full-screen mode on when it is built. It holds only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub declares none of its key constants.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
