/*
 * Builds an About dialog showing the app version, the dotted API version read from
 * PPPP_APIs.ms_verAPI, and optional author text. API-version taps raise the shared count field,
 * which drives ActivityMain.SHOW_HIDE_MENU.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.p2p.pppp_api.PPPP_APIs;
import com.util.Styles;

public class AboutDialog extends AlertDialog
		implements android.content.DialogInterface.OnClickListener {

	Context mcontext;

	public AboutDialog(Context context, String title, String version,
			String author_info) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View about_view = inflater.inflate(R.layout.about, null);
		setView(about_view);
		setTitle(title);
		setButton(AlertDialog.BUTTON_POSITIVE,
				Styles.getStyledDialogButtonText(context.getText(R.string.btn_ok)),
				this);

		TextView app_version = (TextView) about_view
				.findViewById(R.id.app_version);
		app_version.setText(version);

		TextView api_ver = (TextView) about_view.findViewById(R.id.api_ver);
		// API version is packed as four bytes, most significant first
		byte[] b = new byte[4];
		StringBuffer sb = new StringBuffer(
				context.getText(R.string.API_ver).toString());
		b[3] = (byte) (PPPP_APIs.ms_verAPI);
		b[2] = (byte) (PPPP_APIs.ms_verAPI >>> 8);
		b[1] = (byte) (PPPP_APIs.ms_verAPI >>> 16);
		b[0] = (byte) (PPPP_APIs.ms_verAPI >>> 24);
		sb.append(b[0] & 0xFF).append('.');
		sb.append(b[1] & 0xFF).append('.');
		sb.append(b[2] & 0xFF).append('.');
		sb.append(b[3] & 0xFF);
		api_ver.setText(sb.toString());
		// tapping the API version seven times unlocks the hidden menu
		api_ver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count++;

				// Count is never reset, so every tap from the seventh on sets the flag again.
				if (count >= 7)
					ActivityMain.SHOW_HIDE_MENU = true;
			}
		});

		TextView net_info = (TextView) about_view.findViewById(R.id.net_info);
		// A null author_info uses GONE, so the empty view takes no layout space.
		if (author_info != null) {
			net_info.setText(author_info);
			net_info.setVisibility(View.VISIBLE);
		} else
			net_info.setVisibility(View.GONE);
	}

	/**
	 * Left empty: the OK button's default behaviour dismisses the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	int count = 0;

}
