/*
 * Clears SmartRuler.drawerOpen when the sliding drawer closes, so Back no longer just closes it,
 * and switches the toggle image and drawer background to their closed-state drawables.
 */
package kr.dradavan.ruler;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener
{
	final SmartRuler ruler;

	DrawerCloseListener(SmartRuler r)
	{
		ruler = r;
	}

	public void onDrawerClosed()
	{
       	ruler.drawerOpen = false;
		((ImageView) ruler.findViewById(R.id.toggle)).setImageResource(R.drawable.open);
 		((RelativeLayout) ruler.findViewById(R.id.slideRelative)).setBackgroundResource(R.drawable.open_bg);
	}
}
