package com.velvalia;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cameras are kept in SQLite and come back as devices of the right kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class P2PDevHelperTest {

	@Test
	public void storedCamerasLoadAsDevices() {
		Context context = RuntimeEnvironment.getApplication();
		P2PDev.setNetworkAvailable(false);
		DatabaseHelper.addCamera(context, "Front door", "ABCD-123456-VWXYZ", "secret", "WAPP-CS", 1);
		DatabaseHelper.addCamera(context, "Garden", "CHXX-000599-VRWNR", "pass2");
		P2PDevHelper helper = P2PDevHelper.getInstance();
		helper.loadCamerasFromDb(context, null, true);

		assertEquals(2, P2PDevHelper.getCount());
		P2PDev front = P2PDevHelper.getP2PDev("ABCD-123456-VWXYZ");
		assertEquals("Front door", front.getCam_name());
		assertEquals("secret", front.getView_pwd());
		assertEquals("WAPP-CS", front.strModelOfDevInfo);
		assertEquals(1, front.getAuthorization());
		assertEquals("ABCD-123456-VWXYZ", front.m_devID);
		assertFalse(front instanceof P2PDevSDK);
		assertTrue(P2PDevHelper.getP2PDev("CHXX-000599-VRWNR") instanceof P2PDevSDK);
		assertEquals(1, helper.getDatabaseIndex("CHXX-000599-VRWNR"));
	}
}
