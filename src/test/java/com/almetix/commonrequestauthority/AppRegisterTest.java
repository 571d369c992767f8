package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private void registerWithResult(int code, String value) {
		AppRegister register = new AppRegister(activity, "", "1", "1", "");
		SparseArray<String> result = new SparseArray<String>();
		result.put(code, value);
		register.onPostExecute(result);
	}

	@Test
	public void emptyCopyRightShowsDialogWhoseExitButtonCallsTheListener() {
		AppRegister register = new AppRegister(activity, "", "1", "1", "");
		final boolean[] exited = { false };
		// The listener is set after the dialog is already showing, so the exit button must read it
		// at click time.
		register.setDialogListener(new AppRegister.ProgressDialogListener() {
			@Override
			public void onExitDialog() {
				exited[0] = true;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("注册授权信息为空！", message(dialog));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(exited[0]);

		register.closeDialog(activity);
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void copyRightThatDoesNotDecryptEndsInCode110() throws Exception {
		AppRegister register = new AppRegister(activity, "bm90LWEtY29weXJpZ2h0", "1", "1", "");
		// Waits for the background work to finish; idling the main looper then lets the queued
		// result handling show its dialog.
		register.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("注册授权信息异常！", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void failedRegistrationShowsTheReason() {
		// The reason shown is the third comma-separated field of the value.
		registerWithResult(300, "期限许可,单位,授权数已满");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册失败", shadowOf(dialog).getTitle().toString());
		assertEquals("注册失败，原因：授权数已满", message(dialog));
	}

	@Test
	public void expiringLicenceShowsTheExpiryDate() {
		registerWithResult(200, "期限许可,单位,15");

		// 15 days is 15 × 86,400,000 = 1,296,000,000 ms added to the current time, formatted the
		// way the dialog writes it.
		String expiry = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 15L * 24 * 60 * 60 * 1000));
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("到期日为" + expiry));
	}

	@Test
	public void validLicenceShowsNoDialog() {
		registerWithResult(201, "永久许可,单位,-1");

		// The latest dialog is still the one from construction, which shows that code 201 added
		// none.
		assertEquals("注册授权信息为空！", message(ShadowAlertDialog.getLatestAlertDialog()));
	}
}
