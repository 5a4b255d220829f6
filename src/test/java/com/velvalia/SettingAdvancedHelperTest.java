/*
 * Drives SettingAdvancedHelper with a handler on the main looper: a refused reply (first byte 1)
 * leaves the old password in place, an accepted reply (first byte 0) stores the new one in the
 * device object and its database row, and each reply posts a 1002 message carrying the result in
 * arg1.
 */
package com.velvalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A view password change is kept only once the camera accepts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingAdvancedHelperTest {

	@Test
	public void viewPasswordIsKeptWhenTheCameraAcceptsIt() {
		Context context = RuntimeEnvironment.getApplication();
		final List<Message> posted = new ArrayList<Message>();
		// Message.obtain(msg) copies each message, because the original goes back to the pool once
		// handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(Message.obtain(msg));
			}
		};
		P2PDev camera = new P2PDev(context);
		// The row id from addCamera becomes the device's _id, so the helper can update that row
		// later.
		camera.set_id(DatabaseHelper.addCamera(context, "Front door", "ABCD-123456-VWXYZ", "old", null, 1));
		camera.setView_pwd("old");
		SettingAdvancedHelper helper = new SettingAdvancedHelper(context, camera, handler);

		// The old password given here is wrong, and the camera's reply of type 22 starts with 1,
		// so the password stays "old".
		helper.updateViewPassword("bad", "new");
		helper.onRecvIOCtrlData(22, camera, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 });
		assertEquals("old", camera.getView_pwd());
		helper.updateViewPassword("old", "new");
		helper.onRecvIOCtrlData(22, camera, new byte[8]);
		// Delivers both posted replies to the handler before they are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, posted.size());
		assertEquals(1002, posted.get(0).what);
		assertEquals(1, posted.get(0).arg1);
		assertEquals(0, posted.get(1).arg1);
		assertEquals("new", camera.getView_pwd());
		DatabaseHelper db = new DatabaseHelper(context);
		// The updated row is the only one, so the last device read back is this camera.
		assertEquals("new", db.getLastDevice().getViewPassword());
		db.close();
	}
}
