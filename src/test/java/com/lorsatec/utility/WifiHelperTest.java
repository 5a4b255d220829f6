/*
 * Drives WifiHelper under Robolectric by faking the phone's Wi-Fi state and advancing the main
 * looper's clock. Each listener callback is recorded as a string, so a test sees both what was
 * reported and how often.
 */
package com.lorsatec.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiHelperTest {
    /**
     * Filled by the listener in call order: "ok" for success, "fail " plus the reason for a
     * failure.
     */
    private final List<String> results = new ArrayList<>();

    private WifiHelper helper(Context context) {
        WifiHelper helper = new WifiHelper(context);
        helper.setListener(new WifiHelper.Listener() {
            @Override
            public void onConnectedSuccess() {
                results.add("ok");
            }

            @Override
            public void onConnectedFail(int reason) {
                results.add("fail " + reason);
            }
        });
        return helper;
    }

    @Test
    public void joiningTheHomeNetworkIsReportedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        helper(context).connect("HomeNet", "secret12");
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, as WifiManager reports it, and the helper must still match
        // it to HomeNet.
        shadowOf(info).setSSID("\"HomeNet\"");
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        // The join is announced as Android does, by a NETWORK_STATE_CHANGED broadcast whose
        // NetworkInfo is CONNECTED.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(joined);
        // Running past the timeout checks that no timeout failure follows the success: the list
        // must hold exactly one "ok".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WifiHelper.CONNECT_TIMEOUT_MS + 1));
        assertEquals(java.util.Collections.singletonList("ok"), results);
    }

    @Test
    public void networkNeverJoinedFailsWithTimeout() {
        helper(RuntimeEnvironment.getApplication()).connect("Elsewhere", "");
        // One millisecond short of the timeout nothing is reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WifiHelper.CONNECT_TIMEOUT_MS - 1));
        assertEquals(0, results.size());
        // Two more milliseconds pass the timeout, and exactly one timeout failure must arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertEquals(java.util.Collections.singletonList("fail " + WifiHelper.REASON_TIMEOUT), results);
    }
}
