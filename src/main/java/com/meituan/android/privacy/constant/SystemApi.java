/*
 * Groups string keys, one nested interface per system service, each key naming a guarded call.
 * Every key in a group starts with that group's PREFIX. ContentResolver also holds three short
 * suffix strings that carry no prefix. Fields of an interface are implicitly public, static and
 * final, and these Strings are compile-time constants, so Java copies their values into every
 * class that reads them. A changed value therefore only reaches a caller once that caller is
 * recompiled.
 */
package com.meituan.android.privacy.constant;

public interface SystemApi {

	/**
	 * Each PREFIX is the exact leading text of every key in its group, dot included, so a
	 * startsWith test on PREFIX selects the whole group; for example "pm.qIActivities" starts with
	 * "pm.".
	 */
	public interface PackageManager {
		final String PREFIX = "pm.";
		final String GET_INSTALLED_PACKAGES = "pm.gIPackage";
		final String GET_INSTALLED_APPLICATIONS = "pm.gIApplications";
		final String QUERY_INTENT_ACTIVITIES = "pm.qIActivities";
		final String QUERY_INTENT_ACTIVITY_OPTIONS = "pm.qIAOptions";
		final String GET_LAUNCH_INTENT_FOR_PACKAGE = "pm.gLIFPackage";
	}

	public interface SensorManager {
		final String PREFIX = "sensormgr.";
		final String GET_DEFAULT_SENSOR = "sensormgr.getDefSensor";
		final String REGISTER_LISTENER = "sensormgr.regListener";
	}

	/**
	 * Several keys here differ only by a trailing underscore segment, such as "_US" and "_USC" on
	 * OPEN_FILE_DESCRIPTOR, which keeps same-named calls under separate keys.
	 */
	public interface ContentResolver {
		final String PREFIX = "contentresolver.";
		final String OPEN_FILE_DESCRIPTOR_US = "contentresolver.oFDescriptor_US";
		final String OPEN_FILE_DESCRIPTOR_USC = "contentresolver.oFDescriptor_USC";
		final String OPEN_TYPED_ASSET_FILE_DESCRIPTOR_USB = "contentresolver.oTAFDescriptor_USB";
		final String OPEN_TYPED_ASSET_FILE_DESCRIPTOR_USBC = "contentresolver.oTAFDescriptor_USBC";
		final String OPEN_TYPED_ASSET_FILE = "contentresolver.oTAFile";
		final String OPEN_INPUT_STREAM = "contentresolver.oIStream";
		final String OPEN_ASSET_FILE_DESCRIPTOR_US = "contentresolver.oAFDescriptor_US";
		final String OPEN_ASSET_FILE_DESCRIPTOR_USC = "contentresolver.oAFDescriptor_USC";
		final String OPEN_OUTPUT_STREAM_U = "contentresolver.oOStream_U";
		final String OPEN_OUTPUT_STREAM_US = "contentresolver.oOStream_US";
		/**
		 * The three query keys share "contentresolver.q" and are told apart by "_USBC", "_USSSS"
		 * and "_USSSSC". The last two differ only by the final C, so "contentresolver.q_USSSS" is
		 * a string prefix of "contentresolver.q_USSSSC" and only an exact match tells them apart.
		 */
		final String QUERY_USBC = "contentresolver.q_USBC";
		final String QUERY_USSSS = "contentresolver.q_USSSS";
		final String QUERY_USSSSC = "contentresolver.q_USSSSC";
		final String UPDATE = "contentresolver.u";
		final String INSERT = "contentresolver.i";
		final String DELETE = "contentresolver.d";

		/**
		 * Unlike the keys above, these three values begin with an underscore and have no PREFIX,
		 * so none of them is a complete key on its own; each is two letters after the underscore.
		 */
		final String SUFFIX_STORAGE = "_st";
		final String SUFFIX_CALENDAR = "_ca";
		final String SUFFIX_CONTACTS = "_co";
	}

	public interface Clipboard {
		final String PREFIX = "clpb.";
		final String GET_TEXT = "clpb.getTxt";
		final String HAS_TEXT = "clpb.hasText";
		final String SET_TEXT = "clpb.setTxt";
		final String HAS_PRIMARY_CLIP = "clpb.hasPrimClip";
		final String GET_PRIMARY_CLIP_DESCRIP = "clpb.getPrimClipDescrip";
		final String GET_PRIMARY_CLIP = "clpb.getPrimClip";
		final String SET_PRIMARY_CLIP = "clpb.setPrimClip";
		final String CLEAR_PRIMARY_CLIP = "clpb.clearPrimClip";
	}

	public interface AudioRecord {
		final String PREFIX = "ad.";
		final String START_RECORDING = "ad.startRecording";
		final String STOP = "ad.stop";
		final String READ = "ad.read";
	}

	public interface CameraManager {
		final String PREFIX = "cameramanager.";
		final String OPEN_CAMERA_SES = "cameramanager.oCamera_SES";
		final String OPEN_CAMERA_SSH = "cameramanager.oCamera_SSH";
	}

