/*
 * Draws each home-screen widget instance from SharedPreference values whose keys end in the widget
 * id, and removes those values when the widget is deleted. onUpdate redraws every id it is given.
 * onReceive also redraws a single widget on an "action_pref_changed" broadcast that carries the id
 * in its extras. updateView turns the stored indices into Config drawables and colors, makes the
 * character image launch PesoActivity with a per-widget URI, and pushes the result to
 * AppWidgetManager.
 */
package org.garvivo.android.pesomemo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

public class PesoWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds)
		{
			updateView(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class still dispatches standard widget broadcasts; the branches below run in
		// addition to that.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			// If the extra is missing the id falls back to INVALID_APPWIDGET_ID, which delete then
			// ignores.
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			delete(context, appWidgetId);
		}
		else if ("action_pref_changed".equals(action))
		{
			Bundle extras = intent.getExtras();
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			updateView(context, appWidgetId);
		}
	}

	public static void delete(Context context, int appWidgetId)
	{
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			// Keys are the name plus the id, e.g. widget 42 uses "pref_key_peso42".
			SharedPreference.remove(context, "pref_key_peso"	+ appWidgetId);
			SharedPreference.remove(context, "pref_key_back"	+ appWidgetId);
			SharedPreference.remove(context, "pref_key_item"	+ appWidgetId);
			SharedPreference.remove(context, "pref_key_memo"	+ appWidgetId);
		}
	}

	public static void updateView(Context context, int appWidgetId)
	{
		// Every value defaults to 0, so an unconfigured widget faces right and uses the first
		// entry of each Config array. Stored indices must lie within those arrays.
		int angle		= SharedPreference.read(context, "pref_key_angle"	+ appWidgetId, 0);
		int peso		= SharedPreference.read(context, "pref_key_peso"	+ appWidgetId, 0);
		int back		= SharedPreference.read(context, "pref_key_back"	+ appWidgetId, 0);
		int item		= SharedPreference.read(context, "pref_key_item"	+ appWidgetId, 0);
		String memo		= SharedPreference.read(context, "pref_key_memo"	+ appWidgetId, "");
		// An empty stored memo is shown as the hint string instead.
		if ("".equals(memo))
		{
			memo = context.getString(R.string.hint);
		}
		// Putting the id in the intent data makes each widget's PendingIntent distinct even though
		// all use request code 0; without it the widgets would share one intent.
		Uri uri = ContentUris.withAppendedId(Config.CONTENT_URI, appWidgetId);

		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget);

		// Angle 0 selects the right-hand memo view and right-facing images; any other value
		// selects the left-hand ones. The back index chooses both the text color and the memo
		// background.
		if (angle == 0)
		{
			view.setViewVisibility(R.id.TextMemoLeft, View.GONE);
			view.setViewVisibility(R.id.TextMemoRight, View.VISIBLE);
			view.setTextColor(R.id.TextMemoRight, Config.sTextColor[back]);
			view.setTextViewText(R.id.TextMemoRight, memo);
			view.setImageViewResource(R.id.ImagePeso, Config.sPesoRight[peso]);
			view.setImageViewResource(R.id.ImageMemoBack, Config.sBackRight[back]);

			// ペソ君タップの荷物 タップで飛ばない
			if (Util.isJapan())
				view.setImageViewResource(R.id.ImageItem, Config.sItemRight[item]);
			else
				view.setImageViewResource(R.id.ImageItem, Config.sItemRightEn[item]);
		}
		else
		{
			view.setViewVisibility(R.id.TextMemoLeft, View.VISIBLE);
			view.setViewVisibility(R.id.TextMemoRight, View.GONE);
			view.setTextColor(R.id.TextMemoLeft, Config.sTextColor[back]);
			view.setTextViewText(R.id.TextMemoLeft, memo);
			view.setImageViewResource(R.id.ImagePeso, Config.sPesoLeft[peso]);
			view.setImageViewResource(R.id.ImageMemoBack, Config.sBackLeft[back]);

			// ペソ君タップの荷物 タップで飛ばない
			if (Util.isJapan())
				view.setImageViewResource(R.id.ImageItem, Config.sItemLeft[item]);
			else
				view.setImageViewResource(R.id.ImageItem, Config.sItemLeftEn[item]);
		}

		//PesoActivity起動部分
		Intent pesoClickIntent = new Intent(context, PesoActivity.class);
		pesoClickIntent.setData(uri);
		PendingIntent pesoClickPendingIntent = PendingIntent.getActivity(context, 0, pesoClickIntent, 0);
		view.setOnClickPendingIntent(R.id.ImagePeso, pesoClickPendingIntent);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Replaces the whole view of this widget instance.
		manager.updateAppWidget(appWidgetId, view);
	}
}
