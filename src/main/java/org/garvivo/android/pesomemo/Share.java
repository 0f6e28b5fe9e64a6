/*
 * Lists the installed activities that accept a plain-text ACTION_SEND in a dialog, sorted by
 * display label, and sends a share message to the package the user taps. Both dialog methods turn
 * the same query into AppData rows and hand that list to AppAdapter for display. The click
 * listener keeps the same list, so the tapped position picks the row that was shown. openDialog
 * shares the app name followed by a store link, while openDialog2 shares text the caller passes
 * in. Both send only the bare link to apps whose label matches the Facebook test.
 */
package org.garvivo.android.pesomemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Share
{
	/**
	 * One row of the chooser: the label and icon that are shown, and the package the send intent
	 * is aimed at.
	 */
	static class AppData {
		String _appName;
		Drawable _icon;
		String _packageName;		
	}
	
	/**
	 * Adapts a list of AppData to rows of the dialog_list_at layout, using positions as item ids.
	 */
	static class AppAdapter extends BaseAdapter {

		private LayoutInflater _inflater;

		private List<AppData> _data;

		
		public AppAdapter(Context context, List<AppData> data) {
			_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The list reference is kept as it is, so positions here match positions in the list
			// the click listener reads.
			_data = data;
		}

		public int getCount() {
			return _data.size();
			
		}

		public Object getItem(int position) {
			return _data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflate only when the ListView offers no recycled row. A recycled row is rebound
			// below with the label and icon for the current position.
			if (view == null) {
				view = _inflater.inflate(R.layout.dialog_list_at, null);
			}

			AppData data = (AppData)getItem(position);
			
			final TextView textview = (TextView)view.findViewById(R.id.label);
			final ImageView imageview = (ImageView)view.findViewById(R.id.icon);
			// If the layout lacks either view, the row is returned unbound instead of throwing.
			if(data != null && textview != null && imageview != null) {
				textview.setText(data._appName);	
				imageview.setImageDrawable(data._icon);
			}

			return view;
		}
		
	}


	public static void openDialog(final Activity activity)
	{
		final List<AppData> appData = new ArrayList<AppData>();

		PackageManager pm = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

			// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which
			// are the ones able to answer an implicit intent like this.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(pm));
			
			for (int i = 0; i < resInfo.size(); ++i) {
				AppData data = new AppData();
				
				ResolveInfo info = resInfo.get(i);
				
				data._appName = info.loadLabel(pm).toString();
				data._icon = info.loadIcon(pm);
				data._packageName = info.activityInfo.packageName;
				
				appData.add(data);
			}

			final LayoutInflater linflater = activity.getLayoutInflater();
			final View layout = linflater.inflate(R.layout.dialog_list, null, false);
			ListView listview = (ListView)layout.findViewById(android.R.id.list);
			// Drawable alpha runs from 0 to 255, so 80 makes the row dividers mostly transparent.
			listview.getDivider().setAlpha(80);
			listview.setAdapter(new AppAdapter(activity, appData));
			
			String title = null;
			// The Japanese title is used only when the default locale equals Japan; every other
			// locale gets English.
			if(Util.isJapan()) {
				title = "アプリケーションを選択";
			}else {
				title = "Complete action using";
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
			builder.setTitle(title);
			builder.setIcon(R.drawable.icon);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();
			dialog.show();
		
			// The listener captures appData and dialog, so position maps straight to the tapped
			// row and the dialog can close itself.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppData data = appData.get(position);
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Limiting the intent to the chosen package sends it to that app instead of
					// letting any matching app take it.
					intent.setPackage(data._packageName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
					// The test asks whether the label is contained in the literal, so it matches
					// labels such as Facebook or facebook, and also any part of them, such as
					// book.
					if("Facebook".contains(data._appName) || "facebook".contains(data._appName)) {
						intent.putExtra(Intent.EXTRA_TEXT, "http://market.android.com/details?id=" + activity.getPackageName()); 	
					}else {
						intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " http://market.android.com/details?id=" + activity.getPackageName());	
					}
					// The dialog is dismissed only after startActivity returns; if no activity
					// takes the intent, the exception propagates and the dialog stays open.
					activity.startActivity(intent);
					dialog.dismiss();
				}
			});
	}

	/**
	 * Same chooser as openDialog, but the caller's text is the body for every app except those
	 * matching the Facebook test.
	 */
	public static void openDialog2(final Activity activity, final String text)
	{
		final List<AppData> appData = new ArrayList<AppData>();

		PackageManager pm = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(pm));
			
			for (int i = 0; i < resInfo.size(); ++i) {
				AppData data = new AppData();
				
				ResolveInfo info = resInfo.get(i);
				
				data._appName = info.loadLabel(pm).toString();
				data._icon = info.loadIcon(pm);
				data._packageName = info.activityInfo.packageName;
				
				appData.add(data);
			}

			final LayoutInflater linflater = activity.getLayoutInflater();
			final View layout = linflater.inflate(R.layout.dialog_list, null, false);
			ListView listview = (ListView)layout.findViewById(android.R.id.list);
			listview.getDivider().setAlpha(80);
			listview.setAdapter(new AppAdapter(activity, appData));
			
			String title = null;
			if(Util.isJapan()) {
				title = "アプリケーションを選択";
			}else {
				title = "Complete action using";
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
			builder.setTitle(title);
			builder.setIcon(R.drawable.icon);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();
			dialog.show();
		
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppData data = appData.get(position);
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.setPackage(data._packageName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
					if("Facebook".contains(data._appName) || "facebook".contains(data._appName)) {
						intent.putExtra(Intent.EXTRA_TEXT, "http://market.android.com/details?id=" + activity.getPackageName()); 	
					}else {
						intent.putExtra(Intent.EXTRA_TEXT, text);	
					}
					activity.startActivity(intent);
					dialog.dismiss();
				}
			});
	}
}
