/*
 * Receives the sliding drawer's scroll start and end callbacks for SmartRuler and ignores both.
 */
package kr.dradavan.ruler;

import android.widget.SlidingDrawer;

class DrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener
{
	final SmartRuler ruler;

	DrawerScrollListener(SmartRuler r)
	{
		ruler = r;
	}

	public void onScrollEnded()
	{
	}

	public void onScrollStarted()
 	{
	}
}
