package com.velvotro.android.phoenix.utility.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Provides access to application information.  This class should not be instantiated on it's own.  Rather, the getInstance and initialize methods should be used to work with the singleton instance.
 */
public class PMAppInfo {
	
	/**
	 * Null until initialize is called; each later initialize call replaces the instance with
	 * freshly read values.
	 */
	private static PMAppInfo _instance	=   null;
	private String _carrier				=	"unknown";
	private String _mnc					=   "unknown";
	private String _mcc					=   "unknown";
	private String _model;
	private String _manufacturer;
	private String _osVersion;
	/**
	 * Stays true if the package lookup below fails.
	 */
	private boolean _debuggable			=   true;
	private int _displayWidth;
	private int _displayHeight;
	private long _appOpenTime;
	private long _appForegroundTime;
	private String _ua					= "";
	/**
	 * Replaced by the display's densityDpi in the constructor.
	 */
	private int _screenDensity			= DisplayMetrics.DENSITY_DEFAULT;
	private String _sid					= "";
	private String _phoneNumber			= "";
	
	/**
	 * Provides access to the singleton instance.  Note that this will be null until initialize has been called.
	 * @see	#initialize
	 * @return	singleton instance.
	 */
	public static PMAppInfo getInstance() {
		return _instance;
	}
	
	/**
	 * Initializes the singleton instance.  This should only be called once.  Should not be instantiated on it's own.
	 * @param context	Context to use to open the application information
	 * @param packageName  	String representing the application package name.
	 * @see	#getInstance
	 */
	public static void initialize(Context context, String packageName) {
		_instance = new PMAppInfo(context, packageName);
	}

	/**
	 * Constructs the instance.  Do not call this constructor on it's own, initialize to set the singleton instance.
	 * @param context	Context to use to open phone related information
	 * @param packageName  	String representing the application package name.
	 */
	PMAppInfo(Context context, String packageName) {
		WindowManager windowManager		= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display					= windowManager.getDefaultDisplay();
		// Width and height are read once here, so they reflect the orientation at construction
		// time.
		_displayWidth					= display.getWidth();
		_displayHeight					= display.getHeight();
		_model							= Build.MODEL;
		_manufacturer					= Build.MANUFACTURER;
		_osVersion						= Build.VERSION.RELEASE;
		
		DisplayMetrics metrics			= new DisplayMetrics();
		display.getMetrics(metrics);
		_screenDensity					= metrics.densityDpi;
		
		TelephonyManager telephonyManager 	= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator            	= telephonyManager.getNetworkOperator();
		String networkOperatorName         	= telephonyManager.getNetworkOperatorName();
		_phoneNumber                        = telephonyManager.getLine1Number();
		// Null is replaced with an empty string so the getter never returns null.
		if (_phoneNumber == null)
			{ _phoneNumber = ""; }
		
		// The operator number of the current service state, as the telephony manager reports it
		_sid								= networkOperator;
		if (_sid == null)
			{ _sid = ""; }
		
		// The operator string is the MCC followed by the MNC, e.g. "310260" gives MCC "310" and
		// MNC "260". A string of exactly three characters leaves the MNC empty, which becomes
		// "unknown".
		if (networkOperator != null && networkOperator.length() >= 3) {
			_mcc						= networkOperator.substring(0, 3);
			_mnc						= networkOperator.substring(3);
			if (_mcc.equals("")) {_mcc = "unknown";};
			if (_mnc.equals("")) {_mnc = "unknown";};
		}
		
		// The carrier stays "unknown" when the name is null or empty.
		if (networkOperatorName != null) {
				_carrier = networkOperatorName;
				if (_carrier.equals("")) {_carrier = "unknown";};
		}
		
		// On NameNotFoundException the debuggable flag keeps its default of true.
		try {
		     ApplicationInfo appInfo    = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		     _debuggable				= (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			PMLog.e("PMAppInfo/init: Unable to locate package name!");
			e.printStackTrace();
		}
		
		// Generate UA String
		// <webkit_version> ([runtime;] <device_make>; <model_number>; <os_version>; <language>) <html_rendering_apps>
		WebView dummyView		= new WebView(context);
		WebSettings dummySettings = dummyView.getSettings();
		_ua						= dummySettings.getUserAgentString();
	}
	
	/**
	 * Provides the cellular carrier for the device.
	 * @return	String representing the cellular carrier
	 */
	public String getCarrier() {
		return _carrier;
	}
	
	/**
	 * Provides the mobile country code for the device.
	 * @return	String representing the mobile country code.
	 */
	public String getMCC() {
		return _mcc;
	}

	/**
	 * Provides the mobile network code for the device.
	 * @return	String representing the mobile network code
	 */
	public String getMNC() {
		return _mnc;
	}

	public String getDevice() {
		return _model;
	}

	public String getSID() {
		return _sid;
	}
	
	public String getManufacturer() {
		return _manufacturer;
	}
	
	public String getOSVersion() {
		return _osVersion;
	}
	
	public boolean getDebuggable() {
		return _debuggable;
	}
	
	public int getDisplayHeight() {
		return _displayHeight;
	}

	public int getDisplayWidth() {
		return _displayWidth;
	}

	/**
	 * Setting the open time also resets the foreground time to the same value.
	 */
	public void setAppOpenTime(long a_appOpenTime) {
		_appForegroundTime			= a_appOpenTime;
		this._appOpenTime			= a_appOpenTime;
	}

	public long getAppOpenTime() {
		return _appOpenTime;
	}

	public void setAppForegroundTime(long a_appForegroundTime) {
		this._appForegroundTime		= a_appForegroundTime;
	}

	public long getAppForegroundTime() {
		return _appForegroundTime;
	}
	
	public String getUserAgentString() {
		return _ua;
	}
	
	public int getScreenDensity() {
		return _screenDensity;
	}
	
	public String getPhoneNumber() {
		return _phoneNumber;
	}

}
