/*
 * Shows a picker of email apps for an intent. It asks the PackageManager which activities can
 * handle the intent and keeps only those whose package name contains "mail" or ".gm". When zero or
 * one app remains, it launches without its own dialog. Otherwise it lists each app's label and
 * icon in a ListView inside an AlertDialog. Whenever a single app is kept or a row is tapped, the
 * caller's intent is modified in place with setClassName before it is started.
 */
package com.evnevo.AndroidApp.Intent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ChooserDialog {
	public static final String TAG = "ChooserDialog";
	public static final boolean IS = true;
	
	public static void showEMailChooser(final Activity ctx, final Intent in, String strTitle) {
		PackageManager pm = ctx.getPackageManager();
		final List<ResolveInfo> emailers = pm.queryIntentActivities(in, 65600);
		int intSize = emailers.size();
		// With only one or no resolving activity there is nothing to filter, so the system chooser
		// is shown with an empty title instead.
		if (intSize == 1) {
			ctx.startActivity(Intent.createChooser(in, ""));
			return;
		} else if (intSize == 0) {
			ctx.startActivity(Intent.createChooser(in, ""));
			return;
		}
		
		final List<Map<String, Object>> intentList = new ArrayList<Map<String, Object>>();
		ListView lv = new ListView(ctx);
		for (int i = 0; i < emailers.size(); i++) {
			ResolveInfo r = emailers.get(i);
			String strName = pm.getApplicationLabel(r.activityInfo.applicationInfo).toString();
			Drawable dw = pm.getApplicationIcon(r.activityInfo.applicationInfo);
			// Matches must start after the first character because the checks use > 0. For
			// example, "com.example.mail" gives indexOf("mail") = 12 and is kept.
			if (r.activityInfo.packageName.toLowerCase().indexOf("mail") > 0 || r.activityInfo.packageName.toLowerCase().indexOf(".gm") > 0) {
				if (IS) Log.d(TAG, "showEMailChooser: Valid package: " + r.activityInfo.packageName);
				Map<String, Object> validItem = new WeakHashMap<String, Object>();
				validItem.put("PACKAGE", r.activityInfo.packageName);
				validItem.put("CLASS", r.activityInfo.name);
				validItem.put("LABEL", strName);
				validItem.put("ICON", dw);
				intentList.add(validItem);
			} else {
				if (IS) Log.d(TAG, "showEMailChooser: Invalid package: " + r.activityInfo.packageName);
			}
		}
		
		// After filtering, a single match is launched explicitly, and no match falls back to the
		// system chooser, so the dialog appears only for two or more apps.
		intSize = intentList.size();
		if (intSize == 1) {
			Map<String, Object> secItem = intentList.get(0);
			in.setClassName((String)secItem.get("PACKAGE"), (String)secItem.get("CLASS"));
			ctx.startActivity(in);
			return;
		} else if (intSize == 0) {
			ctx.startActivity(Intent.createChooser(in, ""));
			return;
		}
		
		// Rows map one-to-one onto intentList, so a list position is also the item id and the
		// index used by the click handler.
		ListAdapter adp = new BaseAdapter() {
			@Override
			public int getCount() {
				return intentList.size();
			}
			
			@Override
			public Object getItem(int position) {
				return intentList.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// A recycled row is reused as is, and the platform activity_list_item layout is
				// inflated only when none is passed in.
				if(view == null) {
					LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(android.R.layout.activity_list_item, null);
				}

				Map<String, Object> secItem = intentList.get(position);
				((TextView)view.findViewById(android.R.id.text1)).setText((String)secItem.get("LABEL"));
				((ImageView)view.findViewById(android.R.id.icon)).setImageDrawable((Drawable)secItem.get("ICON"));
				return view;
			}
		};
		lv.setAdapter(adp);
		
		// The dialog is built before the click listener is attached, so the listener can capture
		// d1 and dismiss it.
		final Dialog d1 = new AlertDialog.Builder(ctx)
		.setTitle(strTitle)
		.setCancelable(true)
		.setView(lv)
		.create();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> secItem = intentList.get(position);
				in.setClassName((String)secItem.get("PACKAGE"), (String)secItem.get("CLASS"));
				// The dialog is dismissed before the chosen activity starts, so it does not stay
				// open behind it.
				d1.dismiss();
				ctx.startActivity(in);
			}
		});
		
		d1.show();
	}
}
