package com.velvalia;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one static list of P2PDev objects shared by every caller; most accessors return that live
 * list, so outside changes to it are seen here.
 */
public class P2PDevHelper {
	private static final String TAG = "P2PDevHelper";
	private static final boolean DEBUG = false;
	
	private static List<P2PDev> ms_devs = new ArrayList<P2PDev>();
	private static P2PDevHelper uniqInstance = null;

	private IRecvIOCtrlListener iRecvIOCtrlListener;
	private IAVListener iavListener;
	
	private boolean bParallelConnect = false;
	
	/**
	 * Lazily creates the single helper; synchronized so two threads cannot each build an instance.
	 */
	public static synchronized P2PDevHelper getInstance() {
        if(uniqInstance == null) {
        	uniqInstance = new P2PDevHelper();
        }
        return uniqInstance;
	}
	
	/**
	 * Listeners are stored before devices are created, because createP2PDev and reconnAllDevices
	 * register these same references on each device.
	 */
	public int initAll(boolean networkAvailable, IAVListener avListener, IRecvIOCtrlListener rIOCtrlListener) {
		this.iavListener = avListener;
		this.iRecvIOCtrlListener = rIOCtrlListener;
		
		setNetworkAvailable(networkAvailable);
		return P2PDev.initAll();
	}
	
	/**
	 * Only affects devices created after this call; devices already in ms_devs keep their earlier
	 * setting.
	 */
	public void enabledParallelConnect() {
		bParallelConnect = true;
	}
		
	public static void setNetworkAvailable(boolean network) {
		P2PDev.setNetworkAvailable(network);
	}
	
	public boolean isNetworkAbailable() {
		return P2PDev.ms_bNetworkAvailable;
	}
	

	/**
	 * This function checks whether devID exists among devices in ms_devs
	 * @param devID is a string representing deviceID
	 * @return true if devID is found in ms_devs, otherwise false is returned
	 */
	public boolean isInContainer(String devID) {
		boolean res = false;
		for(P2PDev dev : ms_devs) {
			// Matching ignores case here, unlike getP2PDev and the index lookups, which use
			// equals.
			res = (devID != null && devID.equalsIgnoreCase(dev.getDev_id1())); 
			if (res) {
				Log.w(TAG, devID+" is in contains ");
				break;
			}
		}
		return res;
	}
	
	public List<P2PDev> getMsDevs() {
		return ms_devs;
	}
	
	/**
	 * Returns the first position whose id equals the given device's id, or -1; throws if dev or a
	 * stored id is null.
	 */
	public static int getMsDevsIndex(P2PDev dev) {
		int res = -1;
		for (int i = 0; i < ms_devs.size(); i++) {
			if (ms_devs.get(i).getDev_id1().equals(dev.getDev_id1())) {
				res = i;
				break;
			}
		}
		return res;
	}
	
