package com.velvalia.app02hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules of the advanced settings screen that need no camera answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingAdvancedRulesTest {
	private ActivitySettingAdvanced settings;

	@Before
	public void setUp() {
		P2PDev dev = new P2PDev(RuntimeEnvironment.getApplication());
		dev.setDev_id1("ABCD-123456-ABCDE");
		P2PDevHelper.getList().add(dev);
		settings = Robolectric.buildActivity(ActivitySettingAdvanced.class, new Intent().putExtra("P2PDev_index", 0)).setup().get();
	}

	@After
	public void tearDown() {
		P2PDevHelper.getList().clear();
	}

	/** Fills the admin password dialog and presses OK: the toast it gives, or null when it closed. */
	private String changeAdminPassword(String old, String pw, String confirm) {
		GroupEntity.GroupItemEntity row = settings.findItem(1001);
		View tag = new View(settings);
		tag.setTag(new int[] { 0, settings.mCategoryList.get(0).item.indexOf(row) });
		settings.mItemClickListener.onClick(tag);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(pw);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		ShadowToast.reset();
		dialog.findViewById(R.id.btnOK).performClick();
		return dialog.isShowing() ? ShadowToast.getTextOfLatestToast() : null;
	}

	@Test
	public void adminPasswordChecksComeInOrderAndOnlyAValidOneClosesTheDialog() {
		assertEquals(settings.getString(R.string.tips_all_field_can_not_empty), changeAdminPassword("old1", "", ""));
		assertEquals(settings.getString(R.string.tips_new_passwords_the_same_as_old), changeAdminPassword("old1", "old1", "other"));
		assertEquals(settings.getString(R.string.toast_new_and_confirm_psw_not_match), changeAdminPassword("old1", "new1", "new2"));
		assertEquals(settings.getString(R.string.tips_input_password_default), changeAdminPassword("old1", "123456", "123456"));
		assertNull(changeAdminPassword("old1", "new1", "new1"));
	}

	@Test
	public void aCameraThatReconnectsAfterFormattingEndsTheScreenWithACountdown() {
		settings.handler.obtainMessage(1301, 5, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals(10, shadowOf(settings).getResultCode());
		assertEquals(90, shadowOf(settings).getResultIntent().getIntExtra("countdown", 0));
	}

	@Test
	public void firmwareUpdateErrorIsTheLowByteOfTheResult() {
		settings.handler.obtainMessage(1404, 0x0102, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.tips_update_fw_err2), ShadowToast.getTextOfLatestToast());
	}
}
