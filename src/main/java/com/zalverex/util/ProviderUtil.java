/*
 * Reads device settings by name from the parameter table of a content provider and builds a peer
 * identifier from the device MAC and OUI. Each settings getter goes through getProviderData, which
 * returns the value column of the first matching row. The numeric getters parse that value and
 * fall back to 0, and getTracker falls back to a built-in tracker URL. One shared instance keeps
 * the context passed when it was first created.
 */
package com.zalverex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalverex.Constant;
import com.zalverex.configuration.DeviceConfiguration;

public class ProviderUtil {
    private String TAG = ProviderUtil.class.getSimpleName();
    private static ProviderUtil mInstance;
    private Context mContext;
    private String fullClassName = "com.zalverex.configuration.DeviceConfiguration";
    private String macMethodName = "getMac";
    private String ouiMethodName = "getOUI";
    private String KEY_PROVIDER_URI_AUTHORITY = "com.zalverex.streamnet.datamodel";
    private String KEY_TABLE_NAME_PARAMETER = "tab_parameter";
    private String mSerialNumber = "Device.DeviceInfo.SerialNumber";
    private String mManufacturerOUI = "Device.DeviceInfo.ManufacturerOUI";
    private String mTrackerUrl = "Device.StreamNet.TrackerServerURL";
    private String mUploadSpeed = "Device.StreamNet.UploadSpeed";
    private String mDownloadSpeed = "Device.StreamNet.DownloadSpeed";
    private String mMaxConnectionCount = "Device.StreamNet.MaxConnectionCount";

    private ProviderUtil(Context context) {
        this.mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed in
     * later calls are ignored.
     */
    public static synchronized ProviderUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProviderUtil(context);
        }
        return mInstance;
    }
    
	/**
	 * get peerid.
	 * 
	 * @return oui_mac
	 */
	public String getPeerId() {
		return getDefaultPeerId();
	}

	private String getDefaultPeerId() {
		DeviceConfiguration dcf = new DeviceConfiguration();
		// MAC
		String mac = dcf.getMac(mContext);
		// OUI
		String oui = dcf.getOUI();

		if (mac != null) {
			mac = mac.replace(":", "");
		}
		// Only the part before the first underscore is kept; an OUI without an underscore is used
		// whole.
		if (oui != null && oui.indexOf("_") != -1) {
			oui = oui.split("_")[0];
		}

		// Example: MAC AA:BB:CC:DD:EE:FF and OUI 00A1B2_X give 00A1B2_AABBCCDDEEFF. A null MAC or
		// OUI is concatenated as the text null.
		return oui + "_" + mac;
	}

    public String getTracker() {
        String value = getProviderData(mTrackerUrl);
        // getProviderData returns an empty string when no row matches or the query fails, so both
        // cases fall back to the default tracker.
        if (value == null || "".equals(value)) {
            value = Constant.TRACKER;
        }
        Log.i(TAG, "tracker:" + value);
        return value;
    }

    public int getUploadSpeed() {
        return getValue(mUploadSpeed);
    }

    public int getDownloadSpeed() {
        return getValue(mDownloadSpeed);
    }

    public int getMaxConnectionCount() {
        return getValue(mMaxConnectionCount);
    }

    /**
     * Missing, empty and non-numeric values all yield 0, because parseInt throws on them and the
     * exception is caught. A setting stored as 0 therefore looks the same as an absent one.
     */
    private int getValue(String key) {
        int result = 0;
        String value = getProviderData(key);
        Log.d(TAG, key + " : " + value);
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                System.err.println("get " + key + " error :" + e.getMessage());
            }
        }
        return result;
    }

    private String getProviderData(String name) {
        Uri uri = Uri.parse("content://" + KEY_PROVIDER_URI_AUTHORITY + "/"
                + KEY_TABLE_NAME_PARAMETER);
        String[] projection = {
            "value"
        };
        String where = "name=?";
        String[] selectionArgs = {
            name
        };
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs,
                    null);
            // A null cursor makes this call throw, and the catch turns that into the empty-string
            // result; only the first matching row is read.
            if (cursor.moveToNext()) {
                String value = cursor.getString(0);
                Log.d(TAG, name + "=" + value);
                return value;
            }
        } catch (Exception ex) {
            Log.e(TAG, "get provider data error:" + ex.getMessage() + ",key:" + name);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached when no row matches or an error occurred; callers treat the empty string as not
        // set.
        return "";
    }
}
