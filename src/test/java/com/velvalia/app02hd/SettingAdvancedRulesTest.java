/*
 * Robolectric tests that drive the advanced settings screen, the lighting schedule screen and the
 * admin login screen through clicks, handler messages and fed device answers. setUp registers one
 * P2PDev with a fixed id at list index 0, and each screen receives that index in the
 * "P2PDev_index" extra. tearDown empties that shared list so no device carries over between tests.
 * The model must be set before a screen is built, which open does in that order.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.p2p.extend.Ex_IOCTRLExtensionDoorbellFunctions;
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

/** Rules of the advanced settings screen, its admin login and lighting schedule, with no camera behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingAdvancedRulesTest {
	private ActivitySettingAdvanced settings;
	private P2PDev dev;

	@Before
	public void setUp() {
		dev = new P2PDev(RuntimeEnvironment.getApplication());
		dev.setDev_id1("ABCD-123456-ABCDE");
		// Index 0 in this list is what every "P2PDev_index" extra below refers to.
		P2PDevHelper.getList().add(dev);
		// An empty model gives the default row set.
		open("");
	}

	/** The screen for a camera of that model. */
	private void open(String model) {
		dev.setModelOfDevInfo(model);
		settings = Robolectric.buildActivity(ActivitySettingAdvanced.class, new Intent().putExtra("P2PDev_index", 0)).setup().get();
	}

	/** Taps the row of the item code. */
	private void click(int code) {
		// A code with no row gives null, nothing contains it, and no click happens.
		GroupEntity.GroupItemEntity row = settings.findItem(code);
		for (GroupEntity group : settings.mCategoryList)
			if (group.item.contains(row)) {
				View tag = new View(settings);
				// The listener reads the tapped row from this tag, as a {group index, row index}
				// pair.
				tag.setTag(new int[] { settings.mCategoryList.indexOf(group), group.item.indexOf(row) });
				settings.mItemClickListener.onClick(tag);
			}
	}

	/** Hands the screen the camera's answer of that type, as the P2P session does. */
	private void answer(int type, byte[] data) {
		// Calls the device's updateRecvIOCtrl by reflection, then runs the main looper so posted
		// UI work finishes before the asserts.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(P2PDev.class, dev, "updateRecvIOCtrl",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, type), org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// The device list is shared, so clearing it keeps one test's device out of the next.
		P2PDevHelper.getList().clear();
	}

	/** Fills the password dialog of the row and presses OK: the toast it gives, or null when it closed. */
	private String changePassword(int code, String old, String pw, String confirm) {
		click(code);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(pw);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		// Cleared so that a toast from an earlier call is not read as this one's.
		ShadowToast.reset();
		dialog.findViewById(R.id.btnOK).performClick();
		return dialog.isShowing() ? ShadowToast.getTextOfLatestToast() : null;
	}

	@Test
	public void passwordChecksComeInOrderAndOnlyAValidOneClosesTheDialog() {
		assertEquals(settings.getString(R.string.tips_all_field_can_not_empty), changePassword(1001, "old1", "", ""));
		// The confirm field differs here too, yet the same-as-old message wins, so that check runs
		// before the match check.
		assertEquals(settings.getString(R.string.tips_new_passwords_the_same_as_old), changePassword(1001, "old1", "old1", "other"));
		assertEquals(settings.getString(R.string.toast_new_and_confirm_psw_not_match), changePassword(1001, "old1", "new1", "new2"));
		// Matching but equal to "123456", it is still refused, with the default-password tip.
		assertEquals(settings.getString(R.string.tips_input_password_default), changePassword(1001, "old1", "123456", "123456"));
		assertNull(changePassword(1001, "old1", "new1", "new1"));
		// Row 1002 reports a mismatch with a different message from row 1001.
		assertEquals(settings.getString(R.string.tips_new_passwords_do_not_match), changePassword(1002, "old1", "new1", "new2"));
		assertNull(changePassword(1002, "old1", "new1", "new1"));
	}

	@Test
	public void rowsFollowTheModelAndARemoteCameraHubsList() {
		// WAPP-NS shows row 1203 but not 1204, while plain WAPP shows 1204.
		open("WAPP-NS");
		assertNotNull(settings.findItem(1203));
		assertNull(settings.findItem(1204));
		open("WAPP");
		assertNotNull(settings.findItem(1204));
		open("SMH-T1R");
		// Builds a 64-byte answer with 1 at offsets 0 and 4 and "Porch" from offset 5, which the
		// screen turns into a last group titled Porch whose first row has channel 1 and item index
		// 2000.
		byte[] list = new byte[64];
		list[0] = 1;
		list[4] = 1;
		System.arraycopy("Porch".getBytes(), 0, list, 5, 5);
		answer(40962, list);
		GroupEntity porch = settings.mCategoryList.get(settings.mCategoryList.size() - 1);
		assertEquals("Porch", porch.getgTitle());
		assertEquals(1, porch.item.get(0).getChannel());
		assertEquals(2000, porch.item.get(0).itemIndex);
	}

	@Test
	public void theDoorChimeTypeScreenOpensOnTheChimeTypeAndNotOnTheMelody() {
		open("RVDP-DSI");
		answer(153, new byte[] { 0, 0, 0, 3, 0, 0, 0, 0 }); // melody 3
		answer(197, new byte[] { 5, 1, 0, 0, 0, 0, 0, 0 }); // relay 3 on with no duration: a traditional chime
		click(1507);
		// The chime type screen gets the traditional chime type, not melody 3, as its selected
		// item.
		assertEquals(Ex_IOCTRLExtensionDoorbellFunctions.TPYE_TRADITION, shadowOf(settings).getNextStartedActivity().getIntExtra("SelectedItem", -1));
	}

	@Test
	public void aPickedScheduleTimeKeepsItsMinutesAndTakesTheFirstChange() {
		// The on time is 8:30 and the off time is 20:45; the picker then sets only the hour, to
		// 21.
		Intent times = new Intent().putExtra("onHour", 8).putExtra("onMin", 30).putExtra("offHour", 20).putExtra("offMin", 45);
		ActivityLightingSchedule schedule = Robolectric.buildActivity(ActivityLightingSchedule.class, times).setup().get();
		schedule.findViewById(R.id.tvScheduleOffTime).performClick();
		((TimePicker) schedule.findViewById(R.id.repeatWeekdayTimePicker)).setCurrentHour(21);
		schedule.findViewById(R.id.advtimeScheduleBtnSave).performClick();
		Intent saved = shadowOf(schedule).getResultIntent();
		// The off minutes stay at 45 and the on time is unchanged, giving "8:30 21:45".
		assertEquals("8:30 21:45", saved.getIntExtra("onHour", 0) + ":" + saved.getIntExtra("onMin", 0) + " "
				+ saved.getIntExtra("offHour", 0) + ":" + saved.getIntExtra("offMin", 0));
	}

	@Test
	public void anAdminLoginThatCannotBeSentLeavesNoWaitDialog() {
		ActivityPasswordDialog login = Robolectric.buildActivity(ActivityPasswordDialog.class, new Intent().putExtra("P2PDev_index", 0)).setup().get();
		// No session exists behind the device, so sending the admin password fails.
		login.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals(login.getString(R.string.toast_fail_send_admin_passwd), ShadowToast.getTextOfLatestToast());
		// After the failure, the wait dialog must not still be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDcX3CameraGetsThePrivacyMaskAndCloudRows() {
		open("DC-X3");
		assertNotNull(settings.findItem(1105));
		assertNotNull(settings.findItem(1004));
	}

	@Test
	public void aCameraThatReconnectsAfterFormattingEndsTheScreenWithACountdown() {
		// Message 1301 with arg1 5 finishes the screen with result code 10 and a countdown extra
		// of 90.
		settings.handler.obtainMessage(1301, 5, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals(10, shadowOf(settings).getResultCode());
		assertEquals(90, shadowOf(settings).getResultIntent().getIntExtra("countdown", 0));
	}

	@Test
	public void firmwareUpdateErrorIsTheLowByteOfTheResult() {
		// Of 0x0102, only the low byte 0x02 counts, which picks the err2 message; the high byte
		// 0x01 is ignored.
		settings.handler.obtainMessage(1404, 0x0102, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.tips_update_fw_err2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCloudRowOpensTheCloudSettingPageWithItsUrl() {
		open("WAPP-JSR");
		click(1004);
		// Row 1004 opens a dialog, and its link button starts the web page.
		ShadowDialog.getLatestDialog().findViewById(R.id.settingAdvancedCloudLinkBtn).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(com.zenrelin.wizard.CloudSettingWeb.class.getName(), next.getComponent().getClassName());
		// The URL carries the id given to the device in setUp.
		assertTrue(next.getStringExtra("loadUrl").contains("did=ABCD-123456-ABCDE"));
	}
}
