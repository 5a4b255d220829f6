/*
 * Runs the one-time sensor setup screen. Each onResume starts a worker thread that sends the
 * stored home Wi-Fi name and password over HTTP, switches the phone to the saved home network,
 * waits until the phone reports that network, and then retries a P2P connect to the device until a
 * connect callback sets isConnectSuccess. Progress is shown as one of sixteen circle images. The
 * run ends by showing the next button or by opening the failure screen. The worker only continues
 * while isSetup is true and it is still the thread stored in setupThread, so both onPause and a
 * later onResume stop an older run.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;
import com.zenrelin.sdk.GeneralResultEnum;
import com.zenrelin.sdk.JswP2PDevice;
import com.zenrelin.sdk.JswP2PZenreLin;
import com.zenrelin.sdk.OnDeviceConnectListener;

import java.util.List;

/**
 * 동작 설명 :
 * 1회설정 - 셋업
 */
public class SensorSetupActivity extends BaseOmgActivity implements OnOmgWebListener, OnDeviceConnectListener{
    private static final String TAG = "JswZenreLinTst";
    private static final String DEFAULT_PWD = "123456";
    private JswOmgWebController webController;
    /**
     * Set true in onResume and false in onPause; together with setupThread it gates every step of
     * runSetup through isRunning.
     */
    private boolean isSetup = false;
    /**
     * The thread allowed to run the setup; volatile so a worker sees the replacement written by
     * onResume on the UI thread.
     */
    private volatile Thread setupThread = null;
    private ImageButton btnOk = null;
    /**
     * Built from the controller's did and password, connected by checkConnect and disconnected in
     * onPause.
     */
    private JswP2PZenreLin mCamera = null;
    /**
     * Set to true by OnConnectSuccess or OnAuthSuccess and polled by checkConnect.
     */
    private boolean isConnectSuccess = false;
    private ImageView imgProgress;
    private TextView textDesc;
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_sensorsetup);
        webController = CommonTools.getWebController(this);
        // Registers for the login and enroll callbacks, whose bodies are empty in this class.
        webController.setListener(this);
        // The controller must be obtained first because it supplies the did and password; the
        // middle argument is a fixed name.
        mCamera = new JswP2PZenreLin(webController.getDid(),"ZenreLin",webController.getPassword());
        Log.d(TAG,"Create Zenrelin "+webController.getDid());
        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title,null);
        ImageButton imgBtnBack = (ImageButton) mCustomView.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textTitle=(TextView)mCustomView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_sensor);
        actionBar.setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }
    @Override
    public void onBackPressed() {
        // Back never finishes this screen; it opens the home Wi-Fi selection screen, and the
        // resulting onPause stops any running setup.
        Intent intent = new Intent();
        intent.setClass(SensorSetupActivity.this,HomeWifiSelActivity.class);
        startActivity(intent);
    }
    private void findView(){
        btnOk = (ImageButton) findViewById(R.id.btnNext);
        // Hidden until setupComplete reveals it, so the user can only move on after a successful
        // run.
        btnOk.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SensorSetupActivity.this,GuideStorageActivity.class);
                startActivity(intent);
            }
        });
        imgProgress = (ImageView) findViewById(R.id.imgSetupProg);
        textDesc = (TextView) findViewById(R.id.textDest);
    }
    private void setImageProgress(int nStep){
        // Steps 1 to 15 select the matching circle image. Any other value falls back to the
        // sixteenth image, including 16, which runSetup uses as the finished state.
        int nImgId = R.mipmap.img_circle16_p7_setup;
        switch(nStep){
            case 1:nImgId= R.mipmap.img_circle01_p7_setup;break;
            case 2:nImgId= R.mipmap.img_circle02_p7_setup;break;
            case 3:nImgId= R.mipmap.img_circle03_p7_setup;break;
            case 4:nImgId= R.mipmap.img_circle04_p7_setup;break;
            case 5:nImgId= R.mipmap.img_circle05_p7_setup;break;
            case 6:nImgId= R.mipmap.img_circle06_p7_setup;break;
            case 7:nImgId= R.mipmap.img_circle07_p7_setup;break;
            case 8:nImgId= R.mipmap.img_circle08_p7_setup;break;
            case 9:nImgId= R.mipmap.img_circle09_p7_setup;break;
            case 10:nImgId= R.mipmap.img_circle10_p7_setup;break;
            case 11:nImgId= R.mipmap.img_circle11_p7_setup;break;
            case 12:nImgId= R.mipmap.img_circle12_p7_setup;break;
            case 13:nImgId= R.mipmap.img_circle13_p7_setup;break;
            case 14:nImgId= R.mipmap.img_circle14_p7_setup;break;
            case 15:nImgId= R.mipmap.img_circle15_p7_setup;break;
        }
        final int imageId = nImgId;
        // Callers run on the worker thread, so the view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgProgress.setImageResource(imageId);
            }
        });
    }
    public void setupFail(){
        // runSetup also calls this after a cancellation; in that case isRunning is false and the
        // call does nothing, so only a live run whose step failed opens the failure screen.
        if(!isRunning()){
            return;
        }
        Log.d(TAG,"Setup Fail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SensorSetupActivity.this,SensorSetupFailActivity.class);
                startActivity(intent);
            }
        });
    }
    private boolean isRunning(){
        // Example: pause and resume start thread B; thread A then sees setupThread == B and stops
        // at its next check.
        return isSetup && setupThread == Thread.currentThread();
    }
    public void setupComplete(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnOk.setVisibility(View.VISIBLE);
                textDesc.setText(R.string.sc_setup_success);
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Each resume starts a fresh run, so the screen is reset to the waiting state first.
        if(btnOk != null){
            btnOk.setVisibility(View.GONE);
        }
        if(textDesc != null){
            textDesc.setText(R.string.sc_setup_wait);
        }
        isSetup = true;
        final Thread th = new Thread(){
            @Override
            public void run() {
                runSetup();
            }
        };
        // setupThread is stored before start, so the new worker's first isRunning check already
        // matches it.
        setupThread = th;
        th.start();
    }

    @Override
    public void onPause() {
        // Clearing the flag makes every later isRunning check fail, and the worker stops at its
        // next poll.
        isSetup = false;
        if(mCamera != null){
            mCamera.disconnect();
        }
        super.onPause();
    }


    private void runSetup() {
        setImageProgress(1);
        //Http전송
        boolean bResult = sendHttpCmd();
        // Stops if the HTTP call failed or the run was cancelled while it was in progress.
        if(!bResult  ||  (!isRunning())){
            setupFail();
            return;
        }
        setImageProgress(2);

        Log.d(TAG,"Connect to home wifi");
        bResult = selectWifi();
        if (!bResult ||  (!isRunning())){
            setupFail();
            return;
        }
        setImageProgress(3);

        boolean checkWifi = false;
        Log.d(TAG,"Check wifi");
        int nProg = 3;
        // Up to six checkWifi calls, each up to 50 polls 100 ms apart, about 30 s in total. The
        // image advances after each odd try (i = 1, 3, 5), so it goes from 3 to at most 6. If the
        // network never matches, the loop ends without failing and the device connect is still
        // tried.
        for(int i=0;i<6;i++){
            checkWifi = checkWifi();
            if((!isRunning())){
                setupFail();
                return;
            }
            if(checkWifi){
                break;
            }
            if(i%2==1) {
                nProg++;
                setImageProgress(nProg);
            }
        }

        // Reset to 6 whatever the Wi-Fi loop reached.
        nProg = 6;
        Log.d(TAG,"Try to connect device");
        setImageProgress(nProg);
        boolean isOk = false;
        // Up to nine attempts. Each failed attempt waits about 1.3 s and then advances the image,
        // so nine failures go from 6 to 15 before setupFail.
        for(int j=0;j<9;j++) {
            isOk = checkConnect();
            if(isOk || (!isRunning())){
                break;
            }
            // The wait is split into 100 sleeps of 13 ms so that a pause is noticed within one
            // slice.
            for(int i=0;i<100 && isRunning();i++) {
                try {
                    Thread.sleep(13);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            setImageProgress(++nProg);
        }
        if(isOk &&(isRunning())){
            setImageProgress(15);
            // Runs only after a confirmed connection while the run is still live; image 16 then
            // marks completion.
            mCamera.changeZenreLinDate();
            setImageProgress(16);
            setupComplete();
        }else{
            setupFail();
        }
    }

    /**
     * Builds a reset dialog with no title that is not cancelled by outside taps. Its window
     * attributes are copied before show and applied after it so the dialog fills the screen.
     */
    public void showResetDialog(){
        dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sc_resetpwd);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        //Save button click event
        ImageButton btnSave=(ImageButton)dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button keeps repeated taps from starting more checkPassword
                // threads.
                view.setEnabled(false);
                final Thread th = new Thread() {
                    @Override
                    public void run() {
                        checkPassword();
                    }
                };
                th.start();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFail(JswOmgWebFailEnum failEnum) {

    }

    @Override
    public void onEnrollSuccess() {

    }

    private void checkPassword() {

    }

    @Override
    public void onEnrollFail(JswOmgWebFailEnum failEnum) {

    }

    private boolean sendHttpCmd(){
        // The home SSID and password come from CommonTools; the boolean returned by the SDK's
        // static httpSetWifi decides whether runSetup goes on.
        String ssid = CommonTools.getStrHomeWifi();
        String pwd = CommonTools.getStrWifiPassword();
        Log.d(TAG,"Send http setsta = ssid="+ssid);
        return JswP2PZenreLin.httpSetWifi(ssid,pwd);
    }

    //Wifi체크할때는 서로 연결되여있으므로 wifi만 된담에는 장치에 Connect를 할수 있다.
    private boolean checkWifi(){
        // Polls up to 50 times 100 ms apart, about 5 s, and returns false at once on cancellation.
        // getSSID reports the name in double quotes, so the quotes are stripped before comparing
        // it with the stored home SSID.
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for(int i=0;i<50;i++){
            if(!isRunning()) {
                return false;
            }
            WifiInfo info = manager.getConnectionInfo();
            if (info != null) {
                String newSSID = info.getSSID();
                newSSID = newSSID.replaceAll("\"", "");
                Log.d(TAG,"New SSID="+newSSID);
                if (newSSID.equals(CommonTools.getStrHomeWifi())) {
                    Log.d(TAG,"Right SSID");
                    return true;
                }
            }
            try{
                Thread.sleep(100);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks for the saved network whose unquoted SSID equals the home SSID, then disconnects,
     * enables it with other networks disabled, reconnects and waits 1 s. Returns false if the list
     * is null or nothing matches. True only means the switch was requested, which is why checkWifi
     * verifies it afterwards.
     */
    private boolean selectWifi(){
        Log.d(TAG,"Check wifi :"+CommonTools.getStrHomeWifi());
        WifiManager manager= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredList= manager.getConfiguredNetworks();
        if(configuredList!=null){
            for(int i=0;i<configuredList.size();i++){
                WifiConfiguration config = configuredList.get(i);
                String name = config.SSID.replaceAll("\"", "");
                Log.d(TAG, "ConfiguredWifi index=" + i + " ssid=" + name);
                if (name.equals(CommonTools.getStrHomeWifi())) {
                    manager.disconnect();
                    manager.enableNetwork(config.networkId, true);
                    manager.reconnect();
                    try{
                        Thread.sleep(1000);
                    }catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkConnect(){
        // Starts a connect with this activity as listener, then polls the flag every 100 ms for
        // about 1 s; a callback that arrives later is still seen on the next attempt.
        mCamera.connect(this);
        for(int i=0;i<10;i++){
            try{
                Thread.sleep(100);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            if(!isRunning()){
                return false;
            }
            if(isConnectSuccess) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void OnConnectSuccess(JswP2PDevice d) {
        isConnectSuccess = true;
    }

    @Override
    public void OnConnectFail(JswP2PDevice device, GeneralResultEnum status) {

    }

    @Override
    public void OnAuthSuccess(JswP2PDevice device) {
        // An auth success counts as connected, the same as a connect success.
        isConnectSuccess = true;
    }
}