	public interface Camera {
		final String PREFIX = "cmr.";
		final String TAKE_PIC = "cmr.takePic";
	}

	public interface MediaRecorder {
		final String PREFIX = "md.";
		final String START = "md.start";
		final String PAUSE = "md.pause";
		final String RESUME = "md.resume";
		final String STOP = "md.stop";
		final String PREPARE = "md.prepare";
	}

	public interface BluetoothAdapter {
		final String PREFIX = "bluetoothadapter.";
		final String GET_STATE = "bluetoothadapter.gState";
		final String IS_ENABLED = "bluetoothadapter.iEnabled";
		final String GET_REMOTE_DEVICE_S = "bluetoothadapter.gRDevice_S";
		final String GET_REMOTE_DEVICE_B = "bluetoothadapter.gRDevice_B";
		final String ENABLE = "bluetoothadapter.e";
		final String DISABLE = "bluetoothadapter.d";
		final String GET_ADDRESS = "bluetoothadapter.gAddress";
		final String IS_DISCOVERING = "bluetoothadapter.iDiscovering";
		final String START_DISCOVERY = "bluetoothadapter.sDiscovery";
		final String CANCEL_DISCOVERY = "bluetoothadapter.cDiscovery";
		final String GET_NAME = "bluetoothadapter.gName";
		final String GET_BONDED_DEVICES = "bluetoothadapter.gBDevices";
		final String LISTEN_USING_INSECURE_RFCOMM_WITH_SERVICE_RECORD = "bluetoothadapter.lUIRWSRecord";
		final String LISTEN_USING_RFCOMM_WITH_SERVICE_RECORD = "bluetoothadapter.lURWSRecord";
		final String GET_PROFILE_PROXY = "bluetoothadapter.gPProxy";
		final String GET_PROFILE_CONNECTION_STATE = "bluetoothadapter.gPCState";
		final String GET_BLUETOOTH_LE_ADVERTISER = "bluetoothadapter.gBLAdvertiser";

		/**
		 * The two START_LE_SCAN keys share "startLScan" and differ only by "_B" and "_UB";
		 * STOP_LE_SCAN has no suffix.
		 */
		final String START_LE_SCAN_B = "bluetoothadapter.startLScan_B";
		final String START_LE_SCAN_UB = "bluetoothadapter.startLScan_UB";
		final String STOP_LE_SCAN = "bluetoothadapter.stopLScan";

	}

	public interface BluetoothLeScanner {
		final String PREFIX = "bluetoothlescanner.";
		/**
		 * START_SCAN has "_S", "_LSS" and "_LSP" forms and STOP_SCAN has "_S" and "_P", each a
		 * separate constant with its own value.
		 */
		final String START_SCAN_S = "bluetoothlescanner.startScan_S";
		final String STOP_SCAN_S = "bluetoothlescanner.stopScan_S";
		final String FLUSH_PENDING_SCAN_RESULTS = "bluetoothlescanner.fPSResults";
		final String START_SCAN_LSS = "bluetoothlescanner.startScan_LSS";
		final String START_SCAN_LSP = "bluetoothlescanner.startScan_LSP";
		final String STOP_SCAN_P = "bluetoothlescanner.stopScan_P";
	}

	public interface Bluetooth {

		/**
		 * This PREFIX does not match keys of BluetoothAdapter or BluetoothLeScanner, because the
		 * dot sits where those have 'a' or 'l', so
		 * "bluetoothadapter.gState".startsWith("bluetooth.") is false.
		 */
		final String PREFIX = "bluetooth.";
		final String GET_CONNECTED_DEVICES = "bluetooth.gCDevices";
		final String GET_DEVICES_MATCHING_CONNECTION_STATES = "bluetooth.gDMCStates";
		final String GET_CONNECTION_STATE = "bluetooth.gCState";
	}

	public interface Wifi {
		final String PREFIX = "wifi.";
		final String START_SCAN = "wifi.sScan";
		final String MAC_ADDRESS = "wifi.gMAddress";
		final String CONNECTION_INFO = "wifi.gCInfo";
		final String SCAN_RESULTS = "wifi.gSResults";
		final String CONFIGURED_NETWORKS = "wifi.gCNetworks";
		final String HARDWARE_ADDRESS = "wifi.gHAddress";
		final String START_LOCAL_ONLY_HOTSPOT = "wifi.sLOHotspot";
		final String START_WPS = "wifi.sWps";
	}

