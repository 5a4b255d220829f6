/*
 * Shows a live camera preview with pan arrows plus reset, save and cancel buttons, and passes each
 * tap to the host activity as a Bundle whose "action" key holds a FragmentActivitySensorSetup
 * action constant. The "decodec" argument decides which of two preview views is used: the
 * hardware-decoded texture view or the plain view. onAttach stores the callback and onCreateView
 * binds the views and reads the argument. onActivityCreated attaches the shared
 * FragmentActivitySensorSetup.camera to the chosen view and sizes the preview area, and onPause
 * detaches it from the same view.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.liveview.TouchedTextureView;
import com.velvalia.liveview.TouchedView;
import com.velvalia.wizard.FragmentCallBack;

public class FragmentPanControl extends Fragment {

	public FragmentPanControl() {
	}

	/**
	 * Assigned in onAttach by casting the host activity, so hosting this fragment in any other
	 * activity throws ClassCastException.
	 */
	FragmentCallBack fragmentCallBack = null;
	/**
	 * Stays false when the fragment has no arguments, which selects the plain view. Both
	 * onActivityCreated and onPause branch on this flag.
	 */
	boolean bUseHWDecoder = false;
	private TouchedView m_viewLive = null;
	private TouchedTextureView m_viewLiveHw;
	private ImageView ivPanUp;
	private ImageView ivPanDown;
	private ImageView ivPanLeft;
	private ImageView ivPanRight;
	private TextView tvReset;
	private TextView tvSave;
	private TextView tvCancel;
	private LinearLayout linoutViewArea;
	private RelativeLayout re_layout_video_parent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View myView = inflater.inflate(R.layout.setting_sensor_pan_control, container, false);

		m_viewLive = myView.findViewById(R.id.panCtrlTochvLiveView);
		m_viewLiveHw = myView.findViewById(R.id.panCtrlTochvHwDecodeLiveView);
		linoutViewArea = myView.findViewById(R.id.panCtrlLinoutViewArea);
		re_layout_video_parent = myView.findViewById(R.id.panCtrlView_re_layout_parent);

		ivPanUp = myView.findViewById(R.id.panCtrlPt_arrow_up);
		ivPanDown = myView.findViewById(R.id.panCtrlPt_arrow_down);
		ivPanLeft = myView.findViewById(R.id.panCtrlPt_arrow_left);
		ivPanRight = myView.findViewById(R.id.panCtrlPt_arrow_right);
		tvReset = myView.findViewById(R.id.panCtrlReset);
		tvSave = myView.findViewById(R.id.panCtrlPanSave);
		tvCancel = myView.findViewById(R.id.panCtrlCancel);

		Bundle args = getArguments();
		if (args != null) {
			// A missing "decodec" key gives false, the same as having no arguments at all.
			bUseHWDecoder = args.getBoolean("decodec");
		}

		ivPanUp.setOnClickListener(viewOnClickListener);
		ivPanDown.setOnClickListener(viewOnClickListener);
		ivPanLeft.setOnClickListener(viewOnClickListener);
		ivPanRight.setOnClickListener(viewOnClickListener);
		tvReset.setOnClickListener(viewOnClickListener);
		tvSave.setOnClickListener(viewOnClickListener);
		tvCancel.setOnClickListener(viewOnClickListener);

		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Exactly one preview view is shown and attached to the camera. The hardware view needs
		// its surface texture listener only in the hardware branch, and the listener is cleared in
		// the other branch.
		if (bUseHWDecoder) {
			m_viewLive.setVisibility(View.GONE);
			m_viewLiveHw.setVisibility(View.VISIBLE);
			m_viewLiveHw.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(m_viewLiveHw));
			m_viewLiveHw.attachCamera(FragmentActivitySensorSetup.camera, 0);
		} else {
			m_viewLive.setVisibility(View.VISIBLE);
			m_viewLive.attachCamera(FragmentActivitySensorSetup.camera, 0);
			m_viewLiveHw.setVisibility(View.GONE);
			m_viewLiveHw.setSurfaceTextureListener(null);
		}

		// Resizes the preview container to the video width and wide-video height held in static
		// fields of ActivityMain. invalidate then asks for a redraw with the new size.
		ViewGroup.LayoutParams layoutParams = linoutViewArea.getLayoutParams();  
		layoutParams.width = ActivityMain.ms_nWidthVideo;  
		layoutParams.height = ActivityMain.ms_nHeightVideoWide ;  
		linoutViewArea.setLayoutParams(layoutParams);  
		linoutViewArea.invalidate();
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentCallBack = (FragmentActivitySensorSetup) activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Detaches the view that onActivityCreated attached, because the flag is not changed in
		// between. The hardware view also drops its texture listener here.
		if (bUseHWDecoder) {
			if (m_viewLiveHw != null) {
				m_viewLiveHw.deattachCamera();
				m_viewLiveHw.setSurfaceTextureListener(null);
			}
		} else {
			if (m_viewLive != null) {
				m_viewLive.deattachCamera();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Maps the id of the tapped view to an action constant. An id not listed leaves bContinue
	 * false, so nothing is sent to the host.
	 */
	View.OnClickListener viewOnClickListener = v -> {
			int nAction = -1;
			boolean bContinue = true;
			switch ( v.getId() ) {
			case R.id.panCtrlCancel:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_CANCEL;
				break;
			case R.id.panCtrlPanSave:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_SAVE;
				break;
			case R.id.panCtrlReset:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_RESET;
				break;
			case R.id.panCtrlPt_arrow_right:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_RIGHT;
				break;
			case R.id.panCtrlPt_arrow_left:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_LEFT;
				break;
			case R.id.panCtrlPt_arrow_down:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_DOWN;
				break;
			case R.id.panCtrlPt_arrow_up:
				nAction = FragmentActivitySensorSetup.ACTION_PAN_UP;
				break;
			default:
				bContinue = false;
			}

			if ( bContinue ) {
				Bundle bundle = new Bundle();
				bundle.putInt("action", nAction);
				fragmentCallBack.fragmentCallBack(bundle);
			}
	};
}