	/**
	 * This function gives index of a device in the devices store
	 * @param devID is a string representing deviceID
	 * @return index of a device in devices store; -1 if devID is null
	 */
	public int getDatabaseIndex(String devID) {
		int i = -1;
		if (devID != null) {
			for(P2PDev dev : ms_devs) {
				i++;
				if(dev.getDev_id1().equals(devID)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * This function gives index of requested device in devices array
	 * @param devID is a string representing deviceID
	 * @return index of requested device in devices array
	 */
	public int getDevsIndex(String devID) {
		int res = -1;
		// The loop does not stop at a match, so with duplicate ids the last matching index is
		// returned.
		for(int i = 0; i < getDevsCount(); i++){
			if(getMsDevs().get(i).getDev_id1().equals(devID)) {
				res = i;
			}
		}
		return res;
	}
	
	/**
	 * Compares database ids; as with the string overload, a missing device yields -1.
	 */
	public int getDatabaseIndex(P2PDev dev) {
		int i = -1;
		if (dev == null) {
			return i;
		}
		
		for(P2PDev entry : ms_devs) {
			i++;
			if(entry.get_id() == dev.get_id()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * This function loads cameras from a database
	 * @param context of the associated activity
	 * @param camName name of the device that is connected without delay
	 * @param bClearExisting - if true connection to existing cameras is closed and the list is cleared
	 */
	public void loadCamerasFromDb(Context context, String camName, boolean bClearExisting) {
		// Connections are stopped before the list is cleared so no removed device keeps a live
		// connection.
		if(bClearExisting && !ms_devs.isEmpty()) {
			for(P2PDev dev : ms_devs) {
				dev.stopConn(true);
			}
			ms_devs.clear();
		}
		
		DatabaseHelper db = new DatabaseHelper(context);
		List<P2PDevParam> tempList = db.getDevicesList();
		db.close();
		
		int i = 0;
		for(P2PDevParam param : tempList) {
			P2PDev dev = createP2PDev(param, context);
			if (dev != null) {
				ms_devs.add(dev);
				dev.setParallelConnect(bParallelConnect);
				// The camera named camName connects at once; others are staggered by 50 per
				// position. Example: the third other device gets 2 * 50 = 100. With camName null
				// every device gets 0.
				dev.startConn(camName != null && !camName.equals(dev.getCam_name()) ? i * 50 : 0);
				i++;
			}
		}
	}
	
	/**
	 * This function creates P2P Device and initiates it
	 * @param parameters contain P2P Device initiation parameters
	 * @param context of the associated activity
	 * @return new P2PDev object
	 */
	private P2PDev createP2PDev(P2PDevParam parameters, Context context) {
		P2PDev dev = P2PDev.getInstance(context, parameters.getDID());
		dev.set_id(parameters.getIndex());
		dev.setCam_name(parameters.getCamName());
		dev.setDev_id1(parameters.getDID());
		dev.setView_pwd(parameters.getViewPassword());
		dev.setSnapshot(parameters.getSnapshot());
		dev.setAuthorized(parameters.getAuthorization());
		dev.setModelOfDevInfo(parameters.getModel());
		dev.assembleUID();
		dev.setIntercomAmp(parameters.getIntercomAmplification());
		dev.regAVListener(iavListener);
	    dev.regRecvIOCtrlListener(iRecvIOCtrlListener);
	    dev.m_bEnterLiveView = false;
	    return dev;
	}
	
	public void stopDevsFormRealStream() {
		for(int i=0; i<ms_devs.size(); i++)
			ms_devs.get(i).stopGetOnePicFromRealStream();
	}
	
	/**
	 * This function unregisters listeners, stops connections of all devices and deinitializes P2P
	 * @param saveCameras if true, devices are saved to the database first
	 * @param context of the associated activity
	 */
	public void releaseDevs(boolean saveCameras, Context context) {
		if(saveCameras) {
			sortCameraModelToDb(context);
		}

		for(P2PDev dev : ms_devs) {
			dev.unregAVListener(iavListener);
			dev.unregRecvIOCtrlListener(iRecvIOCtrlListener);
			dev.stopConn(true);
		}
		P2PDev.deinitAll();
	}
	
	/**
	 * This function retrieves device from a database
	 * @param context of the associated activity
	 * @param deviceId is a long representing the database id of the device
	 * @return device from a database
	 */
	public P2PDev getDeviceFromDatabase(Context context, long deviceId) {
		P2PDev tempDev = getLastDeviceFromDatabase(context);
		
		if (tempDev != null) {
			if (tempDev.get_id() == deviceId) {
				return tempDev;
			}
		}
		
		return null;
	}
	
	public boolean addLastDeviceFromDBToList(Context context, int timeDelay) {
		P2PDev temp = getLastDeviceFromDatabase(context);
		return addDeviceToList(temp, timeDelay);
	}
	
	public P2PDev getLastDeviceFromDatabase(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		P2PDevParam param = dbHelper.getLastDevice();
		dbHelper.close();
		
		P2PDev dev = null;
		if(param != null) {
			dev = createP2PDev(param, context);
		}
		return dev;
	}
	
	/**
	 * This method adds the given device to the current device array and connects it
	 * @param timeDelay delay in seconds before reconnecting; if not positive, connection starts at once
	 * @return true if adding was successful, otherwise false
	 */
	public boolean addDeviceToList(P2PDev dev, int timeDelay) {
		boolean res = false;
		
		if (dev == null) {
			return false;
		}
		
		// The device is connected before it is added, so add always reports true for a non-null
		// device.
		if(timeDelay > 0) dev.reConnect(timeDelay * 1000);
		else dev.startConn(0);
		res = ms_devs.add(dev);
		
		return res;
	}

	public P2PDev removeP2PDev(int index) {
		return removeP2PDevFromMsDevs(index);
	}
	
	public static int getCount() {
		// The list is created at class load, so the null branch never applies in the shown code.
		return ms_devs == null ? 0 : ms_devs.size();
	}
	
	public static List<P2PDev> getList() {
		return ms_devs;
	}
	
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	
	public int getDevsCount() {
		return getCount();
	}
	
	/**
	 * Out-of-range indexes return null instead of throwing.
	 */
	public static P2PDev getP2PDev(int index) {
		if (index >= 0 && index < ms_devs.size()) 
			return ms_devs.get(index);
		
		return null;
	}
	
	public static P2PDev getP2PDev(String devID) {
		for(P2PDev dev : ms_devs) {
			if(devID != null && devID.equals(dev.getDev_id1())) {
				return dev;
			}
		}
		
		return null;
	}
	
	public static boolean addP2PDevToMsDevs(P2PDev dev) {
		if (dev != null)
			return ms_devs.add(dev);
		
		return false;
	} 
	
	public static P2PDev removeP2PDevFromMsDevs(int index) {
		if (index >= 0 && index < ms_devs.size()) 
			return ms_devs.remove(index);
		
		return null;
	}
	
	public static boolean removeP2PDevFromMsDevs(String devID) {
		// Returning straight after remove avoids continuing to iterate a list that was just
		// changed.
		for(P2PDev dev : ms_devs) {
			if(devID != null && devID.equals(dev.getDev_id1())) {
				return ms_devs.remove(dev);
			}
		}
		
		return false;
	}
	
	/**
	 * Rewrites the whole table in list order and gives each device its new row id, so stored ids
	 * follow the current order. An empty list leaves the table untouched so saved cameras are not
	 * wiped.
	 */
	public void sortCameraModelToDb(Context context) {
		if(ms_devs.size() == 0) return;
		
		try {
			DatabaseHelper.deleteAll(context);
			for(P2PDev dev : ms_devs) {
				long indexDB = DatabaseHelper.addCamera(context, dev.getCam_name(), dev.getDev_id1(), dev.getView_pwd(), dev.strModelOfDevInfo, dev.getAuthorization());
				dev.set_id(indexDB);
			}
		} catch(Exception e) {
			Log.e(TAG,"sortCameraModelToDb, Exception="+e.toString());
		}
	}
	
	/**
	 * Devices only fetching a single picture get that stopped; all others get their AV stream
	 * stopped.
	 */
	public void StopOtherDevsAvStream(P2PDev dev) {
		for(P2PDev mdev : ms_devs) {
			if(mdev.equals(dev)) {
				continue;
			}
			if (mdev.isGetRealPic()) {
				mdev.stopGetOnePicFromRealStream();
			} else {
				
				mdev.stopAV();
			}	
		}
	}
	
	public void reconnAllDevices(boolean stopAVChannel, boolean isPreviewActive) {
		P2PDev.setNetworkAvailable(true);
		
		int index = 0;
		for(P2PDev dev : ms_devs) {
			dev.regAVListener(iavListener);
		    dev.regRecvIOCtrlListener(iRecvIOCtrlListener);
				
			// While preview is active nothing reconnects, but listeners are still registered
			// again.
			if (!isPreviewActive) {
				dev.startConn(50 * index);
							
				// isConnected is read straight after startConn, so it reflects the state at that
				// moment.
				if (stopAVChannel && dev.isConnected() && (!dev.getParams().isCameraHub())) {
					dev.startGetOnePicFromRealStream();
				}
				
				++index;
			}
		}
	}
}