	public interface Location {
		final String PREFIX = "loc.";
		final String ADD_GPS_STATUS_LISTENER = "loc.aGSListener";
		final String REMOVE_GPS_STATUS_LISTENER = "loc.rGSListener";
		/**
		 * The two ADD_NMEA_LISTENER keys differ only in "_O" versus "_OH", and the first value is
		 * a string prefix of the second.
		 */
		final String ADD_NMEA_LISTENER_O = "loc.aNListener_O";
		final String ADD_NMEA_LISTENER_OH = "loc.aNListener_OH";
		final String REMOVE_NMEA_LISTENER = "loc.rNListener";
		final String REQUEST_LOCATION_UPDATES = "loc.rLUpdates";
		/**
		 * These four RLU_ keys extend REQUEST_LOCATION_UPDATES's value "loc.rLUpdates" with an
		 * underscore suffix, so a prefix test on that value matches all five keys; use equals to
		 * pick one. REMOVE_UPDATES, "loc.rUpdates", is not matched.
		 */
		final String RLU_LFCP = "loc.rLUpdates_lfCP";
		final String RLU_SLFP = "loc.rLUpdates_SlfP";
		final String RLU_SLFL = "loc.rLUpdates_SlfL";
		final String RLU_SLFLL = "loc.rLUpdates_SlfLL";
		final String REMOVE_UPDATES = "loc.rUpdates";
		final String LAST_KNOWN_LOCATION = "loc.gLKLocation";
		final String GPS_STATUS = "loc.gGStatus";
		final String REGISTER_GNSS_STATUS_CALLBACK = "loc.rGSCallback";
		final String UNREGISTER_GNSS_STATUS_CALLBACK = "loc.uGSCallback";
	}

	public interface Subscription {
		final String PREFIX = "subscription.";
		final String SUBSCRIPTION_IN_GROUP = "subscription.gSIGroup";
		final String ACTIVE_SUBSCRIPTION_INFO = "subscription.gASInfo";
		final String ACTIVE_SUBSCRIPTION_INFO_LIST = "subscription.gASIList";
		final String ACTIVE_SUBSCRIPTION_INFO_COUNT = "subscription.gASICount";
		final String ACTIVE_SUBSCRIPTION_INFO_FOR_SIM_SLOT_INDEX = "subscription.gASIFSSIndex";
		final String OPPORTUNISTIC_SUBSCRIPTIONS = "subscription.gOSubscriptions";
		final String ACTIVE_SUBSCRIPTION_ID = "subscription.iASId";
	}

	public interface Telecom {

		final String PREFIX = "telecom.";
		final String TTY_SUPPORTED = "telecom.iTSupported";
		final String IN_CALL = "telecom.iICall";
		final String IN_MANAGED_CALL = "telecom.iIMCall";
		final String IS_VOICE_MAIL_NUMBER = "telecom.iVMNumber";
		final String USER_SELECTED_OUTGOING_PHONE_ACCOUNT = "telecom.gUSOPAccount";
		final String DEFAULT_OUTGOING_PHONE_ACCOUNT = "telecom.gDOPAccount";
		final String CALL_CAPABLE_PHONE_ACCOUNTS = "telecom.gCCPAccounts";
		final String SELF_MANAGED_PHONE_ACCOUNTS = "telecom.gSMPAccounts";
		final String SHOW_IN_CALL_SCREEN = "telecom.sICScreen";
		final String GET_VOICE_MAIL_NUMBER = "telecom.gVMNumber";
		/**
		 * Telephony also has a LINE1_NUMBER, "tel.gL1Number"; the two share a field name but are
		 * distinct strings because their prefixes differ.
		 */
		final String LINE1_NUMBER = "telecom.gL1Number";
	}

	public interface Telephony {

		/**
		 * This PREFIX is "tel.", shorter than Telecom's "telecom.".
		 * "telecom.iICall".startsWith("tel.") is false because the fourth character is 'e', not
		 * '.'.
		 */
		final String PREFIX = "tel.";

		final String IMEI = "tel.gImei";
		/**
		 * Each _SLOT_INDEX key is its base key plus "_i", as "tel.gImei" and "tel.gImei_i", so the
		 * base value is a string prefix of its slot variant.
		 */
		final String IMEI_SLOT_INDEX = "tel.gImei_i";
		final String ANDROID_ID = "tel.gAId";
		final String MEID = "tel.gMeid";
		final String MEID_SLOT_INDEX = "tel.gMeid_i";
		final String DEVICE_ID = "tel.gDId";
		final String DEVICE_ID_SLOT_INDEX = "tel.gDId_i";
		final String SERIAL = "tel.gS";
		final String SUBSCRIBER_ID = "tel.gSId";
		final String LINE1_NUMBER = "tel.gL1Number";
		final String CELL_LOCATION = "tel.gCLocation";
		final String ALL_CELL_INFO = "tel.gACInfo";
		final String NEIGHBORING_CELL_INFO = "tel.gNCInfo";
		final String REQUEST_CELL_INFO_UPDATE = "tel.rCIUpdate";
		final String SERVICE_STATE = "tel.gSState";
		final String SIM_OPERATOR = "tel.gSOperator";
		final String NETWORK_TYPE = "tel.gNType";
		final String DATA_NETWORK_TYPE = "tel.gDNType";
		final String VOICE_MAIL_NUMBER = "tel.gVMNumber";
		final String SIM_SERIAL_NUMBER = "tel.gSSNumber";
		final String LISTEN_LOCATION_EVENTS = "tel.lLEvents";

	}

}
