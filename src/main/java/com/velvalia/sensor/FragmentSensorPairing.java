/*
 * Runs the pairing screen for the sensor in FragmentActivitySensorSetup.mSensorInfo. It shows an
 * animated picture of that sensor type, a pairing progress animation, and a counter driven by
 * TimerRefresh through onTimerUpdate. When the CustomAnimationDrawable calls onAnimationFinish,
 * the screen switches to a "not complete" state with a repair picture and a repair button. Tapping
 * the repair button resets to the waiting state and sends ACTION_DEVICE_REPAIR to the host.
 * onCreateView must run before onActivityCreated, because initPairringAnimation uses the views
 * found there. onPause stops the timer and both animations, and onResume restarts whichever ones
 * suit the state that was showing.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.TimerRefresh;
import com.velvalia.wizard.FragmentCallBack;

public class FragmentSensorPairing extends Fragment implements TimerRefresh.IUpdate {

	FragmentCallBack fragmentCallBack = null;

	private ImageView iv_pairing_progress;
	private ImageView iv_pairingSensorType;
	private ImageView ivPairingRepair;
	/**
	 * Re-read from iv_pairingSensorType after every drawable swap, and the cast assumes the chosen
	 * drawable is an AnimationDrawable.
	 */
	private AnimationDrawable sensorTypeAnim = null;
	private CustomAnimationDrawable sensorPairingAnim = null;
	private RelativeLayout rlPairingProgressStatus;
	private TextView pairingTips;
	private TextView pairingStatus;
	/**
	 * Built with this fragment as its listener, so each tick lands in onTimerUpdate.
	 */
	private TimerRefresh timerRefresh = new TimerRefresh(this);
	private TextView pairing_progress;
	/**
	 * Despite its name the value counts up from 0, and it is reset to 0 on every start of pairing.
	 */
	private int countdown = 0;
	/**
	 * Upper limit of the displayed count. Once the counter passes this value, the timer is
	 * stopped.
	 */
	private final int TIMEOUT = 30;
	/**
	 * Set in onPause so that onResume only restarts things after a real pause, not on the first
	 * resume.
	 */
	private boolean paused = false;
	View.OnClickListener onRepairClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resets the view to the waiting state and restarts the counter before the host is
			// asked to repeat pairing.
			startRepairringAnimation();
			Bundle bundle = new Bundle();
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_DEVICE_REPAIR);
			fragmentCallBack.fragmentCallBack(bundle);
		}
	};

	public FragmentSensorPairing() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_pairring,
				container, false);

		rlPairingProgressStatus = (RelativeLayout) view
				.findViewById(R.id.rlPairingProgressStatus);
		iv_pairing_progress = (ImageView) view
				.findViewById(R.id.iv_pairring_progress);

		ivPairingRepair = (ImageView) view.findViewById(R.id.ivPairingRepair);
		iv_pairingSensorType = (ImageView) view
				.findViewById(R.id.iv_pairingSensorType);

		pairingStatus = (TextView) view.findViewById(R.id.pairingStatus);
		pairingTips = (TextView) view.findViewById(R.id.pairingTips);
		pairing_progress = (TextView) view
				.findViewById(R.id.tv_pairring_progress);

		// The repair button stays hidden until the progress animation finishes.
		ivPairingRepair.setVisibility(View.GONE);
		// Chooses the sensor picture now, so it is already in place when the animation is started
		// from onActivityCreated.
		selectSensorAnimationType();
		ivPairingRepair.setOnClickListener(onRepairClickListener);
		return view;
	}


	private void selectSensorAnimationType() {
		// Each type code maps to its own animation drawable, except 26 and 21, which share the
		// panic-button one. A type not listed keeps whatever drawable the layout set.
		if (FragmentActivitySensorSetup.mSensorInfo.mType == 17) {// PIR

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_pir));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 16) {// 门磁

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_mag));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 38) {// 开关

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_power_switch));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 37) {// 警号

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_siren));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 55) {// 烟雾

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_smoke));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 22) {// 遥控

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_remote));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 40) {// 门铃

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_door_chime));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 56) {// 水浸

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_waterleak_detect));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 26) {// 紧急按钮

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_panic_button));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 27) {// 面板传感器

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_panel_sensor));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 21) {// 自定义报警按钮
			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_panic_button));

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initPairringAnimation();

	}

	private void initPairringAnimation() {
		// The override stops the progress animation and switches to the repair state when
		// CustomAnimationDrawable calls onAnimationFinish.
		sensorPairingAnim = new CustomAnimationDrawable(
				(AnimationDrawable) getResources().getDrawable(
						R.drawable.animation_sensor_pairing)) {
			@Override
			void onAnimationFinish() {
				sensorPairingAnim.stop();
				showRepairAnimation();

			}

		};
		iv_pairing_progress.setImageDrawable(sensorPairingAnim);
		// Pairing starts right away once the views and the wrapped animation exist.
		startRepairringAnimation();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentCallBack = (FragmentActivitySensorSetup) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the repair button was showing, only the sensor picture animates again. Otherwise the
		// counter resumes from its current value, because countdown is not reset here, and both
		// animations restart.
		if (paused) {
			paused = false;
			if (ivPairingRepair.getVisibility() == View.VISIBLE) {
				if (sensorTypeAnim != null)
					sensorTypeAnim.start();
			} else if (sensorPairingAnim != null) {
				timerRefresh.startTimer(1000);
				if (sensorTypeAnim != null)
					sensorTypeAnim.start();
				sensorPairingAnim.start();
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (timerRefresh != null)
			timerRefresh.stopTimer();
		if (sensorTypeAnim != null)
			sensorTypeAnim.stop();
		// Along with stopping, the pending finish callback is cancelled through
		// cancelFinishCallback.
		if (sensorPairingAnim != null) {
			sensorPairingAnim.stop();
			sensorPairingAnim.cancelFinishCallback();
		}

	}

	private void showRepairAnimation() {

		// Hides the progress block and counter and shows the repair button, then swaps in the
		// repair picture for the sensor type.
		rlPairingProgressStatus.setVisibility(View.INVISIBLE);
		ivPairingRepair.setVisibility(View.VISIBLE);

		if (FragmentActivitySensorSetup.mSensorInfo.mType == 17) {// PIR

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_pir_repair));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 16) {// 门磁

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_mag_repair));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 38) {// 开关

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_power_switch_repair));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 37) {// 警号

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_siren_repair));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 55) {// 烟雾

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_smoke_repair));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 22) {// 遥控

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_remote_repair));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 40) {// 门铃

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_door_chime));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 56) {// 水浸

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_waterleak_detect));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 26) {// 紧急按钮

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_panic_button));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 27) {// 面板传感器

			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_panel_sensor));
		} else if (FragmentActivitySensorSetup.mSensorInfo.mType == 21) {// 自定义报警按钮
			iv_pairingSensorType.setImageDrawable(getResources().getDrawable(
					R.drawable.animation_sensor_panic_button));

		}

		// An AnimationDrawable does not play just because it is set on an ImageView, so the
		// drawable is read back and started explicitly.
		sensorTypeAnim = (AnimationDrawable) iv_pairingSensorType
				.getDrawable();
		sensorTypeAnim.start();
		if (pairingStatus != null) {
			pairingStatus.setText(getString(R.string.pairringNotComplete));
		}
		if (pairingTips != null)
			pairingTips.setText(getString(R.string.pairringNotCompleteTips));

	}

	private void startRepairringAnimation() {
		// The timer is stopped before it is started again, and countdown is set back to 0, so a
		// restart from the repair button counts from zero again.
		timerRefresh.stopTimer();
		timerRefresh.startTimer(1000);
		countdown = 0;
		ivPairingRepair.setVisibility(View.INVISIBLE);
		rlPairingProgressStatus.setVisibility(View.VISIBLE);
		selectSensorAnimationType();
		sensorTypeAnim = (AnimationDrawable) iv_pairingSensorType
				.getDrawable();
		sensorTypeAnim.start();
		if (pairingStatus != null) {
			pairingStatus.setText(getString(R.string.pairringWaitingTips));
		}
		if (pairingTips != null)
			pairingTips.setText(getString(R.string.pairringTips));
		// The sensorPairingAnim field must already be built by initPairringAnimation; before that
		// it is null.
		sensorPairingAnim.start();
	}

	@Override
	public void onTimerUpdate() {
		// The count shows 0, 1, … 30 on successive ticks. After 30 is shown, countdown becomes 31,
		// so the next tick fails the check and stops the timer.
		if (pairing_progress != null) {
			if (countdown <= TIMEOUT) {
				pairing_progress.setText(String.valueOf(countdown++));
			} else {
				timerRefresh.stopTimer();
			}
		}

	}

}
