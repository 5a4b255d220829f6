/*
 * Shows a device's event lists as two tabs, each a child activity run inside this group: one from
 * ActivityScEventListSD and one from ActivityScCloudEventList. Both children get the P2PDev_index
 * extra from the launching intent, and the cloud child also gets the DriveObject. The
 * DriveObject's binding type picks which tab opens first, and the back button closes the whole
 * group.
 */
package com.velvalia.app02hd;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.zenrelin.googledrive.DriveObject;
import com.util.AppManager;

public class ActivityScEventList extends ActivityGroup {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Registers this screen with the app-wide activity stack kept by AppManager.
		AppManager.getAppManager().addActivity(this);
		
		setContentView(R.layout.activity_sc_eventlist);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
		
		// Without this extra, -1 is passed on to both children.
		int p2pdev_index = intent.getIntExtra("P2PDev_index", -1);
		
		
		DriveObject _driveObject= (DriveObject) intent.getSerializableExtra("DriveObject");
		
		
		TabHost tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// Tabs whose content is an Intent need the group's local activity manager, so setup must
		// run before any addTab.
		tabHost.setup(this.getLocalActivityManager());
		
		// SDCard view
		setupTab(tabHost, new Intent().setClass(this, ActivityScEventListSD.class).putExtra("P2PDev_index", p2pdev_index), "sdcard", null,
				R.drawable.sc_eventlist_custom_tab_sdcard_background, R.drawable.sc_eventlist_custom_tab_sdcard);
		
		// Cloud Event List view
		setupTab(tabHost, new Intent().setClass(this, ActivityScCloudEventList.class).putExtra("P2PDev_index", p2pdev_index).putExtra("DriveObject", _driveObject), "cloud", null,
				R.drawable.sc_eventlist_custom_tab_cloud_background, R.drawable.sc_eventlist_custom_tab_cloud);

		
		// Tab indexes follow add order, so 0 is the SD card tab and 1 the cloud tab; for any other
		// binding type the first added tab stays current.
		if(_driveObject.getBindingType()==0){
			tabHost.setCurrentTab(1);  //using cloud event list.    
		}


		Button btn = (Button) findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	
	/**
	 * Builds a custom indicator view from the given resources and adds it with the intent as the
	 * tab's content.
	 */
	private void setupTab(TabHost tabHost, Intent intent,String tag, String tabName, Integer tabBackgroundResId, Integer tabIconResId) {
		View tabPane = LayoutInflater.from(this).inflate(R.layout.sc_eventlist_custom_tab, null);
		
		// The background is applied only when an icon is also given.
		if(tabIconResId !=null){
			ImageView imageView = (ImageView) tabPane.findViewById(com.qmuiteam.qmui.R.id.icon);
			if(tabBackgroundResId !=null){
				imageView.setBackgroundResource(tabBackgroundResId);
			}
			imageView.setImageResource(tabIconResId);
			imageView.setVisibility(View.VISIBLE);
		}
		
		// Both calls here pass a null tabName, so these tabs show only icons.
		if(tabName !=null){
			TextView textView = (TextView) tabPane.findViewById(com.qmuiteam.qmui.R.id.text);
			textView.setText(tabName);
			textView.setVisibility(View.VISIBLE);
		}
		
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabPane).setContent(intent));

	}

	
}
