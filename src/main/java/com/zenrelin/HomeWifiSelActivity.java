/*
 * Asks the user which Wi-Fi network is the home network before setup continues. The SSID field is
 * filled from the phone's current connection in onResume, and tapping it opens the system Wi-Fi
 * settings. Next stores the field's text in CommonTools, where ResetPasswordActivity later reads
 * it, and moves on to GuideOnActivity. Skip asks for confirmation before going to
 * GuideStorageActivity, and back returns to ActivityMain with the activities above it cleared.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.ActivityMain;

public class HomeWifiSelActivity extends Activity {
    private static final String TAG = "JswZenreLinTst";

    private JswOmgWebController webController;
    private TextView textWifi;
    private EditText editWifi;
    private ImageButton btnNext;
    private ImageButton btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_hwificheck);
        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title, null);
        ((ImageButton)mCustomView.findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Must run before onResume, which writes into editWifi; onCreate calling it guarantees that
     * order.
     */
    private void findView() {
        textWifi = (TextView) findViewById(R.id.textWifiCheck);
        editWifi = (EditText) findViewById(R.id.editWifi);

        // onResume runs after onCreate and replaces this text with the current SSID whenever
        // a known SSID is returned.
        editWifi.setText("XXX");

        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The text is read at tap time, so whatever the field holds then, typed by the
                // user or filled in by onResume, is what gets stored.
                CommonTools.setStrHomeWifi(editWifi.getText().toString());

                Intent intent = new Intent();
                intent.setClass(HomeWifiSelActivity.this, GuideOnActivity.class);
                startActivity(intent);
            }
        });

        btnSkip = (ImageButton) findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showAlertDialog();
            }
        });

        // Tapping the field opens the system Wi-Fi settings; on return onResume runs again and
        // refreshes the SSID if the connection changed.
        editWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * Builds a yes/no confirmation whose message is colored black by a span covering the whole
     * string.
     */
    private void showAlertDialog() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String strWarning = getResources().getString(R.string.sc_skip_setup);
        SpannableString textWarning = new SpannableString(strWarning);
        textWarning.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strWarning.length(), 0);
        builder.append(textWarning);

        AlertDialog myAlertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setMessage(textWarning)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button moves on; the negative button's handler is
                        // empty, so it just closes the dialog.
                        Intent intent = new Intent();
                        intent.setClass(HomeWifiSelActivity.this, GuideStorageActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .create();
        // Touches outside the dialog do not dismiss it.
        myAlertDialog.setCanceledOnTouchOutside(false);
        myAlertDialog.show();
        // Button colors are set after show because getButton only returns the button views once
        // the dialog has been shown; the null checks cover a button that is absent.
        int iColored = this.getResources().getColor(R.color.light_blue);
        Button bnOne = myAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (null != bnOne)
        {
            bnOne.setTextColor(iColored);
            bnOne.invalidate();
        }
        Button bnTwo = myAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (null != bnTwo)
        {
            bnTwo.setTextColor(iColored);
            bnTwo.invalidate();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, including the first one right after onCreate and each return from
        // the Wi-Fi settings screen.
        WifiManager mainWifi = (WifiManager) getSystemService (WIFI_SERVICE);

        WifiInfo currentWifi = mainWifi.getConnectionInfo();
        // When the SSID is not available the system reports the literal "<unknown ssid>"; in that
        // case, or with no connection info, the field keeps its previous text.
        if (currentWifi != null && !"<unknown ssid>".equals(currentWifi.getSSID())) {
            Log.d(TAG, " Current SSID ="+currentWifi.getSSID());
            String strSSID = currentWifi.getSSID();
            // getSSID wraps UTF-8 names in double quotes, so "\"Home\"" becomes Home here; any
            // quote characters inside the name are removed as well.
            strSSID=strSSID.replaceAll("\"","");
            editWifi.setText(strSSID);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to ActivityMain with extras P2PDev_index 0, EqualsDefaultPWD false and
        // needReconnect true; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
        // ActivityMain in the task, this one included.
        Intent intent = new Intent();
        intent.setClass(HomeWifiSelActivity.this, ActivityMain.class);
        intent.putExtra("P2PDev_index", 0);
        intent.putExtra("EqualsDefaultPWD", false);
        intent.putExtra("needReconnect", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows a titleless full-screen dialog built from dialog_sc_resetpwd; outside touches are
     * ignored, and the Save button is its own way to close.
     */
    public void showResetDialog(){
        final Dialog dialog = new Dialog(this);
        // 隐藏对话框的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置内容视图
        dialog.setContentView(R.layout.dialog_sc_resetpwd);

        dialog.setCanceledOnTouchOutside(false);

        // The window's current attributes are copied so only width and height change; they are
        // applied after show, once the dialog's window has been set up.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow()
                .getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageButton btnSave = (ImageButton)dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // 显示对话框
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
