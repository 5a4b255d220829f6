/*
 * Keeps camera records and a PIN code in an SQLite database. Text fields are AES-encrypted,
 * Base64-encoded and reversed before they are written, and those steps are undone on read.
 * Instance read methods use one connection that the constructor opens and close() releases. Static
 * write methods open a fresh connection through getDevicesDb for each call and close it in
 * finally. Helper builds the schema on first open and migrates older layouts in onUpgrade. Most
 * methods catch their exceptions and return -1, 0, null or an empty list instead.
 */
package com.velvalia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DatabaseHelper {

	private static String TAG = "DatabaseHelper" ;
	/**
	 * Gates only the verbose logs; the Log.e calls in getLastDevice and getDevicesListV5 run
	 * regardless.
	 */
	private static boolean DEBUG = false ;
	private SQLiteDatabase db ;
	/**
	 * With AUTOINCREMENT ids only growing, ascending _id puts the oldest insert first and the
	 * newest last, which getLastDevice and the first-row readers depend on.
	 */
	private static String ORDER_BY_ID = "_id ASC";
	
	private static String DB_CAMERAS= "TabCameras";
	private static String TAB_ID = "_id";
	private static String TAB_CAM_NAME = "cam_name";
	private static String TAB_DEV_ID = "dev_id";
	private static String TAB_DEV_ID1 = "dev_id1";			//CID, 加密
	private static String TAB_DEV_ID2 = "dev_id2";
	private static String TAB_DEV_ID3 = "dev_id3";
	private static String TAB_VIEW_PWD = "view_pwd";		//設備訪問密碼,加密
	/**
	 * Shares the column name "reserv1" with TAB_RESERV1, so in TabCameras the device model is
	 * stored in column reserv1.
	 */
	private static String TAB_DEV_MODEL = "reserv1"; 		//設備型號,加密
	private static String TAB_RESERV1 = "reserv1" ;
	private static String TAB_RESERV2 = "reserv2" ;
	private static String TAB_RESERV3 = "reserv3" ; 		//對講授權否
	private static String TAB_SNAPSHOT = "snapshot";        //設備快照圖片
	private static String TAB_RESERV4 = "reserv4" ;
	private static String TAB_INTERCOM_AMP = "intercom_amp" ; 
	/**
	 * Same column as TAB_RESERV3, so the authorization flag lives in column reserv3 of TabCameras.
	 */
	private static String TAB_AUTHORIZED = "reserv3" ;
	
	private static String DB_PARAM = "TabPara";
	private static String TAB_PIN_CODE = "pin_code";
	
	//////////////////////////////////////////////////////////////////////////////////
	private static final String keyAES_V5 = "12345678901234567890123456789012" ; 
	/**
	 * getKey and getIv turn these into bytes with the platform default charset; AES needs a 16, 24
	 * or 32 byte key and a 16 byte IV, otherwise EncryptAES and DecryptAES return null. Because
	 * one key and IV serve every value, equal plaintexts give equal ciphertexts, which lets
	 * lookups match a DID by encrypting it and comparing.
	 */
	private static final String ivAES_V5 = "1234567890abcdef" ; 
	//////////////////////////////////////////////////////////////////////////////////
	
	private static String sql_create_tabcameraV5 = "CREATE TABLE " + DB_CAMERAS + "(" + // support encode password
	TAB_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
	TAB_CAM_NAME + " VARCHAR(100) NULL, " + 
	TAB_DEV_ID1 + " VARCHAR(100) NULL, " + 
	TAB_DEV_ID2 + " VARCHAR(10) NULL, " + 
	TAB_DEV_ID3 + " VARCHAR(10) NULL, " + 
	TAB_VIEW_PWD + " VARCHAR(100) NULL, " +
	TAB_DEV_ID + " VARCHAR(30) NULL, " +
	TAB_SNAPSHOT + " BLOB, " + 
	TAB_DEV_MODEL + " VARCHAR(100) NULL, " +
	TAB_RESERV2 + " VARCHAR(100) NULL, " +
	TAB_AUTHORIZED + " NUMERIC DEFAULT 0, " +
	TAB_RESERV4 + " NUMERIC DEFAULT 0, " +
	TAB_INTERCOM_AMP + " REAL DEFAULT 2.0);" ;

	/**
	 * Used by onCreate and deleteAll, so both build the same layout, including intercom_amp
	 * defaulting to 2.0 and the authorization column defaulting to 0.
	 */
	protected static String sql_create_current_tabcamera = sql_create_tabcameraV5 ;
	private static String sql_insert_tabcamera_emptyrec = "insert into " + DB_CAMERAS + 
			"(" + TAB_CAM_NAME + ") values('');"; 
	/**
	 * IF EXISTS lets encryptDatabase and deleteAll run this when the table is absent.
	 */
	private static String sql_drop_tabcamera = "drop table if EXISTS " + DB_CAMERAS + ";" ;
	
	/**
	 * Of these columns, this class writes only pin_code.
	 */
	private static String sql_create_tabpara = "CREATE TABLE " + DB_PARAM + "(" + 
	 TAB_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
	 TAB_PIN_CODE + " VARCHAR(30) NULL, " +
	 TAB_RESERV1 + " VARCHAR(30) NULL, " +
	 TAB_RESERV2 + " VARCHAR(50) NULL, " +
	 TAB_RESERV3 + " NUMERIC DEFAULT 0, " +
	 TAB_RESERV4 + " NUMERIC DEFAULT 0);" ;
	
	private static String sql_insert_tabpara_emptyrec = "insert into " + DB_PARAM + 
			"(" + TAB_PIN_CODE + ") values('');"; 
	private static String sql_drop_tabpara = "drop table if EXISTS " + DB_PARAM + ";" ;

	public DatabaseHelper(Context context)
	{
		// The first open of a database at a lower version runs Helper.onCreate or onUpgrade here;
		// the connection stays open until close().
		db = new Helper(context).getWritableDatabase();
	}
	
	static class Helper extends SQLiteOpenHelper
	{
	    protected static final String TAG = "DatabaseHelper";
	    private static final String DATABASE_NAME = "CameraDB1"; 
	    /**
	     * Raising this makes the framework call onUpgrade with the stored version, so each new
	     * step needs a case in the switch there.
	     */
	    private static final int DATABASE_VERSION = 6 ;
				   					  
	    public Helper(Context context)
	    {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db)
	    {
	    	// If the first statement throws (for example the table already exists), the second is
	    	// skipped and the error is ignored.
	    	try
	    	{
		    	db.execSQL(sql_create_current_tabcamera);
		    	db.execSQL(sql_create_tabpara);
	    	}catch(Exception e){}
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	if(DEBUG) Log.i(TAG , "onUpgrade, oldVer:" + oldVersion + " newVer:" + newVersion) ;
	    	// Versions 4 and earlier held values without AES. encryptDatabase rebuilds both tables
	    	// with the current layout, so they already include intercom_amp. It runs before and
	    	// outside the transaction below.
	    	if(oldVersion <= 4)
	    		encryptDatabase(db) ;
	        
	    	if (newVersion > oldVersion) {
	    		boolean upgradeTabCmrs = false ;
	            db.beginTransaction();
	            // Example: upgrading from 5 to 6 adds intercom_amp, and existing rows read 2.0.
	            // Any other old version falls to default and runs nothing.
	            switch (oldVersion) {
	            case 5:
	            	db.execSQL("ALTER TABLE " + DB_CAMERAS
	            			+ " ADD COLUMN " + TAB_INTERCOM_AMP + " REAL DEFAULT 2.0");		            	
	            	upgradeTabCmrs = true ;
				default:
	                break;
	            }
	            // The transaction commits only when a step ran; otherwise endTransaction rolls
	            // back an empty transaction.
	            if(upgradeTabCmrs)
	            	db.setTransactionSuccessful();

	            db.endTransaction();
	    	}
	    	else
	    		onCreate(db);
	    }
	    
	    /**
	     * Reads the old rows with the V4 readers, drops and recreates both tables, then re-inserts
	     * through the connection being upgraded. Rows go back in ascending old _id order.
	     * Snapshots, authorization and intercom values are not carried over, because addCamera(db,
	     * ...) writes only name, DID, password and model.
	     */
	    private void encryptDatabase(SQLiteDatabase db)
	    {
	    	List<P2PDevParam> devsList = getDevicesListV4(db);
	    	PinCodeParam pincodeParam = getPinCodeV4(db);
	    	
	    	if(DEBUG) Log.i(TAG, "backup devsList size:" + devsList.size()
	    			+ " pin code index:" + pincodeParam.getIndex()
	    			+ " code:" + pincodeParam.getPinCode());
	    	
	    	db.execSQL(sql_drop_tabcamera);
	    	db.execSQL(sql_drop_tabpara);

	    	this.onCreate(db);
	    	if(devsList != null && devsList.size() > 0)
	    	{
	    		Iterator<P2PDevParam> it = devsList.iterator() ;
	    		while(it.hasNext())
	    		{
	    			P2PDevParam item = it.next() ;
	    			addCamera(db, item.getCamName(), item.getDID(), item.getViewPassword(),
	    					item.getModel());
	    		}	    		
	    	}
	    	
	    	// getPinCodeV4 returns an object on every path, so this inserts one PIN row from
	    	// whatever that object holds, even when the old table had no row.
	    	if(pincodeParam != null)
	    	{
	    		AddPinCode(db, pincodeParam.getPinCode()) ;
	    	}
	    }
	}
	
	public int getVer()
	{
		// Returns the schema version stored in the file, which is 6 once Helper has opened it.
		return db.getVersion() ;
	}
	
	public List<P2PDevParam> getDevicesList()
	{
		return getDevicesListV5(db) ;
	}
	
	public P2PDevParam getLastDevice()
	{
		
		P2PDevParam item = null ;
		try
		{
			Cursor cur = db.query(DB_CAMERAS, 
					new String[] { TAB_ID , TAB_CAM_NAME , TAB_DEV_ID1, 
							TAB_DEV_ID2, TAB_DEV_ID3, TAB_VIEW_PWD, TAB_SNAPSHOT,
							TAB_DEV_MODEL , TAB_AUTHORIZED , TAB_INTERCOM_AMP },
					null, null, null, null,
                    ORDER_BY_ID);
			// The ascending order makes the last row the one with the highest _id. Item stays null
			// for an empty table or a failed query. Columns 3 and 4 are fetched but not read.
			if(cur.moveToLast())
			{
				item = new P2PDevParam() ;
				item.setIndex(cur.getLong(0));
				item.setCamName( aesDecodeString(cur.getString(1)));
				item.setDID(aesDecodeString(cur.getString(2)));
				item.setViewPassword(aesDecodeString(cur.getString(5)));
				item.setSnapshot(cur.getBlob(6));
				item.setModel(aesDecodeString(cur.getString(7)));
				item.setAuthorized(cur.getInt(8)) ;
				item.setIntercomAmplification(cur.getFloat(9)) ;
				
				if(DEBUG) Log.v(TAG, "getLastDevice, index:" + item.getIndex()
						+ " name:" + item.getCamName()
						+ " did:" + item.getDID()
						+ " model:" + item.getModel()) ;
			}
			cur.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "getLastDevice exception:" + e.toString()) ;
		}
			
		return item ;
	}

	public int getPinCodeCount()
	{
		int count = 0 ;
		try
		{
			Cursor cur = db.query(DB_PARAM, 
					new String[] { TAB_ID , TAB_PIN_CODE , TAB_RESERV1 },
					null, null, null, null,	null);
			// Counts every row in TabPara; a failed query leaves 0.
			count = cur.getCount() ;
		}
		catch(Exception e)
		{
		}
			
		return count ;
	}
	
	/**返回位於首筆(0)的pincode
	 */
	public PinCodeParam getPinCode()
	{
		// With no PIN row, the result is a PinCodeParam whose fields were never set.
		return getPinCodeV5(db) ;
	}
	
	public static long setPinCode(Context context, String pinCode)
	{
		// Each call appends a new row. getPinCode reads the lowest _id, so a second call does not
		// change what it returns; use updatePinCode with the index for that.
		ContentValues values = new ContentValues();
        values.put(TAB_PIN_CODE, aesEncodeString(pinCode));
        return insert(context, DB_PARAM, values);
	}
	
	public static long updatePinCode(Context context, String pinCode, long index)
	{
		ContentValues values = new ContentValues();
		values.put(TAB_PIN_CODE, aesEncodeString(pinCode)) ;
		// Returns the number of rows changed: 0 if no row has that _id, -1 if an exception was
		// caught.
		return update(context, DB_PARAM, values, index) ;
	}
	
	public int getDevicesCount()
	{
		return getCountV5(db) ;
	}
	
	public static long addCamera(Context context, String camName, String DID, String viewPassword)
	{
		// Deduplicates by DID. querySystemName returns "" rather than null for a matching row with
		// an empty name, so that row still blocks the insert. A failed lookup returns null, and
		// the insert goes ahead.
		if(querySystemName(context, DID) == null)
			return addCamera(context, camName, DID, viewPassword, null) ;
		return -1 ;
	}
	
	public static long addCamera(Context context, String camName, String DID, String viewPassword, String model, int authorized)	{
		// Unlike the four-argument overload, this path does not check for an existing DID.
		return addCamera(context , camName, DID, viewPassword, model, authorized, null);
	}
	
	public static long addCamera(Context context, String camName, String DID, String viewPassword, String model, int authorized, byte[] snapshot)
	{
		ContentValues values = new ContentValues();
        // aesEncodeString maps null or "" to "", so name, DID and password columns hold "" rather
        // than NULL when absent.
        values.put(TAB_CAM_NAME, aesEncodeString(camName) );
        values.put(TAB_DEV_ID1, aesEncodeString(DID)) ;
        values.put(TAB_VIEW_PWD, aesEncodeString(viewPassword)) ;
        // A null or empty model leaves the column NULL; aesDecodeString later turns that into "".
        if(model != null && model.length() > 0)
        	values.put(TAB_DEV_MODEL, aesEncodeString(model)) ;
        values.put(TAB_AUTHORIZED, authorized);
        if (snapshot != null) {
        	values.put(TAB_SNAPSHOT, snapshot);
        }
        // Returns the new row id, or -1 when the insert fails.
        return insert(context, DB_CAMERAS, values);
	}
	
	public static long addCamera(Context context, String camName, String DID, String viewPassword, String model) {
		return addCamera(context, camName, DID, viewPassword, model, 0);
	}

	/**
	 * Used only during upgrade: it writes through the caller's connection and leaves it open,
	 * unlike the Context overloads.
	 */
	private static long addCamera(SQLiteDatabase db, String camName, String DID, String viewPassword, String model)
	{
		ContentValues values = new ContentValues() ;
		values.put(TAB_CAM_NAME, aesEncodeString(camName)) ;
		values.put(TAB_DEV_ID1, aesEncodeString(DID)) ;
		values.put(TAB_VIEW_PWD, aesEncodeString(viewPassword)) ;
		if(model != null && model.length() > 0)
			values.put(TAB_DEV_MODEL, aesEncodeString(model)) ;
	    return insert(db, DB_CAMERAS, values);
	}
	
	private static long AddPinCode(SQLiteDatabase db, String pincode)
	{
		
		ContentValues values = new ContentValues() ;
		values.put(TAB_PIN_CODE, aesEncodeString(pincode)) ;
		
	    return insert(db, DB_PARAM, values);
	}
	
	public static long updateCameraName(Context context, String name, long index)
	{
		// The null arguments leave those columns untouched in updateCamera.
		return updateCamera(context, name, null, null, null, index) ;
	}
	
	public static long updateCameraViewPassword(Context context, String pwd, long index)
	{
		return updateCamera(context, null, null, pwd, null, index);
	}
		
	public static long updateCameraModelName(Context context, String modelName, long index)
	{
		return updateCamera(context, null, null, null, modelName, index);
	}
	
	public static long updateCamera(Context context, String name, String did, String pwd, long index)
	{
		return updateCamera(context, name, did, pwd, null, index);
	}

	public static long updateCamera(Context context, String name, String did, String pwd, String model, long index)
	{		
		ContentValues values = new ContentValues() ;
		// Only non-empty arguments become columns, so a field cannot be cleared this way. If every
		// argument is empty, SQLiteDatabase rejects the update with no values; update catches that
		// and returns -1.
		if(name != null && name.length() > 0) values.put(TAB_CAM_NAME, aesEncodeString(name));
		if(did != null && did.length() > 0) values.put(TAB_DEV_ID1, aesEncodeString(did));
		if(pwd != null && pwd.length() > 0) values.put(TAB_VIEW_PWD, aesEncodeString(pwd));
		if(model != null && model.length() > 0) values.put(TAB_DEV_MODEL, aesEncodeString(model));
		return update(context, DB_CAMERAS, values, index) ;
	}
	
	public static long updateCameraAuthorization(Context context, int authorized, long index)
	{
		ContentValues values = new ContentValues() ;
		values.put(TAB_AUTHORIZED, authorized);
		return update(context, DB_CAMERAS, values, index) ;
	}
	
	public static long updateCameraSnapshot(Context context, byte[] snapshot, long index)
	{
		ContentValues values = new ContentValues() ;
		// A null array stores NULL, removing the snapshot.
		values.put(TAB_SNAPSHOT, snapshot);
		return update(context, DB_CAMERAS, values, index) ;
	}
	
	public static long updateIntercomAmplification(Context context, float amplification, long index)
	{
		ContentValues values = new ContentValues();
		values.put(TAB_INTERCOM_AMP, amplification);
		return update(context, DB_CAMERAS, values, index);
	}
	
	public int getAuthorization(String devUID)
	{		
		int rvalue = -1;
		try
		{
			
			// The DID is matched in encrypted form. This works only because encryption with the
			// fixed key and IV gives the same text each time.
			String sqlwhere = " " + TAB_DEV_ID1 + " = ?";
			String whereArgs[] = new String[] {aesEncodeString(devUID)} ;
			
			Cursor cur = db.query(DB_CAMERAS, 
					new String[] { TAB_AUTHORIZED},
					sqlwhere, whereArgs,
					null, null, ORDER_BY_ID);
			
			// Returns the first match by _id, or -1 when no row has this DID.
			if(cur.moveToFirst())
			{
				 rvalue = cur.getInt(0) ;				
			}
			cur.close();
		}
		catch(Exception e)
		{
		}
			
		return rvalue ;
		
	}
	
	public float GetIntercomAmplification(String devUID)
	{		
		// An unknown DID yields 1.0, while a stored row that never had the value set reads the
		// column default 2.0.
		float rvalue = 1.0f;
		try
		{
			
			String sqlwhere = " " + TAB_DEV_ID1 + " = ?";
			String whereArgs[] = new String[] {aesEncodeString(devUID)} ;
			
			Cursor cur = db.query(DB_CAMERAS, 
					new String[] { TAB_INTERCOM_AMP},
					sqlwhere, whereArgs,
					null, null, ORDER_BY_ID);
			
			if(cur.moveToFirst())
			{
				 rvalue = cur.getFloat(0) ;				
			}
			cur.close();
		}
		catch(Exception e)
		{
		}
			
		return rvalue ;		
	}
	/**get special camera name
	 * @param DID
	 * @return camera name if camera exist
	 * else null
	 */
	public String querySystemName(String DID)
	{
		// Uses the connection held by this instance, so it fails once close() has run.
		return querySystemName(db, DID) ;
	}
	
	private static String querySystemName(Context context,String DID)
	{
		SQLiteDatabase db = null ;
		String rvalue = null ;
		try {
			// Opens and closes its own connection, which the static addCamera needs because it has
			// no instance.
			db = getDevicesDb(context) ;
			rvalue = querySystemName(db, DID) ;
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
		finally
		{
			dbClose(db) ;
		}
		return rvalue ;
	}

	private static String querySystemName(SQLiteDatabase db,String DID)
	{		
		String sqlwhere = " " + TAB_DEV_ID1 + " = ?";
		// Returns null only when no row matches or the query throws. A matching row with an empty
		// or NULL name gives "".
		String whereArgs[] = new String[] {aesEncodeString(DID)} ;
		String rvalue = null ;
		try
		{
			Cursor cur = db.query(DB_CAMERAS, 
					new String[] { TAB_CAM_NAME},
					sqlwhere, whereArgs,
					null, null, ORDER_BY_ID);
			
			if(cur.moveToFirst())
			{
				rvalue = aesDecodeString(cur.getString(0)) ;
			}
			cur.close();
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
			
		return rvalue ;
	}

	/**
	 * 刪除全部相機資訊
	 */
	public static void deleteAll(Context context) throws Exception
	{
		SQLiteDatabase db = null ;
		try
		{
			// Only TabCameras is dropped and recreated; the PIN row in TabPara is kept. Exceptions
			// are caught here, so none reach the caller.
			db = getDevicesDb(context) ;
			db.execSQL(sql_drop_tabcamera) ;
			db.execSQL(sql_create_current_tabcamera) ;
		} 
		catch (Exception e) {
		}
		finally
		{
			dbClose(db) ;
		}
	}

	public static void delete(Context context, int index)
	{
		SQLiteDatabase db = null ;
		try
		{
			db = getDevicesDb(context) ;
			// A missing index deletes nothing and reports nothing.
			db.delete(DB_CAMERAS, " _id = ?", new String[] {String.valueOf(index)});
		}
		catch (Exception e) {
		}
		finally
		{
			dbClose(db) ;
		}
	}
	
	private static long insert(Context context, String DBTab, ContentValues dbValues) {
		long value = -1 ;
		SQLiteDatabase db = null ;
		try {
			db = getDevicesDb(context) ;
			// SQLiteDatabase.insert itself returns -1 on failure, so -1 covers both that and a
			// caught exception.
			value = db.insert(DBTab, null, dbValues);
		}
		catch(Exception e)
		{
		}
		finally
		{
			dbClose(db) ;
		}
		return value ;
	}
	
	private static long insert(SQLiteDatabase db, String DBTab, ContentValues dbValues)
	{
		// Does not close db; the connection belongs to the caller, here the upgrade in progress.
		long value = -1 ;
		try {
			value = db.insert(DBTab, null, dbValues);
		}
		catch(Exception e)
		{
		}

		return value ;
	}
	
	private static long update(Context context, String DBTab, ContentValues dbValues, long index) {
		long value = -1 ;
		SQLiteDatabase db = null ;
		try
		{
			db = getDevicesDb(context) ;
			// Matches one row by _id and returns how many rows changed.
			value = db.update(DBTab, dbValues, " " + TAB_ID + " = ?", new String[] {String.valueOf(index)});
		}
		catch(Exception e)
		{
		}
		finally
		{
			dbClose(db) ;
		}
		return value ;
	}
	
	public void close()
	{
		// Afterwards, instance reads throw on the closed connection; their catch blocks return
		// defaults.
		dbClose(db) ;
	}
	
	private static SQLiteDatabase getDevicesDb(Context context)
	{
		// Each call builds a new Helper, so the caller owns the returned connection and must close
		// it.
		SQLiteDatabase db = new Helper(context).getWritableDatabase() ;
		return db ;
	}
	
	private static void dbClose(SQLiteDatabase db)
	{
		dbClose(db, null) ;
	}
	
	private static void dbClose(SQLiteDatabase db, Cursor cur)
	{
		// Accepts null so finally blocks can call it even when getDevicesDb threw before
		// assignment.
		if(cur != null)
			cur.close();
		if(db != null)
			db.close();
 	}
	
	////////////////////////////////////////////////////////////////////////////////////
	private static String aesEncodeString(String sText)
	{
	        // Empty input maps to "". Otherwise the text's default-charset bytes are AES-CBC
	        // encrypted with PKCS5 padding, Base64-encoded and reversed. Example: 5 bytes pad to
	        // 16 bytes of ciphertext, which become 24 Base64 characters.
	        if (sText == null || sText.length() <= 0) {
	            return "";
	        }        
	        byte[] iv = getIv();
	        byte[] key = getKey();
	        byte[] plaintext = sText.getBytes();
	        byte[] ciphertext = EncryptAES(iv, key, plaintext);
	        return encodeString(ciphertext);		
	}
	
	private static String encodeString(byte[] buf)
	{
		String strData = Base64.base64Encode(buf) ;
		StringBuffer sb = new StringBuffer(strData) ;
		
		//reverse string
		sb = sb.reverse() ;
		
		return sb.toString() ;
	}
	
	private static String aesDecodeString(String sText)
	{
        // Empty or NULL columns read as "". If decryption fails, DecryptAES returns null and new
        // String(null) throws, so the caller's catch block handles the row.
        if (sText == null || sText.length() <= 0) {
            return "";
        }        
        byte[] iv = getIv();
        byte[] key = getKey();
        byte[] raw = decodeStringToBlob(sText);
        byte[] plaintext = DecryptAES(iv, key, raw);
        return new String(plaintext);		
	}
	
	private static String decodeString(String sText)
	{
		// Base64 and reversal only, without AES: the format the V4 readers expect for DID,
		// password and PIN.
		if(sText == null || sText.length() <= 0)
			return "" ;
		
		return new String( decodeStringToBlob(sText) );
	}
	
    private static byte[] decodeStringToBlob(String sText)
	{
    	StringBuffer sb = new StringBuffer(sText) ;
    	
    	//reverse string
    	sb = sb.reverse() ; 
		// Reversal comes before Base64 decoding because encodeString reversed after encoding.
		byte[] data = sb.toString().getBytes();
		
		return Base64.base64Decode(data, 0, data.length);
	}

	private static byte[] EncryptAES(byte[] iv, byte[] key, byte[] plaintext)
    {
	        // Returns null on any failure, such as a bad key or IV length or an unavailable
	        // cipher.
	        try
	        {
	            IvParameterSpec ivSpec = new IvParameterSpec(iv);
	            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
	            return cipher.doFinal(plaintext);
	        }
	        catch (Exception e)
	        {
	        	return null;
	        }
    }

    private static byte[] DecryptAES(byte[] iv, byte[] key, byte[] ciphertext)
    {
	        // Returns null when padding or key checks fail, for example on text not written by
	        // EncryptAES with the same key and IV.
	        try
	        {
	            IvParameterSpec ivSpec = new IvParameterSpec(iv);
	            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
	            return cipher.doFinal(ciphertext);
	        }
	        catch (Exception e)
	        {
	        	return null;
	        }
    }

    private static byte[] getIv()
    {
        // Converted with the default charset on every call.
        return ivAES_V5.getBytes();
    }

    private static byte[] getKey()
    {
        return keyAES_V5.getBytes();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    
    private static List<P2PDevParam> getDevicesListV4(SQLiteDatabase db)
	{
		// Reads the pre-AES layout: name and model as stored, DID and password through
		// decodeString. Authorization and intercom values are not read. In the shown code it is
		// called only from encryptDatabase.
		List<P2PDevParam> ofs = new ArrayList<P2PDevParam>() ;
		
		try
		{
			Cursor cur = db.query(DB_CAMERAS, 
					new String[] { TAB_ID , TAB_CAM_NAME , TAB_DEV_ID1, 
							TAB_DEV_ID2, TAB_DEV_ID3, TAB_VIEW_PWD, TAB_SNAPSHOT,
							TAB_DEV_MODEL},
					null, null, null, null,
                    ORDER_BY_ID);
			while(cur.moveToNext())
			{
				P2PDevParam fs = new P2PDevParam() ;
				fs.setIndex(cur.getLong(0));
				fs.setCamName(cur.getString(1));
				fs.setDID(decodeString(cur.getString(2)));
				fs.setViewPassword(decodeString(cur.getString(5)));
				fs.setSnapshot(cur.getBlob(6));
				fs.setModel(cur.getString(7)) ;
				ofs.add(fs) ;
				if(DEBUG) Log.d(TAG, "V4 pos:" + cur.getPosition()
						+ " index:" + fs.getIndex()
						+ " name:" + fs.getCamName()
						+ " did:" + fs.getDID()
						+ " model:" + fs.getModel()
						+ " Authorized:" + fs.getAuthorization()) ;
			}
			
			cur.close();
		}
		catch(Exception e)
		{
		}
			
		return ofs ;
	}
	
    private static List<P2PDevParam> getDevicesListV5(SQLiteDatabase db)
	{
		// Current-layout reader: the name, DID, password and model are decrypted, and rows come
		// back in ascending _id order. If one row throws, the list keeps the rows read before it.
		List<P2PDevParam> ofs = new ArrayList<P2PDevParam>() ;
		
		try
		{
			Cursor cur = db.query(DB_CAMERAS, 
					new String[] { TAB_ID , TAB_CAM_NAME , TAB_DEV_ID1, 
					TAB_DEV_ID2, TAB_DEV_ID3, TAB_VIEW_PWD, TAB_SNAPSHOT,
					TAB_DEV_MODEL, TAB_AUTHORIZED, TAB_INTERCOM_AMP},
					null, null, null, null,
                    ORDER_BY_ID);
			while(cur.moveToNext())
			{
				P2PDevParam fs = new P2PDevParam() ;
				fs.setIndex(cur.getLong(0));
				fs.setCamName(aesDecodeString(cur.getString(1)));
				fs.setDID(aesDecodeString(cur.getString(2)));
				fs.setViewPassword(aesDecodeString(cur.getString(5)));
				fs.setSnapshot(cur.getBlob(6));
				fs.setModel(aesDecodeString(cur.getString(7))) ;
				fs.setAuthorized(cur.getInt(8)) ;
				fs.setIntercomAmplification(cur.getFloat(9)) ;
				ofs.add(fs) ;
				if(DEBUG) Log.i(TAG, "V5 pos:" + cur.getPosition()
						+ " index:" + fs.getIndex()
						+ " name:" + fs.getCamName()
						+ " did:" + fs.getDID()
						+ " model:" + fs.getModel()
						+ " auth:" + fs.getAuthorization()
						+ " amp:" + fs.getIntercomAmplification()) ;
			}
			cur.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "getDevicesListV5 exception:" + e.toString()) ;
		}
			
		return ofs ;
	}
    
    private static int getCountV5(SQLiteDatabase db)
    {
    	int count = 0 ;
    	Cursor cur ;
    	try
    	{
        	// Counts all rows in TabCameras. A query failure returns 0 at once, and a failure
        	// while closing is ignored.
        	cur = db.query(DB_CAMERAS,
        			new String[]{TAB_ID, TAB_CAM_NAME},
        			null, null, null, null, null) ;
        	if(cur == null) return count ;
        	count = cur.getCount() ;
    	}
    	catch(Exception e){return count;}
    	try
    	{
    		cur.close() ;
    	}
    	catch(Exception e){}
    	
		return count ;
    }

    private static PinCodeParam getPinCodeV4(SQLiteDatabase db)
    {
    	// Reads only the lowest-_id row and decodes the PIN with Base64 only, matching the pre-AES
    	// format.
    	PinCodeParam pincodeParam = new PinCodeParam(); 	 
    	try
    	{
			Cursor cur = db.query(DB_PARAM, 
					new String[] { TAB_ID , TAB_PIN_CODE , TAB_RESERV1 },
					null, null, null, null,
                  ORDER_BY_ID);
			if(cur.moveToNext())
			{
				pincodeParam.setIndex(cur.getLong(0)) ;
				pincodeParam.setPinCode( decodeString( cur.getString(1)) ) ;
			}
			cur.close();
    	}
    	catch(Exception e) {  }
    	return pincodeParam ;
    }
    
    private static PinCodeParam getPinCodeV5(SQLiteDatabase db)
    {
    	// Same lookup as getPinCodeV4, but it decrypts the PIN with AES.
    	PinCodeParam pincodeParam = new PinCodeParam(); 	 
    	try
    	{
			Cursor cur = db.query(DB_PARAM, 
					new String[] { TAB_ID , TAB_PIN_CODE , TAB_RESERV1 },
					null, null, null, null,
                  ORDER_BY_ID);
			if(cur.moveToNext())
			{
				pincodeParam.setIndex(cur.getLong(0)) ;
				pincodeParam.setPinCode( aesDecodeString( cur.getString(1)) ) ;
			}
    	}
    	catch(Exception e) {}

    	return pincodeParam ;
    }

}
