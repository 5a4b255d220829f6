/*
 * Picks a drive backend by name. "GoogleDrive" or "Dropbox", matched ignoring case, returns that
 * module's own getInstatnce result. Any other name returns null, and a null name throws
 * NullPointerException.
 */
package com.zenrelin.googledrive;

import android.content.Context;
import android.util.Log;

public abstract class JswDriveManager implements JswBaseDriveApi{
    public static JswDriveManager getInstatnce(Context context,
            String drive, String key,String code) {
        JswDriveManager manager = null;
        
        Log.v("hsc", "bindingDrive = " + drive);
        //if use GoogleDrive
        if(drive.equalsIgnoreCase("GoogleDrive") ){
            manager = JswGoogleDriveModule.getInstatnce(context, key, code);
        }//if use Dropbox
        else if((drive.equalsIgnoreCase("Dropbox"))){
            manager = JswDropboxModule.getInstatnce(context, key, code);
        }

        return manager;
    }
}
