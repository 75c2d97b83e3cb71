/*
 * Sets SmartRuler.drawerOpen when the sliding drawer opens, which makes the Back key close the
 * drawer instead of leaving, and swaps in the open-state toggle image and background.
 */
package kr.dradavan.ruler;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener
{
	final SmartRuler ruler;

	DrawerOpenListener(SmartRuler r)
	{
		ruler = r;
	}

	public void onDrawerOpened()
	{
       	ruler.drawerOpen = true;
		((ImageView) ruler.findViewById(R.id.toggle)).setImageResource(R.drawable.openup);
 		((RelativeLayout) ruler.findViewById(R.id.slideRelative)).setBackgroundResource(R.drawable.openup_bg);
 	}
}
