/*
 * Home-screen widget whose toggle button launches FlashWMain and whose icon follows the on/off
 * value FlashWService broadcasts. Both onUpdate and each state broadcast rebuild the whole
 * RemoteViews, so the click intent is attached again every time the image changes.
 */
package kr.dradavan.light;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget provider for the flashlight toggle.
 */
public class FlashWProvider extends AppWidgetProvider {
	
	 private RemoteViews buildViews(Context context){
		 
		 RemoteViews views;
		 views = new RemoteViews(context.getPackageName(), R.layout.bt_toggle);
		 views.setOnClickPendingIntent(R.id.toggle, buildPendingIntent(context));
		 
		 return views;
	 }
	 
	 private PendingIntent buildPendingIntent(Context context) {
		 Intent intent = new Intent(Intent.ACTION_VIEW).setClass(context, FlashWMain.class);
		 // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0 with this
		 // one.
		 PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		 return pending;
	 }
	 
	 @Override
	public void onReceive(Context context, Intent intent) {
		 // Custom action sent by FlashWService.onStartCommand; other actions go to the standard
		 // provider handling, which calls onUpdate for widget updates.
		 if (intent.getAction().equals(FlashWService.ACTION_UPDATE)) {
			 RemoteViews views = buildViews(context);
			 
			 String state = intent.getStringExtra(FlashWService.EXTRA_FLASH_LED);
			 // Any value other than VALUE_ON shows the off icon.
			 if (state.equals(FlashWService.VALUE_ON)) {
				 views.setImageViewResource(R.id.toggle, R.drawable.widget_light_on); 
			 }
			 else {
				 views.setImageViewResource(R.id.toggle, R.drawable.widget_light_off); 
			 }
			 
			 ComponentName thisWidget = new ComponentName(context, FlashWProvider.class);
			 AppWidgetManager manager = AppWidgetManager.getInstance(context);
			 // Updates every instance of this widget by its component name.
			 manager.updateAppWidget(thisWidget, views);
		 }
		 else {
			 super.onReceive(context, intent);
		 }
	 }
	 
	 @Override
	 public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		 for (int i : appWidgetIds) {
			 appWidgetManager.updateAppWidget(i, buildViews(context));
		 }
	 }
};
