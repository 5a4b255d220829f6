/*
 * Routes call audio between the loudspeaker and the earpiece, and in earpiece mode lets the
 * proximity sensor turn the screen off while something is near. The constructor saves the current
 * audio mode and speakerphone state, builds the wake lock and sensor, then registers.
 * Unregistering puts the saved state back. The flags speakerOn, isAudioFromSpeaker and
 * callOnStopViaProximitySensor decide what each registration applies. Subclasses are told of every
 * routing change, and of a headset plugged in while the speaker is selected.
 */
package com.velvalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

public abstract class HandsetHelper {
private Context context;
	
	private AudioManager audioManager;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * The routing the user picked. It starts true, so no proximity listener runs at first. A
	 * headset plug sets it false without rerouting.
	 */
	private boolean speakerOn = true;
	/**
	 * The routing last applied; each registration applies it again.
	 */
	private boolean isAudioFromSpeaker = true;
	/**
	 * Set by onViaProximitySensor. It makes the next registration skip all its work once.
	 */
	private boolean callOnStopViaProximitySensor = false;
	
	// audio state to restore on unregister
	private int originalAudioMode;
	private boolean originalSpeakerphoneOn;
	
	// headset connectivity receiver
	private HeadsetConnectionReceiver headsetConnectionReceiver = null;
	
	private SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        public void onSensorChanged(SensorEvent event) {
        	if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // Only a reading equal to the maximum range counts as far; any smaller value
                // counts as near.
                if(event.values[0] == proximitySensor.getMaximumRange()) {
                	// show screen
                    setScreenOn();
                } else {
                	if (!audioManager.isWiredHeadsetOn()) {
                    	setScreenOff();
                    }
                }
            }
        }
    };

	abstract public void onSpeakerphoneOn(boolean on);
	
	abstract public void onProximityDetect();
	
	/**
	 * The first onSpeakerphoneOn call comes from this constructor, before the subclass's own
	 * fields are initialised.
	 */
	public HandsetHelper(Context context)
	{
		this.context = context;
		
		initAudioManagerAndHeadsetConnection();
		initPowerManagerAndProximitySensor();
		
		// Register phone states 
		registerAudioManagerAndHeadsetConnection();
	}
	
	
	private void initAudioManagerAndHeadsetConnection()
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Captured before any change, so unregistering restores the state from before
		// construction.
		originalAudioMode = audioManager.getMode();
		originalSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		
		headsetConnectionReceiver = new HeadsetConnectionReceiver();
	}
	
	private void initPowerManagerAndProximitySensor()
	{
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		@SuppressWarnings("deprecation")
		int wakeLockFlag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
		wakeLock = powerManager.newWakeLock(wakeLockFlag, "JSW");
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Null on devices without a proximity sensor; every sensor call checks for that.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	
	public void registerAudioManagerAndHeadsetConnection() {
		if (!callOnStopViaProximitySensor) {
			if (isAudioFromSpeaker) {
				changeToSpeaker();
			} else {
				changeToHeadset();
			}
			
			// headset detecting receiver
			context.registerReceiver(headsetConnectionReceiver, new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG));
			
			// The proximity listener runs only in earpiece mode.
			if (!speakerOn) {
				registerProximitySensor();
			}
		}
		
		callOnStopViaProximitySensor = false;
	}
	
	
	public void unregisterAudioManagerAndHeadsetConnection() {
		// headset connecting receiver
		try {
			// Unregistering a receiver that is not registered throws; swallowing it lets
			// unregister run twice or after a skipped register.
			context.unregisterReceiver(headsetConnectionReceiver);
		} catch (Exception e){}
		
		// recover audio mode
		audioManager.setMode(originalAudioMode);
		
		// resume the earlier state of Speakerphone
		audioManager.setSpeakerphoneOn(originalSpeakerphoneOn);
		
		unregisterProximitySensor();
	}
	
	public void changeToHeadset() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(false);
		
		isAudioFromSpeaker = false;
		
		onSpeakerphoneOn(false);
    }
	
	public void changeToSpeaker() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		
		isAudioFromSpeaker = true;
		
		onSpeakerphoneOn(true);
    }
	
	
	private void registerProximitySensor() {
	    if(proximitySensor != null) {
	    	try {
	    		// Drops any earlier registration first, so repeated calls start from none.
	    		sensorManager.unregisterListener(proximitySensorEventListener, proximitySensor);
	    	} catch (Exception e) {}
	    	
        	sensorManager.registerListener(proximitySensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	    }
	}
	
	public void unregisterProximitySensor() {
	    if(proximitySensor != null) {
	    	sensorManager.unregisterListener(proximitySensorEventListener, proximitySensor);
	    }
	}
	
	private void setScreenOff() {
		if (wakeLock != null) {
	   		// Acquire is reference counted, so each near reading adds one count.
	   		wakeLock.acquire();
	   	}
	}
	
	/**
	 * Reference counting is turned off before release so one release clears every acquire made by
	 * repeated near readings. The screen's owner calls it when it is destroyed, so a lock a near
	 * reading took is not kept after it.
	 */
	public void setScreenOn() {
	   	if (wakeLock != null) {
	   		wakeLock.setReferenceCounted(false);
	   		wakeLock.release();
	   	}
	}
	
	
	/**
	 * Toggles the user's choice and applies it. Earpiece mode also starts the proximity listener;
	 * speaker mode stops it.
	 */
	public void SwapSpeakerChannel() {
        speakerOn = !speakerOn;

        if (speakerOn) {
            changeToSpeaker();
            unregisterProximitySensor();
        } else {
            changeToHeadset();
            registerProximitySensor();
        }
    }
	
	/**
	 * If the lock is held here (screen off by proximity), the next registration leaves routing,
	 * receiver and sensor as they are and only clears the mark.
	 */
	public void onViaProximitySensor() {
		if (wakeLock != null) {
			if (wakeLock.isHeld())
				callOnStopViaProximitySensor = true;
		}
    }
	
	private class HeadsetConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The plug broadcast's "state" extra is 1 on plug and 0 on unplug, and only a plug is
        	// handled. Because the broadcast is sticky, registering with a headset already in also
        	// lands here.
        	if (intent.getIntExtra("state", 0) == 1) {
        		if (speakerOn) {
        			speakerOn = !speakerOn;
        			onProximityDetect();
                }
        	}
        	
        }
    }


}
