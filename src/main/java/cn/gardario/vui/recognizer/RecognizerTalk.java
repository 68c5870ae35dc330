/*
 * Runs one voice recognition session. It loads and compiles grammar models, starts recording in
 * online, offline or mixed mode, turns recognizer output into protocol strings, and reports text,
 * protocol or error to the talk listener. init() must follow the constructor: it reads activation
 * data, then creates the recognizer, socket, wakeup, update and full-voice parts. The recognizer's
 * onInitDone then reads grammar, loads models and compiles user data. start() passes activation
 * and network checks before requestStartTalk resets the per-talk fields. Control builds mirror
 * every talk event to a server, and server builds parse remote messages and replay them as local
 * talk events.
 */
package cn.gardario.vui.recognizer;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.gardario.common.DataTool;
import cn.gardario.common.DeviceTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.FileTool;
import cn.gardario.common.ZipTool;
import cn.gardario.common.activate.ActivateCenter;
import cn.gardario.common.activate.IActivateListener;
import cn.gardario.common.download.DownloadCenter;
import cn.gardario.common.download.IDownloadListener;
import cn.gardario.common.logpush.USCLogPush;
import cn.gardario.common.net.Network;
import cn.gardario.common.update.UpdateCenter;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.AppConfig;
import cn.gardario.proguard.RecognizerListener;
import cn.gardario.proguard.Recognizer;
import cn.gardario.proguard.GrammarStruct;
import cn.gardario.proguard.FullVoiceCenter;
import cn.gardario.proguard.FullVoiceType;
import cn.gardario.proguard.FullVoiceCenterListener;
import cn.gardario.proguard.FullVoiceCenterOperate;
import cn.gardario.proguard.WakeupRecognitionListener;
import cn.gardario.proguard.WakeupPlugin;
import cn.gardario.proguard.LanPvrListener;
import cn.gardario.proguard.LanPvrThread;
import cn.gardario.proguard.RecordingListener;
import cn.gardario.proguard.RecordManager;
import cn.gardario.proguard.Base64;
import cn.gardario.proguard.ClientSocketListener;
import cn.gardario.proguard.IpScanner;
import cn.gardario.proguard.IpTester;
import cn.gardario.proguard.ServerSocketListener;
import cn.gardario.proguard.ClientSocket;
import cn.gardario.proguard.SocketServer;
import cn.gardario.proguard.RcServer;
import cn.gardario.proguard.UpnpClient;
import cn.gardario.proguard.UpnpServer;
import cn.gardario.vui.control.IControl3Listener;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.grammar.IGrammarListener;
import cn.gardario.vui.grammar.IGrammarOperate;
import cn.gardario.vui.newchannel.INewChannelListener;
import cn.gardario.vui.newchannel.INewChannelOperate;
import cn.gardario.vui.server.IServer3Listener;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.update.IUpdateListener;
import cn.gardario.vui.update.IUpdateOperate;
import cn.gardario.vui.util.ActivateUtil;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.DeviceInfo;
import cn.gardario.vui.util.OldData;
import cn.gardario.vui.util.TransferData;
import cn.gardario.vui.wakeup.IWakeupListener;
import cn.gardario.vui.wakeup.IWakeupOperate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

public class RecognizerTalk {

	/**
	 * Asset that readGrammerData loads when no external grammar file exists. It is also the asset
	 * a server reads and sends on PROTOCAL_GRAMMAR_MG, and the file name a control build uses for
	 * its local copy of the server's grammar.
	 */
	private static final String FILENAME_GRAMMAR_MG = "grammar.mg";

	/**
	 * requestStartTalk compares AppConfig.netMode with these four values. setNetMode accepts any
	 * string. A value that matches none of them leaves the chosen mode as an empty string, which
	 * is then passed to Recognizer.start unless the CPU check changes it.
	 */
	public static final String NET_MODE_DEFAULT = "DEFAULT"; // 默认有网络就是在线，无网络就是离线（如果设备支持）
	public static final String NET_MODE_OFFLINE_ONLY = "OFFLINE_ONLY"; // 只进行离线识别，不进行在线识别，不管有没有网络
	public static final String NET_MODE_ONLINE_ONLY = "ONLINE_ONLY"; // 只进行在线识别，不进行离线识别，无网络则错误提示
	public static final String NET_MODE_WIFI_ONLINE_ONLY = "WIFI_ONLINE_ONLY"; // 只在wifi下进行在线识别，其他情况下都进行离线识别（如果设备支持）

	/**
	 * Values for mRecordingType, read only when SDK recording is disabled. Hand-held and speaker
	 * types make requestStartTalk start RecordManager itself. The wakeup type instead drains the
	 * shared voice queue through MSG_START_RECORDING. When the recording timeout fires, the wakeup
	 * type delivers the current result instead of cancelling.
	 */
	public static final int RECORDING_TYPE_HAND_MIRCO = 0;
	public static final int RECORDING_TYPE_SPEAKER = 1;
	public static final int RECORDING_TYPE_WAKEUP = 2;
	
	/**
	 * what codes for mHandler. getMessageName maps them back to names for the log line at the top
	 * of handleMessage. Both grammar delay messages only log a timeout when they fire.
	 */
	private static final int MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY = 1;
	private static final int MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY = 2;
	/**
	 * 10 * 1000 = 10000 ms, the delay after which an empty grammar from the server is logged as a
	 * timeout.
	 */
	private static final int TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY = 10 * 1000;
	private static final int MSG_RECORDING_MESSAGE_DELAY = 3;
	private static final int MSG_START_RECORDING = 4;
	private static final int MSG_STOP_RECORDING = 5;
	private static final int MSG_START_WAKEUP_RECORDING = 6;
	private static final int MSG_STOP_WAKEUP_RECORDING = 7;
	/**
	 * Static, so every instance shares it. A value of -1 or lower means requestStartTalk posts no
	 * recording timeout. setRecordingTimeout stores only positive values, and setVadEnable(false)
	 * puts it back to -1.
	 */
	private static int TIME_RECORDING_MESSAGE_DELAY = -1;
	/**
	 * Static and true until checkCPUSupport runs. When false, a talk resolved to MODE_OFFLINE
	 * fails with TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON.
	 */
	private static boolean isCPUSupport = true;
	
	public static final int NEW_CHANNEL_CONNECT = 1;
	public static final int NEW_CHANNEL_DISCONNECT = 2;
	public static final int NEW_CHANNEL_ERROR = 3;
	
	/**
	 * Status codes that getErrorUtil turns into fixed messages. Any code it does not list keeps
	 * its value and gets the generic unknown-error message.
	 */
	public static final int TALK_STATUS_ERROR_INIT_CANT_READY = -101001;
	public static final int TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK = -101002;
	public static final int TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON = -101003;
	public static final int MSG_SERVER_PORT_OCCUPY = -101004;
	public static final int MSG_SERVER_LAUNCHER_FAILURE = -101005;
	public static final int MSG_SERVER_SOCKET_CONNECT_FAILURE = -101006;
	public static final int UPDATE_SERVER_PROTOCAL_ERROR = -101007;
	public static final int UPDATE_ERROR_NO_SERVER_FILE_URL = -101008;
	public static final int TALK_STATUS_ERROR_SINGLETALK = -101009;
	public static final int TALK_STATUS_ERROR_CLIENT_DISSCONNECT = -101010;
	public static final int ACTIVATE_SERVER_PROTOCAL_ERROR = -101011;
	public static final int NOT_ACTIVATED_ERROR = -101012;
	
	/**
	 * Keys for getOperate. Each key returns its operate object only when the matching feature is
	 * configured, and null otherwise. Unknown keys also give null.
	 */
	public static final String OPERATE_SERVER = "OPERATE_SERVER";
	public static final String OPERATE_CONTROL = "OPERATE_CONTROL";
	public static final String OPERATE_GRAMMAR = "OPERATE_GRAMMAR";
	public static final String OPERATE_WAKEUP = "OPERATE_WAKEUP";
	public static final String OPERATE_UPDATE = "OPERATE_UPDATE";
	public static final String OPERATE_NEW_CHANNEL = "OPERATE_NEW_CHANNEL";
	public static final String OPERATE_FULLVOICE = "OPERATE_FULLVOICE";
	public static final String OPERATE_FULLVOICE_CENTER = "OPERATE_FULLVOICE_CENTER";
	
	/**
	 * Talk types passed to Recognizer.start and sendText. In setTalkTypeScene they choose which
	 * grammar tags are enabled. The recognizer callbacks compare the same strings to decide
	 * whether a contact, app or free-text result becomes a free-text protocol.
	 */
	public static final String TYPE_COMMAND = "TYPE_COMMAND"; //命令识别
	public static final String TYPE_CONTACT = "TYPE_CONTACT"; //联系人拨号
	public static final String TYPE_APP = "TYPE_APP";  //应用打开
	public static final String TYPE_FREETEXT = "TYPE_FREETEXT"; //自由文本识别
	public static final String TYPE_MUTIPLE = "TYPE_MUTIPLE";
	public static final String TYPE_CONFIRM = "TYPE_CONFIRM";
	
	/**
	 * Marker stored in mOfflineProtocal at the start of each talk and each putCustomText, before
	 * any offline protocol is reported. onPVRResult compares against the same literal.
	 */
	private static final String ORIGIN_OFFLINE_PROTOCOL = "#ORIGIN_OFFLINE_PROTOCOL#";
	
	public static final String TAG = "RecognizerTalk";
	/**
	 * Keys of the user data maps given to setUserData. With net user data on, setUserData sends
	 * the Contact and Apps lists, plus Song, Singer, Album and Setting, under numeric keys.
	 */
	public static final String TAG_COMMAND = "Command";
	public static final String TAG_CONTACT = "Contact";
	public static final String TAG_APPS = "Apps";
	public static final String TAG_SETTING = "Setting";

	/**
	 * 配备场景库 tag
	 */
	public static final String TAG_ALBUM = "Album";
	/**
	 * saveGrammarData never stores a path or cache entry for the Custom or Scene tags. Their data
	 * is rebuilt every time setCustomUserData2 or setSceneCommands clears and refills the tag.
	 */
	public static final String TAG_SONG = "Song";
	public static final String TAG_SINGER = "Singer";
	public static final String TAG_VIDEO = "Video";
	public static final String TAG_CHANNEL = "Channel";
	public static final String TAG_CUSTOM = "Custom";
	public static final String TAG_CITY = "City";
	public static final String TAG_POI = "Poi";
	public static final String TAG_SCENE = "Scene";

	/**
	 * Lower-case tag names inside GrammarStruct. setTalkTypeScene switches them on and off by talk
	 * type, and compileFixData5 skips app and contact while a full-voice scene is active.
	 */
	private static final String TAG_SCENE_COMMAND = "command";
	private static final String TAG_SCENE_NAV = "nav";
	private static final String TAG_SCENE_FM = "fm";
	private static final String TAG_SCENE_MUSIC = "music";
	private static final String TAG_SCENE_APP = "app";
	private static final String TAG_SCENE_CUSTOM = "custom";
	private static final String TAG_SCENE_CONTACT = "contact";
	private static final String TAG_SCENE_AUDIO = "audio";
	private static final String TAG_SCENE_VIDEO = "video";
	private static final String TAG_SCENE_CITY = "city";
	private static final String TAG_SCENE_CONFIRM = "confirm";

	private static final String TAG_SCENE_SETTING = "setting";

	/**
	 * Keys of mParam, the map shared with the scanner, client, tester and socket server.
	 * praseDataFromServerSocket reads the same keys back from a connection's params to fill
	 * DeviceInfo.
	 */
	private static final String TAG_SOCKET_UUID = "UUID";
	private static final String TAG_SOCKET_NAME = "NAME";

	/**
	 * 存放数据文件路径Map和数据Map
	 */
	private Map mGrammarDatFilePath = new HashMap();
	/**
	 * Tag (lower-cased by saveGrammarData) mapped to the last compiled data in the "|line|line|"
	 * form built by transGrammarData. hasNewGrammarData looks lines up in it, and
	 * saveGrammarResume writes it to disk next to the path map. release sets both maps to null,
	 * after which saveGrammarData returns at once.
	 */
	private Map mGrammarDataCache = new HashMap();
	/**
	 * 当model变更或有本地数据变化时，在model重新生成以后，对本地数据重新计算
	 */
	private Map mGrammarResetTask = new HashMap();

	/**
	 * Created by initRecognizer, or lazily in requestStartTalk. Most public setters do nothing
	 * while it is null.
	 */
	Recognizer mRecognizer = null;
	/**
	 * Mode chosen for the current talk. The online and offline transform callbacks read it to
	 * decide whether the offline or online protocol wins.
	 */
	String mRecognizerMode = "MODE_ONLINE";
	/**
	 * True once a result exists that may be reported. offlineTrans2Protocol always sets it,
	 * onlineTrans2Protocol sets it only in online mode, and each start resets it to false.
	 */
	boolean mRecognizerOutput = false;
	/**
	 * Selects the offline fields (true) or the online fields (false) when onTalkResult and
	 * onPVRResult pick a result. It starts each talk as true.
	 */
	boolean mUseOfflineProtocal = true;
	boolean mVADEnabled = true;
	/**
	 * True between onTalkStart and onTalkStop. The recognizer's volume callback is forwarded only
	 * while it holds.
	 */
	boolean mVolumeEnabled = false;
	GrammarStruct mGrammarStruct = null;
	WakeupPlugin mWakeupPlugin = null;
	/**
	 * Set from the update center's result, with null stored as "". An empty value makes
	 * downloadUpdate report UPDATE_ERROR_NO_SERVER_FILE_URL instead of downloading.
	 */
	String mUpdateUrl = "";

	/**
	 * Holds at most one activation or network dialog. Each show method dismisses the previous one
	 * before replacing it. While it is showing, requestStartTalk refuses to start.
	 */
	AlertDialog mActiveDialog;

	/**
	 * Listeners set through the operate objects. For control and server events, the older listener
	 * takes precedence, and the "3" variant is called only when the older one is null.
	 */
	IRecognizerTalkListener mTalkListener = null;
	IControlListener mControlListener = null;
	IServerListener mServerListener = null;
	IControl3Listener mControl3Listener = null;
	IServer3Listener mServer3Listener = null;
	IWakeupListener mWakeupListener = null;
	IGrammarListener mGrammarListener = null;
	INewChannelListener mNewChannelListener;

	private LanPvrThread mLanPVRThread = null;
	UpdateCenter mCommonUpdateCenter = null;
	DownloadCenter mCommonDownloadCenter = null;
	IUpdateListener mUpdateListener = null;

	/**
	 * Obtained from RecordManager.getInstance in the constructor. stopRecordingThread releases it
	 * after every stop or error, and release sets the field to null.
	 */
	RecordManager mRecordManager = null;
	/**
	 * Time of the last recording start. offlineTime and onlineTime are logged as differences from
	 * it.
	 */
	long mRecordingStart;
	BlockingQueue mVoiceQueue;
	/**
	 * One of the RECORDING_TYPE values, set by setCurrentRecordingType. It changes both how audio
	 * is captured and what the recording timeout does.
	 */
	public int mRecordingType;

	/**
	 * Loop flag for the MSG_START_RECORDING drain. It is cleared by either stop message and by any
	 * final recognition result, and set again only when a wakeup-type talk starts.
	 */
	boolean isReadRecord = true;
	private boolean mIsRecordingStarted;
	/**
	 * Inverse of setRecodingEnable. When true, requestStartTalk supplies audio from RecordManager,
	 * and the recording timeout cancels with a callback.
	 */
	boolean disableSDKRecording = false;
	/**
	 * Read when the wakeup plugin finishes init. If set, MSG_START_WAKEUP_RECORDING is posted so
	 * wakeup starts as soon as it can.
	 */
	boolean needStartWakeup = false;

	FullVoiceCenterListener mFullVoiceCenterListener = null;
	private FullVoiceCenter mFullVoiceCenter = null;

	Context mContext = null;
	/**
	 * History value parsed from the last protocol. It is sent with the next talk, text request and
	 * LAN thread, and is "UNKNOWN" when a protocol has no usable history.
	 */
	private String mHistory = "";
	private String mRecognizerType = TYPE_COMMAND;

	/**
	 * Last online and offline errors of the current talk, cleared at every start. onPVRResult
	 * reports mUSCError when online output is selected but no online protocol arrived.
	 */
	ErrorUtil mUSCError;
	ErrorUtil mUSCFixError;

	/**
	 * Set only by cancel(). The recognizer's onCancel forwards a cancel to the listener only while
	 * it is set and clears it in the same step.
	 */
	boolean isCanceling = false;
	/**
	 * Guard that lets only the first protocol or error of a talk reach the listener. Cancel sets
	 * it too, and requestStartTalk resets it.
	 */
	private boolean mResultReturn;

	/**
	 * Control builds use the client, tester, scanner and UPnP client. Server builds use
	 * SocketServer and UpnpServer. mRcServer is the connection that last sent data, and all server
	 * replies go to it.
	 */
	ClientSocket mClient = null;
	IpTester mIpTester = null;
	IpScanner mIPScanner = null;

	SocketServer mServer = null;
	RcServer mRcServer = null;

	UpnpClient mUpnpClient = null;
	UpnpServer mUpnpServer = null;

	/**
	 * True after a connect result of RESULT_CONNECT_OK or an accepted client, and false after a
	 * server-side disconnect.
	 */
	boolean hasControlConnected = false;
	boolean nendAutoStart = false;
	String autoStart_type;
	String autoStart_lat;
	String autoStart_lng;
	String autoStart_city;
	/**
	 * Set by initModel once it runs with a grammar struct. compileFixData5 does nothing until
	 * then, so user data that arrives early is compiled in onInitDone.
	 */
	private boolean isLoadMode = false;
	/**
	 * True once any model load has been attempted. After that, newly compiled models are queued
	 * through addResetGrammarModel instead of being loaded directly.
	 */
	boolean isInitMode = false;
	/**
	 * Stops compileFixData5 from running twice for the same data. It is set before compiling, and
	 * each data setter clears it before calling compileFixData5.
	 */
	boolean isCompileFixData = false;
	boolean mWakeupInitDone;
	/**
	 * Set when user, custom or scene data arrives. compileFixData5 needs it together with
	 * isLoadMode.
	 */
	boolean isDataReady = false;
	/**
	 * Used only when the main model is on. Any tag with new data sets it, which forces the jsgf
	 * and main model files to be rewritten even when they already exist.
	 */
	private boolean isDataNeedUpdate = false;
	private String mGrammarData = "";
	/**
	 * Grammar text received from the server in a control build, also written to
	 * mControlGrammarMGFile so setGrammarData can reload it.
	 */
	private String mControlGrammarMG = "";
	private String mControlGrammarData = "";
	private String mControlGrammarMGFile = "";

	/**
	 * Per-talk results and protocols of the online and offline recognizers. requestStartTalk and
	 * putCustomText reset them before each request.
	 */
	String mOnlineProtocal;
	String mOfflineProtocal;
	String mOnlineResult;
	String mOfflineResult;
	long mOnlineTime;
	long mOfflineTime;
	boolean mShowTalkError = false;

	/**
	 * Shared parameter map holding the device id and, after setName, the friendly name.
	 * initControl and initServer hand the same instance to every socket object.
	 */
	private HashMap mParam = new HashMap();
	/**
	 * Non-null only while mBroadcastReceiver is registered. unregistReceiver uses it as the
	 * registered flag.
	 */
	private IntentFilter mFilter = null;

	/**
	 * Host of the remote that currently holds the talk. isCanTalk adds at most one entry, and the
	 * entry is cleared when a talk result, error, stop or cancel ends the talk.
	 */
	HashSet onTalkClient = new HashSet();

	private String mFileActiveContent;

	private boolean mScenesupportSystemCommands = false;

	/**
	 * True between setSceneCommands and resetSceneCommand. During that time app and contact tags
	 * are not compiled, and protocols are offered to FullVoiceCenter first.
	 */
	private boolean mIsFullVoiceScene = false;
	/**
	 * Last text passed to onTalkResult, which FullVoiceCenter.handleProtocal checks the next
	 * protocol against.
	 */
	private String mFullVoiceCheckText = "";

	private ActivateCenter mActivateCenter = null;
	private FileHelper mFileActiveHelper = null;
	/**
	 * Whether the last activation came from the user. Only then does an activation failure show
	 * the retry dialog.
	 */
	boolean mActiveManual;
	
	/**
	 * Activation file content split on ';'. Index 0 is a date and index 1 a flag: 0 is written on
	 * activation success, 5 by setProbating and 6 by setOverdue. isTried treats 5 and 6 as tried.
	 */
	String[] mActiveData = null;

	private BroadcastReceiver mBroadcastReceiver = new ConnectivityReceiver(this);

	/**
	 * Bound to the looper of the thread that constructs RecognizerTalk, so every case below runs
	 * on that thread one at a time.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, "handleMessage: message " + RecognizerTalk.this.getMessageName(msg.what));
			switch (msg.what) {
			// Drains every buffer currently queued, then posts itself again with no delay. This
			// polls the queue continuously until MSG_STOP_RECORDING clears isReadRecord and
			// removes the pending copy.
			case MSG_START_RECORDING:
				if (isReadRecord && mVoiceQueue != null) {
					Object buffer;
					while ((buffer = mVoiceQueue.poll()) != null) {
						// Queue items that are not byte arrays are dropped without being fed to
						// the recognizer.
						if (buffer instanceof byte[]) {
							setVoiceBuffer((byte[]) buffer);
						}
					}
					sendEmptyMessage(MSG_START_RECORDING);
				}
				break;
			case MSG_STOP_RECORDING:
				isReadRecord = false;
				mHandler.removeMessages(MSG_START_RECORDING);
				break;
			case MSG_START_WAKEUP_RECORDING:
				// Wakeup starts only after its init is done. Before that, the wakeup listener's
				// onInitDone posts this message when needStartWakeup is set.
				if (mWakeupInitDone && mWakeupPlugin != null) {
					mWakeupPlugin.start();
				}
				break;
			case MSG_STOP_WAKEUP_RECORDING:
				isReadRecord = false;
				if (mWakeupPlugin != null) {
					mWakeupPlugin.stop();
				}
				mHandler.removeMessages(MSG_START_WAKEUP_RECORDING);
				break;
			// Recording timeout. A wakeup-type recording delivers the result gathered so far. Any
			// other type cancels, with a callback only when SDK recording is disabled.
			case MSG_RECORDING_MESSAGE_DELAY:
				if (mRecordingType == RECORDING_TYPE_WAKEUP) {
					onTalkResult();
				} else {
					cancelTalk(disableSDKRecording);
				}
				break;
			case MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY:
				LogUtil.e(TAG, "control grammar send error,time out!!");
				break;
			case MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY:
				LogUtil.i(TAG, "control grammar data send error,time out!!");
				break;
			}
		}

	};

	/**
	 * Listener given to RecordManager for externally captured audio. It records the start time and
	 * clears mIsRecordingStarted when recording stops.
	 */
	private RecordingListener mRecordingListener = new RecordingListener() {

		@Override
		public void onRecordingStart() {
			LogUtil.d(TAG, "onRecordingStart");
			mRecordingStart = System.currentTimeMillis();
		}

		@Override
		public void onRecordingStop() {
			LogUtil.d(TAG, "onRecordingStop");
			mIsRecordingStarted = false;
		}
	};

	/**
	 * Passed to FullVoiceCenter in initFullVoiceCenter. Its scene calls come back into the scene
	 * methods of this class, which change grammar tags and recompile.
	 */
	private FullVoiceCenterOperate mFullVoiceCenterOperate = new FullVoiceCenterOperate() {

		@Override
		public void setListener(FullVoiceCenterListener listener) {
			mFullVoiceCenterListener = listener;
		}

		@Override
		public void setSceneCommands(String text, ArrayList<String> commands,
				ArrayList<String> fixedCommands, boolean supportSystemCommands, boolean isVideo) {
			RecognizerTalk.this.setSceneCommands(text, commands, fixedCommands,
					supportSystemCommands, isVideo);
		}

		@Override
		public void setSceneFreeTexts() {
			RecognizerTalk.this.setSceneFreeTexts();
		}

		@Override
		public void resetSceneCommand() {
			RecognizerTalk.this.resetSceneCommand();
		}
	};

	/**
	 * checkUpdate does nothing unless initUpdate created the update center. downloadUpdate needs a
	 * URL from an earlier update result.
	 */
	private IUpdateOperate mUpdateOperate = new IUpdateOperate() {

		@Override
		public void setListener(IUpdateListener listener) {
			mUpdateListener = listener;
		}

		@Override
		public void checkUpdate() {
			if (mCommonUpdateCenter != null) {
				mCommonUpdateCenter.checkUpdate();
			}
		}

		@Override
		public void downloadUpdate() {
			if (TextUtils.isEmpty(mUpdateUrl)) {
				if (mUpdateListener != null) {
					mUpdateListener.onError(getErrorUtil(UPDATE_ERROR_NO_SERVER_FILE_URL));
				}
				return;
			}
			if (mCommonDownloadCenter != null) {
				mCommonDownloadCenter.download(mUpdateUrl);
			}
		}
	};

	private IControlOperate mControlOperate = new ControlOperateImpl(this);

	private IServerOperate mServerOperate = new ServerOperateImpl(this);

	private IWakeupOperate mWakeupOperate = new WakeupOperateImpl(this);

	private INewChannelOperate mNewChannelOperate = new NewChannelOperateImpl(this);

	private IGrammarOperate mIGrammarOperate = new GrammarOperateImpl(this);

	private RecognizerListener mIRecognizerListener = new RecognizerListenerImpl(this);

	ClientSocketListener mSocketClientListener = new ClientSocketListenerImpl(this);

	ServerSocketListener mSocketServerListener = new ServerSocketListenerImpl(this);

	/**
	 * A wakeup success with activation on goes through the same trial and overdue checks as
	 * starting a talk. Otherwise it goes straight to the wakeup listener.
	 */
	private WakeupRecognitionListener mWakeUpRecognitionListener = new WakeupRecognitionListener() {

		@Override
		public void onInitDone() {
			mWakeupInitDone = true;
			if (needStartWakeup) {
				mHandler.sendEmptyMessage(MSG_START_WAKEUP_RECORDING);
			}
		}

		@Override
		public void onSuccess(String result) {
			if ("ON".equals(AppConfig.activateStatus)) {
				requestWakeUpSuccessWithUnActive(result);
			} else {
				onWakeupSuccess(result);
			}
		}
	};

	private cn.gardario.common.update.IUpdateListener mCommonUpdateListener = new cn.gardario.common.update.IUpdateListener() {

		@Override
		public void onUpdateResult(String url) {
			// Storing "" for null makes a later downloadUpdate report a missing URL instead of
			// downloading.
			mUpdateUrl = url == null ? "" : url;
		}

		@Override
		public void onError(int code) {
			if (mUpdateListener != null) {
				mUpdateListener.onError(getErrorUtil(code));
			}
		}
	};

	private IDownloadListener mCommonDownloadListener = new IDownloadListener() {

		@Override
		public void onDownloadDone() {
			// The download writes to downloadDir plus update.apk, the same path installUpdateApk
			// opens.
			installUpdateApk();
		}

		@Override
		public void onError(int code) {
			LogUtil.w(TAG, "download error: " + code);
		}
	};

	private IActivateListener mCommonActivateListener = new IActivateListener() {

		@Override
		public void onActivateSuccess() {
			// Writes flag 0 with today's date. updateActiveFlag then notifies the listener if the
			// flag changed and rereads the file.
			updateActiveFlag(0);
		}

		@Override
		public void onActivateFailure(int code) {
			// An automatic activation that fails stays silent. Only a user-started one shows the
			// retry dialog.
			if (mActiveManual) {
				showReActiveDialog();
			}
		}
	};

	private LanPvrListener mIPVRListener = new LanPvrListener() {

		@Override
		public void onResult(String protocal) {
			// A LAN thread result goes through the same protocol path as a recognizer result,
			// including the mResultReturn guard.
			onTalkProtocal(protocal);
		}

		@Override
		public void onError(int code) {
			LogUtil.w(TAG, "lan pvr error: " + code);
		}
	};

	/**
	 * Sets up preferences, config and the record manager only. init() must be called next to
	 * create the recognizer and the other parts.
	 */
	public RecognizerTalk(Context context) {
		LogUtil.d(TAG, TAG);
		mContext = context;
		PrivatePreference.init(context);
		AppConfig.init();
		// The CubeId event value is the user id with the current milliseconds appended.
		USCLogPush.addEventLog("CubeId", USCLogPush.getUserId()
				+ System.currentTimeMillis());
		mRecordManager = RecordManager.getInstance();

	}

	/**
	 * Activation runs when there is no activation data, or when the stored flag is anything but
	 * "0". For example, "d;0" skips it and "d;5" activates again. A null activation center is only
	 * logged.
	 */
	final void activate(boolean manual) {
		LogUtil.d(TAG, 
				"activate mActivateCenter :" + mActivateCenter
						+ ";activate_limit_day : " + AppConfig.activateLimitDay
						+ ";activate_limit_date : " + AppConfig.activateLimitDate + ",manual "
						+ manual);

		if (mActivateCenter != null) {
			mActiveManual = manual;
			String[] fileContent = mActiveData;
			if (fileContent == null || fileContent.length < 1) {
				mActivateCenter.activate();
			} else {
				LogUtil.d(TAG, "activate fileContent[1] :" + fileContent[1]);
				if (!"0".equals(fileContent[1])) {
					mActivateCenter.activate();
				}
			}
		} else {
			LogUtil.e(TAG, "mActivateCenter null!");
		}

	}

	/**
	 * Queues a model reset for startGrammarReset. Empty tags or paths are ignored, and a second
	 * entry for the same tag replaces the first path.
	 */
	private void addResetGrammarModel(String tag, String path) {
		LogUtil.d(TAG, "addResetGrammarModel: tag " + tag + ", path " + path);
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(path)) {
			synchronized (mGrammarResetTask) {
				mGrammarResetTask.put(tag, path);
			}
		} else {
			LogUtil.w(TAG, "tag or path empty!");
		}
	}

	/**
	 * Registers one setting command in mGrammarStruct. The key is op_opt, the protocol comes from
	 * getSettingProtocol, and the phrases sit under the Setting tag. For example, op "open" and
	 * opt "wifi" give the key "open_wifi". A null or empty command list adds nothing.
	 */
	private void addSettingUserData(String op, String opt,
			ArrayList<String> command) {
		LogUtil.d(TAG, "addSettingUserData operator" + op
				+ "; operands" + opt);
		if (command != null && command.size() > 0) {
			String protocol = getSettingProtocol(op, opt);
			ArrayList<String> tags = new ArrayList<String>();
			tags.add("MESSAGE");
			tags.add(TAG_SETTING);
			Map data = new HashMap();
			data.put(TAG_SETTING, command);
			mGrammarStruct.addCommandData(op + "_" + opt, protocol, tags, data);
		} else {
			LogUtil.d(TAG, "addSettingUserData: command is null");
		}
	}

	/**
	 * The pending recording timeout is removed first so it cannot fire after the recognizer has
	 * been cancelled.
	 */
	private void cancelTalk(boolean needCallback) {
		LogUtil.d(TAG, "cancelTalk: callback " + needCallback);
		if (mHandler.hasMessages(MSG_RECORDING_MESSAGE_DELAY)) {
			mHandler.removeMessages(MSG_RECORDING_MESSAGE_DELAY);
		}
		if (mRecognizer != null) {
			mRecognizer.cancel(needCallback);
		}
	}
	
	/**
	 * Turns off the full-voice scene sub-tags so a scene's list, grid, channel or callback grammar
	 * is not active outside setSceneCommands.
	 */
	private void cleanFullVoiceTags(){
		if (mGrammarStruct != null) {
			mGrammarStruct.setTagEnabled("scene_grid", false);
			mGrammarStruct.setTagEnabled("scene_episode", false);
			mGrammarStruct.setTagEnabled("scene_number", false);
			mGrammarStruct.setTagEnabled("scene_page", false);
			mGrammarStruct.setTagEnabled("scenecallback_common", false);
			mGrammarStruct.setTagEnabled("scenecallback_list", false);
			mGrammarStruct.setTagEnabled("scene_channel", false);
			mGrammarStruct.setTagEnabled("scenecallback_movie", false);
			mGrammarStruct.setTagEnabled("scenecallback_history", false);
			mGrammarStruct.setTagEnabled("scenecallback_collection", false);
			mGrammarStruct.setTagEnabled("scenecallback_multiple", false);
		}
	}

	static String cleanMessage(String message) {
		// 截掉最后一个字面量"\\n"之后的内容，再去掉标签和多余的字符
		if (message != null && !message.equals("")) {
			// Cuts at the last literal backslash-n pair, removes tags like <s>, then keeps only
			// CJK, letters, digits and 。.？！?!+. For example, the characters 打开 电视<e> followed by
			// backslash, n and xx become 打开电视. Null or empty input gives "".
			String newStr = message;
			// The Java literal "\\n" here is the two characters backslash and n, not a newline
			// character.
			int index = message.lastIndexOf("\\n");
			// A pair at index 0 leaves the message whole instead of cutting it to nothing.
			if (index > 0) {
				newStr = message.substring(0, index);
			}
			newStr = newStr.replaceAll("<[a-zA-Z0-9_/]*>", "").trim();
			newStr = newStr.replaceAll("([^\u4e00-\u9fa5a-zA-Z0-9。.？！?!+])", "");
			return newStr.trim();
		}
		return "";
	}

	/**
	 * 编译语法数据并生成模型文件
	 */
	final void compileFixData5() {
		// Compiles user data into model files once models are loaded and data is ready. With the
		// main model on, all enabled tags go into a single main model. Otherwise each tag gets its
		// own model file. The listeners are told when compilation starts and ends. Only changed or
		// missing models are rebuilt, with hasNewGrammarData comparing against the cache.
		LogUtil.d(TAG, "compileFixData isLoadMode: " + isLoadMode
				+ "; isDataReady: " + isDataReady + "; isCompileFixData: "
				+ isCompileFixData);
		if (isLoadMode && !isCompileFixData && isDataReady) {
			LogUtil.d(TAG, "compileFixData5 start");

			if (mTalkListener != null) {
				mTalkListener.onUserDataCompile();
			}
			if (mGrammarListener != null) {
				mGrammarListener.onModelCompile();
			}

			// Set before compiling, so a call that arrives while this one is compiling returns at
			// once.
			isCompileFixData = true;
			if (mGrammarStruct != null) {
				// A new list is built from getTags, so tag changes made during compilation do not
				// affect this loop.
				ArrayList<String> tags = new ArrayList<String>(
						mGrammarStruct.getTags());

				if (AppConfig.mainModelStatus.equals("ON")) {
					String grammerStr = mGrammarStruct
							.getGrammar("GRAMMAR_MAIN");
					String xmlGrammerStr = mGrammarStruct
							.getGrammarData("GRAMMAR_MAIN");
					String pathMain = AppConfig.grammarDir + "main."
							+ AppConfig.modelSuffix;
					String pathJSGF = AppConfig.grammarDir + "main.jsgf";
					// This loop only finds changed tags and records their data. The single compile
					// of the main model happens after it.
					for (int i = 0; i < tags.size(); i++) {
						// release can set mGrammarStruct to null, and then the loop stops.
						if (mGrammarStruct == null) {
							break;
						}
						String tagForLoop = tags.get(i);

						if (mGrammarStruct != null
								&& mGrammarStruct.isTagDisabled(tagForLoop))
							continue;
						// While a full-voice scene is active, app and contact data are not treated
						// as changes.
						if (mIsFullVoiceScene) {
							if (tagForLoop.equals(TAG_SCENE_APP)) {
								continue;
							}
							if (tagForLoop.equals(TAG_SCENE_CONTACT)) {
								continue;
							}
						}
						String dataString = mGrammarStruct
								.getGrammarData(tagForLoop);

						// Each changed tag's data is cached under the main model path, so the next
						// run finds no change unless new lines appear.
						if (hasNewGrammarData(tagForLoop, dataString)) {
							LogUtil.d(TAG, "in compile");
							isDataNeedUpdate = true;
							saveGrammarData(tagForLoop, pathMain,
									transGrammarData(dataString));

						}
					}

					File file = new File(pathJSGF);
					// The jsgf file is written when it is missing or any tag changed. The grammar
					// text is UTF-8 and replaces the old file.
					if (!file.exists() || (file.exists() && isDataNeedUpdate)) {
						FileHelper fileHelper = new FileHelper(pathJSGF);
						try {
							fileHelper.writeToFile(grammerStr.toString()
									.getBytes("utf-8"), false);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}

					File fileMain = new File(pathMain);
					// The model is compiled when the file is missing or data changed. The first
					// time it is loaded directly. After a load it is queued, and startGrammarReset
					// applies it when the recognizer reports the compile done.
					if (!fileMain.exists()
							|| (fileMain.exists() && isDataNeedUpdate)) {
						if (mRecognizer != null) {
							if ("main".equals("scene")) {
								StringBuilder head = new StringBuilder();
								head.append("grammar ").append("main").append(";");
								mRecognizer.compileGrammar(head.toString(), xmlGrammerStr, pathMain);
							} else {
								mRecognizer.compileGrammar(grammerStr, xmlGrammerStr,
										pathMain);
							}
							
							if (!isInitMode) {
								ArrayList<String> paths = new ArrayList<String>();
								paths.add(pathMain);
								if (mRecognizer != null) {
									mRecognizer.loadModels(paths);
									isInitMode = true;
								}
							} else {
								addResetGrammarModel("main",
										pathMain);
							}
						}
					} else {
						LogUtil.d(TAG, "pathMain: " + pathMain + ", exists: " + fileMain.exists() + ", isDataNeedUpdate: " + isDataNeedUpdate);
					}
				} else {
					// Per-tag mode: each enabled tag compiles to its own file. The path comes from
					// mGrammarDatFilePath when one is stored, and otherwise from grammarDir plus
					// tag plus modelSuffix.
					for (int i = 0; i < tags.size(); i++) {

						if (mGrammarStruct == null) {
							break;
						}
						String tagForLoop = tags.get(i);
						LogUtil.d(TAG, "tag start:" + tagForLoop);
						String pathNew = AppConfig.grammarDir + tagForLoop + "."
								+ AppConfig.modelSuffix;
						String path = pathNew;
						if (mGrammarDatFilePath != null
								&& mGrammarDatFilePath.containsKey(tagForLoop)) {
							path = (String) mGrammarDatFilePath.get(tagForLoop);
							if (path == null || path.equals("")) {
								path = pathNew;
							}
						}
						path = path == null ? "" : path;
						File file = new File(path);

						if (mGrammarStruct.isTagDisabled(tagForLoop))
							continue;
						if (mIsFullVoiceScene) {
							if (tagForLoop.equals(TAG_SCENE_APP)) {
								continue;
							}
							if (tagForLoop.equals(TAG_SCENE_CONTACT)) {
								continue;
							}
						}
						String grammerStr = mGrammarStruct
								.getGrammar(tagForLoop);
						String xmlGrammerStr = mGrammarStruct
								.getGrammarData(tagForLoop);
						LogUtil.d(TAG, "compile5 dataString:" + xmlGrammerStr);

						// This reduces to "the file exists and its data is not new". For example,
						// with the file present, cache "|a|b|" and data "a\nb", the tag is
						// skipped.
						if (file.exists()
								&& (!file.exists() || !hasNewGrammarData(
										tagForLoop, xmlGrammerStr))) {
							LogUtil.d(TAG, "path: " + path + ", exists: "
									+ file.exists());
							continue;
						}

						LogUtil.d(TAG, "in compile");
						if (mRecognizer != null) {
							// Null or blank data is skipped even when the model file is missing,
							// so such a tag gets no model.
							if (xmlGrammerStr != null) {
								if (xmlGrammerStr.trim().equals("")) {
									continue;
								}
							} else {
								continue;
							}
							LogUtil.d(TAG, "tag:" + tagForLoop);
							LogUtil.d(TAG, "path:" + path);
							// The scene tag is compiled with a bare "grammar scene;" header
							// instead of its stored grammar string.
							if (tagForLoop.equals("scene")) {
								mRecognizer.compileGrammar("grammar " + tagForLoop + ";", xmlGrammerStr, path);
							} else {
								mRecognizer.compileGrammar(grammerStr, xmlGrammerStr, path);
							}
							saveGrammarData(tagForLoop, path,
									transGrammarData(xmlGrammerStr));
							// Before the first load nothing is queued here. The model file is
							// written and picked up by the next initModel.
							if (isInitMode) {
								addResetGrammarModel(tagForLoop, path);
							}
						}
					}
				}
				// These notifications fire whenever the grammar struct exists, even when no tag
				// was compiled.
				LogUtil.d(TAG, "setUserData Finish");
				if (mGrammarListener != null) {
					mGrammarListener.onModelCompileDone();
				}
				if (mTalkListener != null) {
					mTalkListener.onUserDataCompileDone();
				}
				if (mTalkListener != null) {
					mTalkListener.onDataDone();
				}
			}
		}
	}

	/* 解密 */
	private static String decrypt(int[] encryptedData) {
		// Each int becomes one char: the bitwise NOT of the value, minus twice its index. Null
		// gives "".
		if (encryptedData == null) {
			return "";
		}
		char[] data = new char[encryptedData.length];
		for (int i = 0; i < encryptedData.length; ++i) {
			data[i] = (char) ((~encryptedData[i]) - i - i);
		}
		return new String(data);
	}

	final void exit() {
		// Kills this app's own process at once, so nothing after the call runs.
		Process.killProcess(Process.myPid());
	}

	private String getCPUFeatures(String cpuInfo) {
		// Returns the value of the first line starting with "Features". For example, "Features\t:
		// half thumb neon" gives "half thumb neon". A line with no colon or a second colon gives
		// "", and so does missing input.
		if (TextUtils.isEmpty(cpuInfo)) {
			return "";
		}
		String[] cpuInfoLine = cpuInfo.split("\n");
		if (cpuInfoLine != null) {
			for (int i = 0; i < cpuInfoLine.length; i++) {
				String line = cpuInfoLine[i];
				if (line.startsWith("Features")) {
					String[] featureLine = line.split(":");
					if (featureLine != null && featureLine.length == 2) {
						return featureLine[1].trim();
					} else {
						return "";
					}
				}
			}
		}
		return "";
	}

	private static String getCPUinfo() {
		// Reads /proc/cpuinfo by running cat and collects the output in 1024-byte chunks. Any
		// failure is printed and returns whatever was read so far, which may be "".
		String[] cmds = { "/system/bin/cat", "/proc/cpuinfo" };
		String cpuInfo = "";

		// 执行命令
		ProcessBuilder cpuInfoBuilder = new ProcessBuilder(cmds);
		InputStream cpuInfoInputStream = null;
		try {
			cpuInfoInputStream = cpuInfoBuilder.start().getInputStream();
			byte[] b = new byte[1024];
			int len;
			// 读取命令结果
			while ((len = cpuInfoInputStream.read(b)) != -1) {
				// Each chunk is decoded on its own with the platform charset. This is enough for
				// the ASCII lines getCPUFeatures searches.
				cpuInfo += new String(b, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭输入流
			if (cpuInfoInputStream != null) {
				try {
					cpuInfoInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return cpuInfo;
	}

	private static String getCleanMessage(String message) {
		if (message != null && !message.equals("")) {
			String newStr = message.replaceAll("[,，。？！?!\\s]", "");
			return newStr;
		}
		return "";
	}

	/**
	 * Builds a new ErrorUtil on each call, so callers may change its code and message.
	 * praseDataFromServerSocket does this with the code-0 result. Unlisted codes keep their value
	 * with a generic message.
	 */
	final ErrorUtil getErrorUtil(int errorCode) {
		ErrorUtil errorUtil;
		switch (errorCode) {
		case 0:
			errorUtil = new ErrorUtil(0, "连接成功");
			break;
		case TALK_STATUS_ERROR_INIT_CANT_READY:
			errorUtil = new ErrorUtil(TALK_STATUS_ERROR_INIT_CANT_READY,
					"识别引擎初始化失败");
			break;
		case -130001:
			errorUtil = new ErrorUtil(-130001,
					"连接失败");
			break;
		case -130002:
			errorUtil = new ErrorUtil(
					-130002, "未知的主机连接");
			break;
		case -130003:
			errorUtil = new ErrorUtil(-130003,
					"连接超时");
			break;
		case -130004:
			errorUtil = new ErrorUtil(
					-130004, "服务端已断开连接");
			break;
		case -130007:
			errorUtil = new ErrorUtil(
					-130007, "客户端已断开连接");
			break;
		case -130006:
			errorUtil = new ErrorUtil(-130006, "扫描失败");
			break;
		case TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK:
			errorUtil = new ErrorUtil(
					TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK,
					"当前语音识别需要网络支持，请检查网络");
			break;
		case TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON:
			errorUtil = new ErrorUtil(
					TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON,
					"离线语音识别不能正常工作，该设备CPU缺少指令集");
			break;
		case -130005:
			errorUtil = new ErrorUtil(
					-130005, "客户端和服务端Vendor不一致");
			break;
		case MSG_SERVER_LAUNCHER_FAILURE:
			errorUtil = new ErrorUtil(MSG_SERVER_LAUNCHER_FAILURE,
					"语音助手启动失败：服务异常");
			break;
		case MSG_SERVER_PORT_OCCUPY:
			errorUtil = new ErrorUtil(MSG_SERVER_PORT_OCCUPY,
					"语音助手启动失败：端口占用");
			break;
		case MSG_SERVER_SOCKET_CONNECT_FAILURE:
			errorUtil = new ErrorUtil(MSG_SERVER_SOCKET_CONNECT_FAILURE,
					"语音助手启动失败：连接异常");
			break;
		case UPDATE_SERVER_PROTOCAL_ERROR:
			errorUtil = new ErrorUtil(UPDATE_SERVER_PROTOCAL_ERROR,
					"自动更新服务反馈异常");
			break;
		case UPDATE_ERROR_NO_SERVER_FILE_URL:
			errorUtil = new ErrorUtil(UPDATE_ERROR_NO_SERVER_FILE_URL,
					"没有指定更新文件，请先检测更新");
			break;
		case ACTIVATE_SERVER_PROTOCAL_ERROR:
			errorUtil = new ErrorUtil(ACTIVATE_SERVER_PROTOCAL_ERROR,
					"激活服务反馈异常");
			break;
		case TALK_STATUS_ERROR_SINGLETALK:
			errorUtil = new ErrorUtil(TALK_STATUS_ERROR_SINGLETALK,
					"只能允许一个客户端使用语音");
			break;
		case TALK_STATUS_ERROR_CLIENT_DISSCONNECT:
			errorUtil = new ErrorUtil(TALK_STATUS_ERROR_CLIENT_DISSCONNECT,
					"客户端异常断开了");
			break;
		default:
			errorUtil = new ErrorUtil(errorCode, "未知错误");
			break;
		}
		return errorUtil;
	}

	final String getFormatProtocal(String protocol, String text) {
		LogUtil.d(TAG, "getFormatProtocal: protocol " + protocol
				+ ", message " + text);
		// The protocol templates in this class carry {0} placeholders, as in getSettingProtocol
		// and transOnlineResultToFreeText, which DataTool.formatString fills with the text.
		return DataTool.formatString(protocol, text);
	}

	final String getMessageName(int what) {
		// Names are used only for the handler's log line. Any other what value logs as Unknown.
		String name = "Unknown";
		switch (what) {
		case MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY:
			name = "MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY";
			break;
		case MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY:
			name = "MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY";
			break;
		case MSG_RECORDING_MESSAGE_DELAY:
			name = "MSG_RECORDING_MESSAGE_DELAY";
			break;
		case MSG_START_RECORDING:
			name = "MSG_START_RECORDING";
			break;
		case MSG_STOP_RECORDING:
			name = "MSG_STOP_RECORDING";
			break;
		case MSG_START_WAKEUP_RECORDING:
			name = "MSG_START_WAKEUP_RECORDING";
			break;
		case MSG_STOP_WAKEUP_RECORDING:
			name = "MSG_STOP_WAKEUP_RECORDING";
			break;
		}

		return name;
	}

	private String getRecongnizerType() {
		return mRecognizerType;
	}

	private String getSettingProtocol(String op, String opt) {
		// Protocol version "1.0" gets a one-element JSON array with domain SETTING. Any other
		// version gets a single object with service and code. %1$s and %2$s take op and opt, and
		// {0} is left for the recognized text.
		if ("1.0".equals(AppConfig.protocolVersion)) {
			return String
					.format("[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"{0}\",\"domain\":\"SETTING\",\"hasAnswer\":false,\"semantic\":{\"intent\":{\"operator\":\"%1$s\",\"operands\":\"%2$s\"}},\"unsupportedText\":\"很抱歉，暂不支持设置功能.\",\"history\":\"SETTING\"}]",
							op, opt);
		} else {
			return String
					.format("{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.gardario.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"%1$s\",\"operands\":\"%2$s\"}},\"history\":\"cn.gardario.setting\"}",
							op, opt);
		}
	}

	private String getUnZipData(String zipData) {
		// Used for the _ZIP variants of the grammar protocols, in both directions.
		return ZipTool.uncompress(zipData);
	}

	private String getZipData(String data) {
		return ZipTool.compress(data);
	}

	private boolean hasNewGrammarData(String tag, String dataString) {
		// 判断，有数据，有自定义数据正则结果不为空，数据行数大于0，缓存内有内容
		if (dataString == null || dataString.equals("")) {
			return false;
		}
		// This stripped copy only tests whether any meaningful character exists. The line
		// comparison below uses the original data.
		String tagForRex = dataString.replaceAll("([^\u4e00-\u9fa5a-zA-Z0-9])",
				"").trim();
		if (tagForRex == null || tagForRex.equals("")) {
			return false;
		}
		// Semicolons are removed and CRLF is normalized exactly as in transGrammarData, so each
		// line matches the "|line|" entries stored in the cache.
		String[] sentences = dataString.replaceAll(";", "")
				.replaceAll("\r\n", "\n").split("\n");
		String cache = (String) mGrammarDataCache.get(tag);
		if (cache != null && !cache.equals("")) {
			for (int i = 0; i < sentences.length; i++) {
				String sen = "|" + sentences[i] + "|";
				if (!cache.contains(sen)) {
					return true;
				}
			}
			LogUtil.d(TAG, "hasNewGrammarData: false");
			return false;
		}
		return true;
	}

	private void initActivate() {
		// The activation center exists only with activation on. activate() logs and does nothing
		// when it is null.
		if ("ON".equals(AppConfig.activateStatus)) {
			LogUtil.d(TAG, "initActivate");
			mActivateCenter = new ActivateCenter();
            mActivateCenter.setListener(mCommonActivateListener);
            if (AppConfig.domain != null) {
                mActivateCenter.setDomain(PrivatePreference.decrypt(AppConfig.domain));
            }
            mActivateCenter.setVendor(AppConfig.vendor);
            mActivateCenter.setType(AppConfig.appType);
            mActivateCenter.setPackage(PrivatePreference.PACKAGE);
            mActivateCenter.setVersion(PrivatePreference.VERSION);
            mActivateCenter.setUdid(PrivatePreference.IMEI);
            mActivateCenter.setDistributors(PrivatePreference.DISTRIBUTORS);
		}
	}

	private void initControl() {
		// Control builds only. The scanner, client and tester all share mParam, which already
		// holds the device id. The server's grammar is stored at files/grammar/grammar.mg.
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType)) {
			LogUtil.d(TAG, "initControl");
			mIPScanner = new IpScanner(AppConfig.vendor);
			mIPScanner.setListener(mSocketClientListener);
			mClient = new ClientSocket(AppConfig.vendor);
			mIpTester = new IpTester(AppConfig.vendor);
			mClient.setPort(AppConfig.socketPort);
			mClient.setScanPort(AppConfig.scanPort);
			mClient.setScanTimeout(AppConfig.scanTimeout);
			mClient.setConnectTimeout(AppConfig.connectTimeout);
			mClient.setHeartbeatTime(AppConfig.heartbeatTime);
			mParam.put(TAG_SOCKET_UUID, DeviceTool.getDeviceId(mContext));
			mIPScanner.setParams(mParam);
			mClient.setParams(mParam);
			mIpTester.setParams(mParam);
			mIpTester.setListener(mSocketClientListener);
			if (mUpnpClient == null) {
				mUpnpClient = new UpnpClient(mContext, AppConfig.vendor);
				mUpnpClient.setListener(mSocketClientListener);
			}
			mControlGrammarMGFile = mContext.getFilesDir().getAbsolutePath()
					+ File.separator + "grammar" + File.separator
					+ FILENAME_GRAMMAR_MG;
			USCLogPush.addEventLog("projectType", "control");
		}
	}
	
	private void initFullVoiceCenter() {
		// Only with full voice on. Otherwise getOperate returns null for OPERATE_FULLVOICE, and
		// the scene methods must not be called.
		if ("ON"
				.equals(AppConfig.fullVoiceStatus)) {
			LogUtil.d(TAG, "initFullVoiceCenter");
			mFullVoiceCenter = new FullVoiceCenter(mContext, AppConfig.fullVoiceMode, mFullVoiceCenterOperate);
		}
	}

	final void initModel() {
		// Gathers the model files already on disk and loads them in one call. The cloud model
		// comes first, then either the main model or one file per tag. The grammar listener may
		// redirect each path, or return null to skip it. Every existing file is recorded through
		// saveGrammarData with null data, which keeps any cached lines.
		LogUtil.d(TAG, "initModel");
		if (mGrammarStruct != null) {
			ArrayList<String> tags = mGrammarStruct.getTags();
			ArrayList<String> modelPaths = new ArrayList<String>();
			ArrayList<String> modelTmpPaths = new ArrayList<String>();
			String cloudPathRAW = AppConfig.cloudModelPath;
			File cloudFile = new File(cloudPathRAW);
			if (cloudFile.exists()) {
				modelPaths.add(cloudPathRAW);
				modelTmpPaths.add(cloudPathRAW);
			}
			if (AppConfig.mainModelStatus
					.equals("ON")) {
				String pathMain = AppConfig.grammarDir + "main."
						+ AppConfig.modelSuffix;
				String path = pathMain;
				if (mGrammarDatFilePath != null
						&& mGrammarDatFilePath.containsKey("main")) {
					path = (String) mGrammarDatFilePath.get("main");
					if (path == null || path.equals("")) {
						path = pathMain;
					}
				}
				// onInitModel also gets whether the tag is disabled. It returns the path to use,
				// or null to leave the model out.
				if (mGrammarListener != null && mGrammarStruct != null) {
					path = mGrammarListener.onInitModel("main", path,
							mGrammarStruct.isTagDisabled("main"));
				}

				if (path != null) {
					File file = new File(path);
					LogUtil.d(TAG, "modelPath : " + path + ", exists: " + file.exists());
					if (file.exists()) {
						modelPaths.add(path);
						saveGrammarData("main", path, null);
					}
				}
			} else {
				for (int i = 0; i < tags.size(); i++) {
					String tag = tags.get(i);

					String pathNew = AppConfig.grammarDir + tag + "." + AppConfig.modelSuffix;
					String path = pathNew;
					if (mGrammarDatFilePath != null
							&& mGrammarDatFilePath.containsKey(tag)) {
						path = (String) mGrammarDatFilePath.get(tag);
						if (path == null || path.equals("")) {
							path = pathNew;
						}
					}
					if (mGrammarListener != null && mGrammarStruct != null) {
						path = mGrammarListener.onInitModel(tag, path,
								mGrammarStruct.isTagDisabled(tag));
					}

					if (path != null) {
						File file = new File(path);
						LogUtil.d(TAG, "modelPath : " + path + ", exists: " + file.exists());
						if (file.exists()) {
							modelPaths.add(path);
							saveGrammarData(tag, path, null);
						}
					}
				}
			}
			// A failed load deletes every listed file, including the cloud model. compileFixData5
			// then sees the files as missing and compiles them again.
			if (mRecognizer != null && modelPaths.size() > 0) {
				boolean result = mRecognizer.loadModels(modelPaths);
				LogUtil.i(TAG, "-initModel-"+result);
				if (!result) {
					for (int i = 0; i < modelPaths.size(); i++) {
						File deleteFile = new File(modelPaths.get(i));
						if (deleteFile != null && deleteFile.exists()) {
							deleteFile.delete();
						}
					}
					LogUtil.i(TAG, "-initModel-2-"+result);
				}
				// Set even when the load failed, so later compiles queue resets instead of loading
				// models directly.
				isInitMode = true;
			} else {
				boolean useDefault = (mRecognizer != null) && (modelPaths.size() > 0);
				LogUtil.i(TAG, "-initModel-3-"+useDefault);
			}
			// Set whenever the grammar struct exists, even with no model loaded, which lets
			// compileFixData5 run.
			isLoadMode = true;
		}
	}

	private void initRecognizer() {
		LogUtil.d(TAG, "initRecognizer");
		// The recording timeout from config is applied only when positive, so an earlier
		// setRecordingTimeout value stays otherwise.
		if (AppConfig.recordingTimeout > 0) {
			setRecordingTimeout(AppConfig.recordingTimeout);
		}
		// Keys and the service address are stored as int arrays and turned into strings by decrypt
		// before the recognizer is built.
		mRecognizer = new Recognizer(mContext, decrypt(AppConfig.appKey),
				decrypt(AppConfig.secretKey), decrypt(AppConfig.deviceKey),
				decrypt(AppConfig.serviceAddress));
		mRecognizer.setListener(mIRecognizerListener);
		if (AppConfig.resourcePath != null) {
		    mRecognizer.setResourcePath(decrypt(AppConfig.resourcePath));
		}
		// The recognizer starts with every tag except the scene tags. setSceneCommands adds those
		// later.
		if (mGrammarStruct != null) {
			mRecognizer.setGrammarTags(removeSceneTags());
		}
	}

	private void initServer() {
		// Server builds only. The server shares mParam, with the device id, for identifying itself
		// to controls.
		if ("VUI_TYPE_SERVER"
				.equals(AppConfig.vuiType)) {
			LogUtil.d(TAG, "initServer");
			mServer = new SocketServer(AppConfig.vendor);
			mServer.setPort(AppConfig.socketPort);
			mServer.setScanPort(AppConfig.serverScanPort);
			mServer.setHeartbeatTime(AppConfig.heartbeatTime);
			mUpnpServer = new UpnpServer(mContext, AppConfig.vendor);
			mParam.put(TAG_SOCKET_UUID, DeviceTool.getDeviceId(mContext));
			mServer.setParams(mParam);
			USCLogPush.addEventLog("projectType", "server");
		}
	}

	private void initUpdate() {
		// Only with updates on. The download target is downloadDir plus update.apk, the path
		// installUpdateApk later opens.
		if ("ON".equals(AppConfig.updateStatus)) {
			LogUtil.d(TAG, "initUpdate");
			mCommonUpdateCenter = new UpdateCenter();
            mCommonUpdateCenter.setListener(mCommonUpdateListener);
            if (AppConfig.domain != null) {
                mCommonUpdateCenter.setDomain(PrivatePreference
                        .decrypt(AppConfig.domain));
            }
            mCommonUpdateCenter.setVendor(AppConfig.vendor);
            mCommonUpdateCenter.setType(AppConfig.appType);
            mCommonUpdateCenter.setPackage(PrivatePreference.PACKAGE);
            mCommonUpdateCenter.setVersion(PrivatePreference.VERSION);
            mCommonUpdateCenter.setUdid(PrivatePreference.IMEI);
            mCommonDownloadCenter = new DownloadCenter();
            mCommonDownloadCenter.setListener(mCommonDownloadListener);
            mCommonDownloadCenter.setFilePath(AppConfig.downloadDir + "update.apk");
		}
	}

	private void initWakeup() {
		// Only with wakeup on. A list such as "a,b" gives the words [a, b] without trimming.
		// Wakeup starts at once, and the plugin reports init through the wakeup listener.
		if ("ON".equals(AppConfig.wakeupStatus)) {
			LogUtil.d(TAG, "initWakeup");
			mWakeupPlugin = new WakeupPlugin(mContext);
			mWakeupPlugin.setListener(mWakeUpRecognitionListener);
			mWakeupPlugin.setModelPath(AppConfig.wakeupModelPath);
			if (AppConfig.wakeupWords != null
					&& !AppConfig.wakeupWords.equals("")) {
				List<String> words = Arrays.asList(AppConfig.wakeupWords.split(","));
				mWakeupPlugin.setWakeupWords(words);
			}

			mWakeupPlugin.start();
		}
	}

	private void initallExpActivite() {

		LogUtil.d(TAG, "initallExpActivite");
		// The grammar struct is created first because initRecognizer reads its tags.
		mGrammarStruct = new GrammarStruct();
		LogUtil.d(TAG, "init grammar done");
		initRecognizer();
		initControl();
		initServer();
		initWakeup();
		initUpdate();
		LogUtil.d(TAG, "init plugins done");
		// The connectivity receiver is registered before full voice so activation can react to a
		// network arriving during the rest of setup.
		registReceiver();
		initFullVoiceCenter();
		cleanFullVoiceTags();
	}

	private void installDefaultGrammar() {
		// Copies the default grammar asset to defaultGrammarDir. The copy happens when the target
		// is missing or when available() differs between the two streams, which serves as a size
		// check. A missing asset deletes the old copy. All exceptions are swallowed, and the copy
		// stays as it was.
		LogUtil.d(TAG, "installDefaultGrammar");
		try {
			if (mContext != null) {
				InputStream src = null;
				try {
					src = mContext.getAssets().open(AppConfig.defaultGrammarName);
				} catch (Exception e1) {
				}

				String path = AppConfig.defaultGrammarDir
						+ AppConfig.defaultGrammarName;
				File dst = new File(path);
				if (src != null) {
					boolean needCopy = false;
					if (dst.exists()) {
						InputStream isSrc = null;
						try {
							isSrc = new FileInputStream(dst);
						} catch (Exception e1) {
						}
						if (isSrc != null) {
							// Equal sizes mean no copy, even if the contents differ.
							if (isSrc.available() != src.available()) {
								needCopy = true;
								dst.delete();
							}
							isSrc.close();
						}
					} else {
						needCopy = true;
					}
					if (needCopy) {
						FileTool.copyFile(src, dst);
					} else {
						// When copying, the asset stream is handed to FileTool.copyFile and is not
						// closed here.
						src.close();
					}
				} else {
					if (dst.exists()) {
						dst.delete();
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	final void installUpdateApk() {
		if (mContext != null) {
			// Opens the downloaded package with the system installer. FLAG_ACTIVITY_NEW_TASK is
			// needed because the context here need not be an activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("file://" + AppConfig.downloadDir + "update.apk"),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	
	private boolean isCPUSupport(String cpuFeatures) {
		if (TextUtils.isEmpty(cpuFeatures)) {
			return true;
		}
		// Spaces are added on both sides so only the whole word "neon" matches. For example, "half
		// neon vfp" passes and "neonx" does not. Empty features count as supported.
		return (" " + cpuFeatures + " ").contains(" neon ");
	}

	private boolean isCanTalk(String host) {
		// The first non-empty host claims the talk, and only that host may continue until
		// onTalkClient is cleared. For example, after A claims, B gets false. A null or empty host
		// always gets true and claims nothing.
		boolean isCanTalk = true;
		LogUtil.d(TAG, "onTalkClient size = " + onTalkClient.size());
		if (host != null && host.length() > 0) {
			if (onTalkClient.size() == 0) {
				LogUtil.d(TAG, "isCanTalk is in");
				onTalkClient.add(host);
			} else {
				if (!onTalkClient.contains(host)) {
					isCanTalk = false;
				}
			}
		}
		return isCanTalk;
	}

	final boolean isOverPushTime() {
		// True when ActivateUtil.getLimitDate gives a positive value for the configured limit date
		// against today. A date that fails to parse counts as not over.
		String limitDate = AppConfig.activateLimitDate;
		boolean isOver = false;
		try {
			if (ActivateUtil.getLimitDate(
					ActivateUtil.mDateFormat.parse(limitDate),
					ActivateUtil.mDateFormat.parse(ActivateUtil
							.generateDate())) > 0) {
				isOver = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isOver;
	}
	
    final boolean isOverTime() {
        // Compares the stored activation date with today against activateLimitDay. Without
        // activation data, or with a bad date, it is not over time.
        boolean isOverTime = false;
        if (mActiveData == null || mActiveData.length == 0) {
            return isOverTime;
        } else {
            try {
                String limitDate = mActiveData[0];
                if (ActivateUtil
                        .getLimitDate(ActivateUtil.mDateFormat.parse(limitDate),
                                ActivateUtil.mDateFormat
                                        .parse(ActivateUtil.generateDate())) > AppConfig.activateLimitDay) {
                    isOverTime = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isOverTime;
    }
	
	final boolean isTried() {
		// Flags 5 and 6 count as tried. Flag 4, any other flag, or missing data do not.
		boolean isTried = false;
		if (mActiveData == null || mActiveData.length < 2) {
			isTried = false;
		} else {
			String flag = mActiveData[1];
			if ("4".equals(flag)) {
				isTried = false;
			} else if ("5".equals(flag)) {
				isTried = true;
			} else if ("6".equals(flag)) {
				isTried = true;
			}
		}
		return isTried;
	}

	private void onControlGrammar(String data) {
		// Control builds with a client only. An empty grammar just posts the 10-second timeout
		// log. Otherwise the grammar is saved to the local file before grammar data is requested,
		// because setGrammarData reloads the struct from that file when the data arrives.
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			if (data == null || data.equals("")) {
				mHandler.sendEmptyMessageDelayed(
						MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY,
						TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY);
			} else {
				mControlGrammarMG = data;
				FileHelper file = new FileHelper(mControlGrammarMGFile);
				try {
					file.writeToFile(mControlGrammarMG.getBytes("utf-8"), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendClientSocketMessage(mClient, "PROTOCAL_GRAMMAR_DATA");
			}
		}
	}

	private void onControlGrammarData(String data) {
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			// Null data is stored as "", and setGrammarData ignores empty data.
			mControlGrammarData = data == null ? "" : data;
			setGrammarData(mControlGrammarData);
		}
	}

	final void onTalkCancel() {
		// Tells the server first in a control build, then sets mResultReturn, so any later
		// protocol or error of this talk is dropped. The cancel itself is not guarded and always
		// reaches the listener.
		LogUtil.d(TAG, "onTalkCancel");
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			sendClientSocketMessage(mClient, "PROTOCAL_CANCEL_TALK", null);
		}
		mResultReturn = true;
		if (mTalkListener != null) {
			mTalkListener.onTalkCancel();
		}
	}

	final void onTalkError(ErrorUtil error) {
		// Recording is stopped first. A control build always sends "code;message" to the server,
		// even for a repeated error, while the listener gets only the first outcome of the talk.
		// The error must not be null, because its code is read here.
		LogUtil.d(TAG, "onTalkError error:" + error);
		stopRecordingThread();
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType)) {

			String data = String.valueOf(error.code) + ";" + error.message;
			sendClientSocketMessage(mClient, "PROTOCAL_TALK_ERRORUTIL",
					data);
		}
		if (mResultReturn) {
			LogUtil.w(TAG, "onTalkError:mResultReturn=" + mResultReturn
					+ ",ignore!");
		} else {
			mResultReturn = true;
			if (mTalkListener != null) {
				mTalkListener.onTalkError(error);
			}
		}
	}

	final void onTalkProtocal(String protocal) {
		LogUtil.d(TAG, "onTalkProtocal: protocol " + protocal);
		// Stops the running recognition and drops the pending timeout before the protocol is
		// handled. false asks for no cancel callback.
		cancelTalk(false);
		String result = protocal;
		// The three marker strings and an empty result are replaced with
		// AppConfig.defaultProtocal.
		if (result.equals("NO_RESULT")
				|| result.equals("UNRELIABLE_RESULT")
				|| result.equals("ERROR_RESULT")) {
			result = "";
		}
		if (result == null || result.equals("")) {
			result = AppConfig.defaultProtocal;
		}
		String historyKey = "\"history\"";
		// Takes the quoted value after "history". For example, "history":"abc" gives mHistory
		// "abc", while an empty value or a missing key gives "UNKNOWN". The value travels with the
		// next request.
		int historyIndex = result.indexOf(historyKey);
		if (historyIndex >= 0) {
			String quote = "\"";
			int historyBeginIndex = result.indexOf(quote, historyIndex
					+ historyKey.length());
			int historyEndIndex = result.indexOf(quote, historyBeginIndex
					+ quote.length());
			if (historyEndIndex > historyBeginIndex + quote.length()) {
				mHistory = result.substring(historyBeginIndex
						+ quote.length(), historyEndIndex);
			} else {
				mHistory = "UNKNOWN";
			}
		} else {
			mHistory = "UNKNOWN";
		}
		String semanticsId = "";
		String semanticsIdKey = "\"responseId\"";
		// Same quoted-value extraction for responseId, which is only logged as semanticsId.
		int semanticsIdIndex = result.indexOf(semanticsIdKey);
		if (semanticsIdIndex >= 0) {
			String quote = "\"";
			int semanticsBeginIndex = result.indexOf(quote, semanticsIdIndex
					+ semanticsIdKey.length());
			int semanticsEndIndex = result.indexOf(quote, semanticsBeginIndex
					+ quote.length());
			if (semanticsEndIndex > semanticsBeginIndex + quote.length()) {
				semanticsId = result.substring(semanticsBeginIndex
						+ quote.length(), semanticsEndIndex);
			} else {
				semanticsId = "UNKNOWN";
			}
		} else {
			semanticsId = "UNKNOWN";
		}
		USCLogPush.addSematicLog("semanticsId", semanticsId);

		// A full-voice scene gets the protocol first. If it handles it, the listener never sees it
		// and mResultReturn stays unset.
		if (mIsFullVoiceScene && mFullVoiceCenter != null) {
			boolean useScene = false;
			useScene = mFullVoiceCenter.handleProtocal(result,mFullVoiceCheckText,mScenesupportSystemCommands);
			if (useScene) {
				//scene applied!
				return;
			}
		}
		
		// A control build with a client sends results to the server instead, so its own listener
		// gets no protocol.
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			return;
		}

		if (mResultReturn) {
			LogUtil.w(TAG, "onTalkProtocal: mResultReturn= " + mResultReturn
					+ ", ignore!");
		} else {
			mResultReturn = true;
			if (mTalkListener != null) {
				mTalkListener.onTalkProtocal(result);
			}
		}
	}

	final void onTalkRecordingStart() {
		LogUtil.d(TAG, "onTalkRecordingStart ");
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType)) {
			sendClientSocketMessage(mClient, "PROTOCAL_START_RECORDING");
		}
		if (mTalkListener != null) {
			mTalkListener.onTalkRecordingStart();
		}
	}

	final void onTalkRecordingStop() {
		LogUtil.d(TAG, "onTalkRecordingStop ");
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType)) {
			sendClientSocketMessage(mClient, "PROTOCAL_STOP_RECORDING");
		}
		if (mTalkListener != null) {
			mTalkListener.onTalkRecordingStop();
		}
	}

	final void onTalkResult() {
		// Picks the offline or online text according to mUseOfflineProtocal, but only after output
		// exists. A marker such as NO_RESULT is still reported, as an empty string. Nothing is
		// reported when there is no output or the chosen text is empty.
		LogUtil.d(TAG, "onTalkResult: offline:"+mOfflineResult+"; online:"+mOnlineResult+"; mRecognizerOutput:"+mRecognizerOutput+"; mUseOfflineProtocal:"+mUseOfflineProtocal);
		String result = "";
		if (mRecognizerOutput) {
			if (mUseOfflineProtocal) {
				if (!TextUtils.isEmpty(mOfflineResult)) {
					result = mOfflineResult;
				}
			}else{
				if (!TextUtils.isEmpty(mOnlineResult)) {
					result = mOnlineResult;
				}
			}
		}
		if (result != null && !result.equals("")) {
			if (result.equals("NO_RESULT")
					|| result.equals("UNRELIABLE_RESULT")
					|| result.equals("ERROR_RESULT")) {
				result = "";
			}
			onTalkResult(result);
		}
	}

	private void onTalkResult(String message) {
		// Keeps CJK, letters, digits and . ， 。 ？ ！ ? !, dropping spaces and everything else. For
		// example, "登 陆" becomes "登陆", which is then replaced by "登录". The text is not guarded by
		// mResultReturn and is kept in mFullVoiceCheckText for the next scene check.
		String result = message.replaceAll(
				"([^\u4e00-\u9fa5a-zA-Z0-9.，。？！?!])", "");
		if (result.equals("登陆")) {
			result = "登录";
		}
		LogUtil.d(TAG, "onTalkResult: result:"+result);
		USCLogPush.setLogServiceEvent(mContext, "LogPushRecognizeResult", "");

		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType)) {
			sendClientSocketMessage(mClient, "PROTOCAL_TALK_RESULT", result);
		}
		mFullVoiceCheckText = result;
		if (mTalkListener != null) {
			mTalkListener.onTalkResult(result);
		}
	}

	private void onTalkStart() {
		LogUtil.d(TAG, "onTalkStart ");
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			sendClientSocketMessage(mClient, "PROTOCAL_START_TALK", null);
		}
		if (mTalkListener != null) {
			mTalkListener.onTalkStart();
		}
		// Volume updates are enabled only after the listener has heard onTalkStart.
		mVolumeEnabled = true;
	}

	private void onTalkStop() {
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			sendClientSocketMessage(mClient, "PROTOCAL_STOP_TALK", null);
		}
		if (mTalkListener != null) {
			mTalkListener.onTalkStop();
		}
		// Disabled after the listener hears onTalkStop, so later volume callbacks are dropped.
		mVolumeEnabled = false;
	}

	final void onVolumeUpdate(int volume) {
		// A control build also sends the volume as a decimal string to the server, which replays
		// it through PROTOCAL_VOICE_VOLUME.
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType) && mClient != null) {
			String data = String.valueOf(volume);
			sendClientSocketMessage(mClient, "PROTOCAL_VOICE_VOLUME", data);
		}
		if (mTalkListener != null) {
			mTalkListener.onVolumeUpdate(volume);
		}
	}

	final void onWakeupSuccess(String data) {
		LogUtil.d(TAG, "onWakeupSuccess: result " + data);
		if (mWakeupListener != null) {
			mWakeupListener.onSuccess(data);
		}
	}

	final String praseDataFromClientSocket(String data) {
		// Messages from the server to a control build. The type is read first and the Base64
		// payload decoded as UTF-8. A decode failure leaves the message null. Unlisted types are
		// only returned, and the type is returned in every case.
		TransferData transferData = new TransferData();
		transferData.readString(data);
		String protocal = transferData.getType();
		String message = null;
		String encoded = transferData.getData();
		if (encoded != null) {
			LogUtil.d(TAG, "praseDataFromClientSocket data " + encoded);
			try {
				byte[] mByte = Base64.decode(encoded, 0);
				message = new String(mByte, "utf8");
				LogUtil.d(TAG, " praseDataFromClientSocket dncoder data "
						+ message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (protocal.equals("PROTOCAL_RECOGNIZE_TYPE")) {
			// A later start() or putCustomText(text) uses this type, which may be null if decoding
			// failed.
			mRecognizerType = message;
		} else if (protocal.equals("PROTOCAL_GRAMMAR_MG")) {
			onControlGrammar(message);
		} else if (protocal.equals("PROTOCAL_GRAMMAR_MG_ZIP")) {
			onControlGrammar(getUnZipData(message));
		} else if (protocal.equals("PROTOCAL_GRAMMAR_DATA")) {
			onControlGrammarData(message);
		} else if (protocal.equals("PROTOCAL_GRAMMAR_DATA_ZIP")) {
			onControlGrammarData(getUnZipData(message));
		} else if (protocal.equals("PROTOCAL_CUSTOMER_DATA")) {
			if (mControlListener != null) {
				mControlListener
						.onReceivedCustomDataFromServer(message);
			} else if (mControl3Listener != null) {
				mControl3Listener
						.onReceivedCustomDataFromServer(message);
			}
		}
		return protocal;
	}

	final String praseDataFromServerSocket(RcServer server, String data) {
		// Messages from a remote control to a server build. The sender's host and params fill
		// DeviceInfo, old numeric protocols are mapped to new type names, and each type then
		// drives a local talk event, a key or volume action, or a reply. Talk messages pass
		// isCanTalk, so only the claiming host can continue a talk. The return value is the type
		// after mapping.
		int id = -1;
		String protocal = "";
		String message = "";
		DeviceInfo deviceInfo = new DeviceInfo();
		String host = "";
		if (server != null) {
			HashMap head = server.getParams();
			String uuid = "";
			String name = "";
			if (head != null && head.get(TAG_SOCKET_UUID) != null) {
				uuid = (String) head.get(TAG_SOCKET_UUID);
			}
			if (head != null && head.get(TAG_SOCKET_NAME) != null) {
				name = (String) head.get(TAG_SOCKET_NAME);
			}
			deviceInfo.setUUID(uuid);
			deviceInfo.setHost(server.getSocket().getInetAddress()
					.getHostAddress());
			deviceInfo.setFriendlyName(name);
			host = server.getSocket().getInetAddress().getHostAddress();
		}
		// Remembering this connection makes every reply below go back to the sender.
		mRcServer = server;
		OldData oldData = new OldData();
		oldData.readString(data);
		String oldProtocal = oldData.getProtocal();

		TransferData transferData = new TransferData();
		transferData.readString(data);
		protocal = transferData.getType();
		String encoded = transferData.getData();
		String decoded = null;
		if (encoded != null) {
			LogUtil.d(TAG, "praseDataFromServerSocket data " + encoded
					+ "type :" + protocal);
			try {
				byte[] mByte = Base64.decode(encoded, 0);
				decoded = new String(mByte, "utf8");
				LogUtil.d(TAG, " praseDataFromServerSocket dncoder data " + decoded);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtil.w(TAG, "praseDataFromServerSocket protocal " + oldProtocal + "  length  : " + oldProtocal.length());
		// The same string is parsed in the old format too. A numeric old protocol overrides the
		// type read by TransferData.
		if (!TextUtils.isEmpty(oldProtocal)) {
			String formater = "\\D";
			// All non-digits are removed, so "a1b2" becomes 12. A protocol without digits gives -1
			// and keeps the new-format type.
			String action = oldProtocal.replaceAll(formater, "").trim();
			try {
				id = Integer.parseInt(action);
			} catch (Exception e) {
				id = -1;
			}
			// 旧版协议的数字编号转换为新协议类型
			switch (id) {
			case 0:
				String quote = "\"";
				String keyM = "\"message\"";
				// Old result: the quoted value after "message" in the decoded payload becomes the
				// text. For example, {"message":"打开"} gives 打开. A missing or empty value gives "".
				int indexM = decoded.indexOf(keyM);
				String resultM = "";
				if (indexM >= 0) {
					int valueStart = decoded.indexOf(quote, indexM
							+ keyM.length());
					int valueEnd = decoded.indexOf(quote, valueStart
							+ quote.length());
					if (valueEnd > valueStart + quote.length()) {
						resultM = decoded.substring(valueStart
								+ quote.length(), valueEnd);
					}
				}
				protocal = "PROTOCAL_TALK_RESULT";
				decoded = resultM;
				message = resultM;
				break;
			case 1:
				protocal = "PROTOCAL_TALK_ERROR";
				break;
			case 2:
				protocal = "PROTOCAL_START_RECORDING";
				break;
			case 3:
				protocal = "PROTOCAL_START_TALK_OLD_VERSION";
				break;
			case 4:
				protocal = "PROTOCAL_STOP_TALK";
				break;
			case 5:
				protocal = "PROTOCAL_CANCEL_TALK";
				break;
			case 6:
				protocal = "PROTOCAL_TALK_VAD_STOP";
				break;
			case 7:
				protocal = "PROTOCAL_START_MACHINE";
				break;
			case 8:
				protocal = "PROTOCAL_STOP_MACHINE";
				break;
			case 9:
				protocal = "PROTOCAL_BACK_ACTION";
				break;
			case 10:
				protocal = "PROTOCAL_LETF_ACTION";
				break;
			case 11:
				protocal = "PROTOCAL_RIGHT_ACTION";
				break;
			case 12:
				protocal = "PROTOCAL_UP_ACTION";
				break;
			case 13:
				protocal = "PROTOCAL_DOWN_ACTION";
				break;
			case 14:
				protocal = "PROTOCAL_CENTER_ACTION";
				break;
			case 15:
				protocal = "PROTOCAL_VOICE_VOLUME";
				break;
			case 16:
				protocal = "PROTOCAL_RECOGNIZE_TYPE";
				break;
			default:
				break;
			}
		}
		// Because isCanTalk is part of the condition, a refused host matches none of the later
		// branches either, and the message is dropped.
		if (protocal.equals("PROTOCAL_TALK_RESULT") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_TALK_RESULT");
			if (decoded == null) {
				decoded = "";
			}
			String grammarResult = mGrammarStruct
					.matchProtocol(decoded);
			LogUtil.d(TAG, "grammarProtocal : " + grammarResult
					+ ";dataFromBase64 : " + decoded);
			// Text that the grammar matches is reported locally as text and protocol. Anything
			// else is sent through putCustomText for an online answer. The host's claim ends in
			// both cases.
			if (grammarResult != null && !grammarResult.equals("")) {
				onTalkResult(decoded);
				onTalkProtocal(grammarResult);
			} else {
				putCustomText(decoded);
			}
			onTalkClient.clear();
		} else if (protocal.equals("PROTOCAL_TALK_PROTOCAL") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_TALK_PROTOCAL");
			if (decoded == null) {
				decoded = "";
			}
			onTalkResult(message);
			onTalkProtocal(decoded);
			onTalkClient.clear();
		} else if (protocal.equals("PROTOCAL_TALK_ERROR") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_TALK_ERROR");
			// A code that does not parse as an int is reported as 0.
			int errorCode = 0;
			try {
				errorCode = Integer.parseInt(decoded);
			} catch (Exception e) {
			}
			onTalkError(new ErrorUtil(errorCode, "遥控器未知错误"));
			onTalkClient.clear();
		} else if (protocal.equals("PROTOCAL_TALK_ERRORUTIL") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_TALK_ERRORUTIL");
			// The payload is "code;message". For example, "-130004;断开" gives code -130004 and
			// message 断开. The base is the code-0 result from getErrorUtil, whose fields are
			// overwritten.
			ErrorUtil errorUtil = getErrorUtil(0);
			ErrorUtil talkError = null;
			if (decoded != null) {
				String[] error = decoded.split(";");
				if (error.length > 1) {
					errorUtil.message = error[1].trim();
				}
				if (error.length > 0) {
					try {
						errorUtil.code = Integer.parseInt(error[0].trim());
						talkError = errorUtil;
					} catch (Exception e) {
					}
				} else {
					talkError = errorUtil;
				}
			} else {
				talkError = errorUtil;
			}
			onTalkError(talkError);
			onTalkClient.clear();
		} else if (protocal.equals("PROTOCAL_START_TALK_OLD_VERSION")) {
			LogUtil.d(TAG, "PROTOCAL_START_TALK_OLD_VERSION");
			USCLogPush.setLogServiceEvent(mContext, "LogPushMobileControl",
					"");
			// A start from a host other than the current one is refused, and the newer server
			// listener hears which device tried.
			if (isCanTalk(host)) {
				LogUtil.d(TAG, "PROTOCAL_START_TALK_OLD_VERSION");
				onTalkStart();
				onTalkRecordingStart();
			} else {
				LogUtil.d(TAG, "阻止另外一个说话");
				if (mServer3Listener != null) {
					mServer3Listener.onSingleTalk(deviceInfo,
							"PROTOCAL_START_TALK_OLD_VERSION");
				}
			}
		} else if (protocal.equals("PROTOCAL_START_TALK")) {
			USCLogPush.setLogServiceEvent(mContext, "LogPushMobileControl",
					"");
			if (isCanTalk(host)) {
				LogUtil.d(TAG, "PROTOCAL_START_TALK");
				onTalkStart();
				onTalkRecordingStart();
			} else {
				LogUtil.d(TAG, "阻止另外一个说话");
				if (mServer3Listener != null) {
					mServer3Listener.onSingleTalk(deviceInfo,
							"PROTOCAL_START_TALK");
				}
			}
		} else if (protocal.equals("PROTOCAL_START_RECORDING") && isCanTalk(host)) {
			// 开始录音无需处理
		} else if (protocal.equals("PROTOCAL_STOP_RECORDING")) {
			LogUtil.d(TAG, "PROTOCAL_STOP_RECORDING");
			// Stopping recording ends the host's claim, so another control may start next.
			if (isCanTalk(host)) {
				onTalkRecordingStop();
				onTalkClient.clear();
			} else {
				if (mServer3Listener != null) {
					mServer3Listener.onSingleTalk(deviceInfo,
							"PROTOCAL_STOP_RECORDING");
				}
			}
		} else if (protocal.equals("PROTOCAL_STOP_TALK") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_STOP_TALK");
			onTalkStop();
		} else if (protocal.equals("PROTOCAL_TALK_VAD_STOP") && isCanTalk(host)) {
			// VAD停止无需处理
		} else if (protocal.equals("PROTOCAL_CANCEL_TALK")) {
			LogUtil.d(TAG, "PROTOCAL_CANCEL_TALK");
			if (isCanTalk(host)) {
				onTalkCancel();
				onTalkClient.clear();
			} else {
				if (mServer3Listener != null) {
					mServer3Listener.onSingleTalk(deviceInfo,
							"PROTOCAL_CANCEL_TALK");
				}
			}
		} else if (protocal.equals("PROTOCAL_START_MACHINE") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_START_MACHINE");
			if (mServerListener != null) {
				mServerListener.onStartMachine();
			} else if (mServer3Listener != null) {
				mServer3Listener.onStartMachine();
			}
		} else if (protocal.equals("PROTOCAL_STOP_MACHINE") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_STOP_MACHINE");
			if (mServerListener != null) {
				mServerListener.onStopMachine();
			} else if (mServer3Listener != null) {
				mServer3Listener.onStopMachine();
			}
		} else if (protocal.equals("PROTOCAL_BACK_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Back);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Back);
			}
		} else if (protocal.equals("PROTOCAL_LETF_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Left);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Left);
			}
		} else if (protocal.equals("PROTOCAL_RIGHT_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Right);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Right);
			}
		} else if (protocal.equals("PROTOCAL_UP_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Up);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Up);
			}
		} else if (protocal.equals("PROTOCAL_DOWN_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Down);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Down);
			}
		} else if (protocal.equals("PROTOCAL_CENTER_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Center);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Center);
			}
		} else if (protocal.equals("PROTOCAL_HOME_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Home);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Home);
			}
		} else if (protocal.equals("PROTOCAL_MENU_ACTION")) {
			if (mServerListener != null) {
				mServerListener.onControlDone(ControlKey.Menu);
			} else if (mServer3Listener != null) {
				mServer3Listener.onControlDone(ControlKey.Menu);
			}
		} else if (protocal.equals("PROTOCAL_VOICE_VOLUME") && isCanTalk(host)) {
			LogUtil.d(TAG, "PROTOCAL_VOICE_VOLUME");
			int volume = 0;
			try {
				volume = Integer.parseInt(decoded);
			} catch (Exception e) {
			}
			onVolumeUpdate(volume);
		} else if (protocal.equals("PROTOCAL_RECOGNIZE_TYPE")) {
			// Replies with the current recognizer type to the connection that asked.
			sendServerSocketMessage(mRcServer,
					"PROTOCAL_RECOGNIZE_TYPE",
					getRecongnizerType());

		} else if (protocal.equals("PROTOCAL_GRAMMAR_MG") || protocal.equals("PROTOCAL_GRAMMAR_MG_ZIP")) {
			Context context = mContext;
			if (context != null) {
				InputStream is = null;
				try {
					is = context.getAssets().open(FILENAME_GRAMMAR_MG);
					// The whole asset is read with one read of available() bytes. The zip request
					// gets the compressed text, and an empty asset sends nothing.
					if (is.available() > 0) {
						byte[] buffer = new byte[is.available()];
						is.read(buffer);
						String result = new String(buffer, "utf-8");
						if (protocal.equals("PROTOCAL_GRAMMAR_MG_ZIP")) {
							sendServerSocketMessage(mRcServer,"PROTOCAL_GRAMMAR_MG_ZIP",getZipData(result));
						}else{
							sendServerSocketMessage(mRcServer,"PROTOCAL_GRAMMAR_MG",result);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (protocal.equals("PROTOCAL_GRAMMAR_DATA") || protocal.equals("PROTOCAL_GRAMMAR_DATA_ZIP")) {
			// Sends the main grammar data. If the struct is null, the last value sent is reused.
			if (mGrammarStruct != null) {
				mGrammarData = mGrammarStruct
						.getGrammarData("GRAMMAR_MAIN");
			}
			if (protocal.equals("PROTOCAL_GRAMMAR_DATA_ZIP")) {
				sendServerSocketMessage(mRcServer,"PROTOCAL_GRAMMAR_DATA_ZIP",getZipData(mGrammarData));
			}else{
				sendServerSocketMessage(mRcServer,"PROTOCAL_GRAMMAR_DATA",mGrammarData);
			}
		} else if (protocal.equals("PROTOCAL_CUSTOMER_DATA")) {
			if (mServerListener != null) {
				mServerListener.onReceivedCustomDataFromControl(decoded);
			} else if (mServer3Listener != null) {
				// The newer listener gets the sender's UUID and name from the connection's params
				// along with the data.
				HashMap head = server.getParams();
				String uuid = "";
				String name = "";
				if (head != null && head.get(TAG_SOCKET_UUID) != null) {
					uuid = (String) head.get(TAG_SOCKET_UUID);
				}
				if (head != null && head.get(TAG_SOCKET_NAME) != null) {
					name = (String) head.get(TAG_SOCKET_NAME);
				}
				DeviceInfo info = new DeviceInfo();
				info.setUUID(uuid);
				info.setHost(server.getSocket().getInetAddress()
						.getHostAddress());
				info.setFriendlyName(name);
				mServer3Listener.onReceivedCustomDataFromControl(info,
						decoded);
			}
		} else if (protocal.equals("PROTOCAL_VOLUME_OP")) {
			decoded = decoded == null ? "" : decoded;
			// The payload is "operator###operands". For example, "up###5" gives operator "up" and
			// operands "5", and text without ### leaves operands empty.
			String parts[] = decoded.split("###");
			String operator = "";
			String operands = "";

			if (parts != null) {
				if (parts.length > 0) {
					operator = parts[0];
				}
				if (parts.length > 1) {
					operands = parts[1];
				}
				if (mServerListener != null) {
					mServerListener.onVolumeDone(operator, operands);
				} else if (mServer3Listener != null) {
					mServer3Listener.onVolumeDone(operator, operands);
				}
			}
		} else if (protocal.equals("PROTOCAL_CHANNEL_OP")) {
			decoded = decoded == null ? "" : decoded;
			String parts[] = decoded.split("###");
			String operator = "";
			String operands = "";

			if (parts != null) {
				if (parts.length > 0) {
					operator = parts[0];
				}
				if (parts.length > 1) {
					operands = parts[1];
				}

				if (mServerListener != null) {
					mServerListener.onChannelDone(operator, operands);
				} else if (mServer3Listener != null) {
					mServer3Listener.onChannelDone(operator, operands);
				}
			}
		}
		return protocal;
	}

	private void readGrammarResume() {
		// Restores the path map and data cache from the resume file. Each line is "tag;path;data",
		// for example "main;/x/main.dat;|a|b|". Lines with fewer than three fields are skipped.
		// transGrammarData removes semicolons, so the cached data never contains the separator.
		// Errors are printed and leave whatever was already restored.
		LogUtil.d(TAG, "readGrammarResume");

		try {
			FileHelper grammarFile = new FileHelper(AppConfig.grammarDir
					+ AppConfig.grammarResumeFile);
			if (grammarFile.checkFileExist()) {
				String content = grammarFile.getFileContent();
				if (content == null || content.equals("")) {
					return;
				}
				String[] grammarData = content.replaceAll("\r\n", "\n").split(
						"\n");
				if (grammarData == null || grammarData.length <= 0) {
					return;
				}
				int length = grammarData.length;
				for (int i = 0; i < length; i++) {
					String line = grammarData[i];
					if (line == null || line.equals("")) {
						continue;
					}
					String[] pairs = line.split(";");
					if (pairs != null && pairs.length > 2) {
						saveGrammarData(pairs[0], pairs[1], pairs[2]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取语法数据
	 */
	final void readGrammerData() {
		// Fills the grammar struct from the external grammar file, or from the asset when there is
		// none. Then it adds setting commands, restores the cache and installs the default
		// grammar. Setting commands need the loaded struct, so the order matters. Called from the
		// recognizer's onInitDone before initModel.
		LogUtil.d(TAG, "readGrammerData");
		mGrammarStruct.clear();

		File g = null;
		String mGrammarFilePath = AppConfig.grammarFilePath;
		if (mGrammarFilePath != null && !mGrammarFilePath.equals("")) {
			g = new File(mGrammarFilePath);
		}
		if (g != null && g.exists()) {
			try {
				// Loading an external grammar deletes the resume file. readGrammarResume then
				// finds nothing, the cache stays empty, and every tag counts as new data and is
				// recompiled.
				mGrammarStruct.load(new FileInputStream(g));
				File f = new File(AppConfig.grammarDir
						+ AppConfig.grammarResumeFile);
				if (f != null && f.exists()) {
					f.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mGrammarStruct.load(mContext.getAssets().open(
						FILENAME_GRAMMAR_MG));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		readSettingFromFile();
		readGrammarResume();

		installDefaultGrammar();
	}

	private void readSettingFromFile() {
		// Each line of the settings asset is "op;opt;cmd1,cmd2". For example,
		// "open;wifi;打开无线,开启无线" registers two phrases for open_wifi. Lines without exactly three
		// fields, or without commands, are skipped, and blank phrases are dropped.
		String path = AppConfig.settingFile;
		if (path != null && !path.equals("")) {

			try {
				InputStream is = mContext.getAssets().open(path);
				if (is != null) {
					byte[] buffer = new byte[is.available()];
					is.read(buffer);
					is.close();
					String content = new String(buffer, "utf-8");
					if (content == null || content.equals("")) {
						return;
					}
					String[] settings = content.replaceAll("\r\n", "\n")
							.split("\n");
					if (settings == null || settings.length <= 0) {
						return;
					}
					for (int i = 0; i < settings.length; i++) {
						String settingLine = settings[i];
						if (settingLine == null || settingLine.equals("")) {
							continue;
						}
						String[] commandAndMap = settingLine.split(";");
						if (commandAndMap == null || commandAndMap.length != 3) {
							continue;
						}
						String op = commandAndMap[0];
						String opt = commandAndMap[1];
						String commands = commandAndMap[2];
						op = op == null ? "" : op.trim();
						opt = opt == null ? "" : opt.trim();
						commands = commands == null ? "" : commands.trim();
						if (commands.equals("")) {
							continue;
						}
						ArrayList<String> commandList = new ArrayList<String>();
						String[] command = commands.split(",");
						if (command != null && command.length > 0) {
							for (int j = 0; j < command.length; j++) {
								String comm = command[j];
								comm = comm == null ? "" : comm.trim();
								if (comm.equals("")) {
									continue;
								}
								commandList.add(comm);
							}
						}
						addSettingUserData(op, opt, commandList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void registReceiver() {
		// Listens for connectivity changes, so activation can run when the network returns.
		mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
	}

	private ArrayList removeSceneTags() {
		// Removes the scene tags from the list that getTags returns, and that list is passed to
		// the recognizer as its active tags.
		ArrayList<String> tags = mGrammarStruct.getTags();
		tags.remove("scene");
		tags.remove("scene_grid");
		tags.remove("scene_episode");
		tags.remove("scene_number");
		tags.remove("scene_page");
		tags.remove("scenecallback_common");
		tags.remove("scenecallback_list");
		tags.remove("scene_channel");
		tags.remove("scenecallback_movie");
		tags.remove("scenecallback_history");
		tags.remove("scenecallback_collection");
		return tags;
	}

	private void requestStartTalk(String type, String lat, String lng,
			String city) {
		LogUtil.d(TAG, "requestStartTalk: type " + type + ",lat " + lat + ",lng " + lng
				+ ",city " + city);
		USCLogPush.setLogServiceEvent(mContext, "LogPushControlButton", "");

		if(isCanceling){
			LogUtil.d(TAG, "isCanceling: " + isCanceling + ", set 'isCanceling' value to false");
			isCanceling = false;
		}
		// Errors and the result guard are cleared before any early return, so the refusal reported
		// below is not dropped as a second outcome.
		mUSCFixError = null;
		mUSCError = null;
		mResultReturn = false;
		// While an activation dialog shows, the listener gets NOT_ACTIVATED_ERROR directly and no
		// recording starts.
		if (mActiveDialog != null && mActiveDialog.isShowing()) {
			LogUtil.e(TAG, "active dialog showing,start talk failed!");
			if (mTalkListener != null) {
				mTalkListener.onTalkError(new ErrorUtil(NOT_ACTIVATED_ERROR, AppConfig.notActivatedMessage));
			}
			return;
		}
		if (mWakeupOperate != null) {
			nendAutoStart = true;
			autoStart_type = type;
			autoStart_lat = lat;
			autoStart_lng = lng;
			autoStart_city = city;
		}
		nendAutoStart = false;
		// An empty type falls back to command recognition.
		if (type == null || type.equals("")) {
			type = TYPE_COMMAND;
		}
		String mode = "";
		// The recognizer is created here when init did not create it.
		if (mRecognizer == null) {
			initRecognizer();
		}
		// The recognizer's own mode limits the choice: only MODE_MIX or MODE_OFFLINE can fall back
		// to offline.
		String modeIn = mRecognizer.getMode();
		boolean net = Network.hasNetWorkConnect();
		String netType = Network.judgeCurrentNetTpe(mContext);
		LogUtil.d(TAG, "startTalk type = " + type +";"+"NetType= "+netType+" NetMode= "+AppConfig.netMode);
		if (AppConfig.netMode
				.equals(RecognizerTalk.NET_MODE_DEFAULT)) {
			// Default mode: with a network, the recognizer's own mode is used. Without one, a mix
			// or offline recognizer runs offline, and an online-only recognizer fails with the
			// network error.
			if (net) {
				mode = modeIn;
			} else {
				if ("MODE_MIX".equals(modeIn)
						|| "MODE_OFFLINE".equals(modeIn)) {
					mode = "MODE_OFFLINE";
				} else {
					onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
					return;
				}
			}
		} else if (AppConfig.netMode
				.equals(RecognizerTalk.NET_MODE_WIFI_ONLINE_ONLY)) {
			// Wi-Fi-only mode: only the TYPE_WIFI network type allows the recognizer's own mode.
			// Mobile data is treated like no network.
			if (netType.equals("TYPE_WIFI")) {
				mode = modeIn;
			} else {
				if ("MODE_MIX".equals(modeIn)
						|| "MODE_OFFLINE".equals(modeIn)) {
					mode = "MODE_OFFLINE";
				} else {
					onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
					return;
				}
			}
		} else if (AppConfig.netMode
				.equals(RecognizerTalk.NET_MODE_ONLINE_ONLY)) {
			// Online-only mode always uses MODE_ONLINE and fails without a network.
			if (net) {
				mode = "MODE_ONLINE";
			} else {
				onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
				return;
			}
		} else if (AppConfig.netMode
				.equals(RecognizerTalk.NET_MODE_OFFLINE_ONLY)) {
			// Offline-only mode never checks the network, but fails with the network error code
			// when the recognizer cannot run offline.
			if ("MODE_MIX".equals(modeIn)
					|| "MODE_OFFLINE".equals(modeIn)) {
				mode = "MODE_OFFLINE";
			} else {
				onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
				return;
			}
		}

		// Without neon support, an offline talk fails with the CPU error before any recording
		// starts.
		if (!isCPUSupport) {
			if (mode.equals("MODE_OFFLINE")) {
				onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON));
				return;
			} else {
				if ("MODE_MIX".equals(modeIn)
						|| "MODE_OFFLINE".equals(modeIn)) {
					mode = "MODE_OFFLINE";
				}
			}
		}

		if (mRecognizer != null) {
			mRecognizer.setImei(PrivatePreference.IMEI);
			mRecognizer.setVersion(PrivatePreference.VERSION);
			mRecognizer.setHistory(mHistory);
			String gpsLat = lat;
			String gpsLong = lng;
			mRecognizer.setGPS(gpsLat, gpsLong);
			mRecognizer.setCity(city);
		}
		// These per-talk fields are reset before the recognizer starts, so the callbacks of this
		// talk begin with offline output selected, no output and the offline marker.
		mRecognizerMode = mode;
		mUseOfflineProtocal = true;
		mRecognizerOutput = false;
		mShowTalkError = false;
		mOnlineProtocal = "";
		mOfflineProtocal = ORIGIN_OFFLINE_PROTOCOL;
		mOnlineResult = "";
		mOfflineResult = "";

		// The timeout message fires after TIME_RECORDING_MESSAGE_DELAY ms unless a stop, cancel,
		// VAD timeout or protocol removes it first.
		if (TIME_RECORDING_MESSAGE_DELAY > 0) {
			mHandler.sendEmptyMessageDelayed(MSG_RECORDING_MESSAGE_DELAY,
					TIME_RECORDING_MESSAGE_DELAY);
		}

		// External recording: hand-held uses the VOICE_RECOGNITION source and speaker uses MIC,
		// both started on RecordManager. The wakeup type opens no source and reads the voice queue
		// already being filled.
		if (this.disableSDKRecording) {
			int audioSource = -1;
			switch (mRecordingType) {
			case RECORDING_TYPE_HAND_MIRCO:
				audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
				break;
			case RECORDING_TYPE_WAKEUP:
				break;
			default:
				audioSource = MediaRecorder.AudioSource.MIC;
				break;
			}
			
			if (mRecordingType==RECORDING_TYPE_HAND_MIRCO) {
				mVoiceQueue = mRecordManager.getVoiceQueue();
				mRecordManager.setListener(mRecordingListener);
				mRecordManager.startRecording(audioSource);
				
				mIsRecordingStarted = true;
			} else if (mRecordingType==RECORDING_TYPE_WAKEUP) {
				isReadRecord = true;
				mVoiceQueue = mRecordManager.getVoiceQueue();
				mRecordManager.setListener(mRecordingListener);
				mHandler.sendEmptyMessage(MSG_START_RECORDING);
			}else if (mRecordingType==RECORDING_TYPE_SPEAKER) {
				mVoiceQueue = mRecordManager.getVoiceQueue();
				mRecordManager.setListener(mRecordingListener);
				mRecordManager.startRecording(audioSource);
				
				mIsRecordingStarted = true;
			}
			 
		}
		// With talk-type scenes on, setTalkTypeScene picks tags by type. Otherwise, with the main
		// model on, only "main" is active. If neither is on, the tags stay as initRecognizer or a
		// scene left them.
		if (AppConfig.talkTypeSceneStatus
				.equals("ON")) {
			setTalkTypeScene(type);
		} else if (AppConfig.mainModelStatus
				.equals("ON")) {
			ArrayList<String> tags = new ArrayList<String>();
			tags.add("main");
			mRecognizer.setGrammarTags(tags);
		}

		// Started only after all per-talk state is reset. In fake status a LAN thread also runs
		// and reports its result as a protocol.
		mRecognizer.start(mode, type);
		onTalkStart();
		if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE")) {
			startLanPvrThread();
		}
	}

    private void requestStartTalkWithUnActive(String type, String lat,
            String lng, String city) {
        // With the push time not over, the talk starts. Once over, a tried device may talk until
        // isOverTime, after which it is marked overdue and shown the expiry dialog. An untried
        // device gets the probation dialog instead of a talk.
        if (!isOverPushTime()) {
            LogUtil.d(TAG, "!is over push time");
            requestStartTalk(type, lat, lng, city);
        } else {
            if (isTried()) {
                if (isOverTime()) {
                    LogUtil.d(TAG, "is over time()");
                    setOverdue();
                    showExceedDialog();
                } else {
                    LogUtil.d(TAG, "! is over time()");
                    requestStartTalk(type, lat, lng, city);
                }
            } else {
                LogUtil.d(TAG, "show probation dialog");
                showProbationDialog();
            }
        }
    }
	
	final void requestWakeUpSuccessWithUnActive(String wakeupResult) {
		// Same trial checks as requestStartTalkWithUnActive, applied to a wakeup success instead
		// of a talk.
		if (!isOverPushTime()) {
			onWakeupSuccess(wakeupResult);
		} else {
			if (isTried()) {
				if (isOverTime()) {
					setOverdue();
					showExceedDialog();
				} else {
					onWakeupSuccess(wakeupResult);
				}
			} else {
				showProbationDialog();
			}
		}
	}

	final void resetGrammarModel(String tag, String path) {
		// The grammar listener brackets the reset with start and done. The path is recorded with
		// null data, which keeps the cached lines for this tag.
		LogUtil.d(TAG, "resetGrammarModel tag :" + tag + ", path: " + path);
		if (mGrammarListener != null) {
			mGrammarListener.onResetModelStart(tag);
		}
		if (mRecognizer != null) {
			mRecognizer.resetModel(tag, path);
		}
		LogUtil.d(TAG, "Recognizer resetGrammarModel done");
		saveGrammarData(tag, path, null);
		if (mGrammarListener != null) {
			mGrammarListener.onResetModelDone(tag);
		}
	}

	private void resetModelMain() {
		// Main model at its default path under grammarDir.
		String path = AppConfig.grammarDir + "main." + AppConfig.modelSuffix;
		resetGrammarModel("main", path);
	}

	private void resetModelMutiple() {
		// The default grammar installed by installDefaultGrammar, loaded as the main model for the
		// multiple and confirm types.
		String path = AppConfig.defaultGrammarDir + AppConfig.defaultGrammarName;
		resetGrammarModel("main", path);
	}

	/**
	 * 保存本地的更新信息
	 * 
	 * @param tag 本地数据对应的模型名称
	 * @param path
	 * @param data
	 */
	private void saveGrammarData(String tag, String path, String data) {
		// Keys are lower-cased, and Custom and Scene are never stored. A new key is stored even
		// with empty values. An existing key keeps its old path or data when the new one is empty.
		// For example, "main" at "/a" called again with "" stays "/a". Every call rewrites the
		// resume file. After release the maps are null and nothing is saved.
		LogUtil.d(TAG, "saveGrammarData: key " + tag + ", file " + path
				+ ", data " + data);
		if (mGrammarDatFilePath == null || mGrammarDataCache == null) {
			return;
		}

		String key = tag.toLowerCase();
		if (TAG_CUSTOM.toLowerCase().equals(key)
				|| TAG_SCENE.toLowerCase().equals(key)) {
			return;
		}
		if (path == null) {
			path = "";
		}
		if (data == null) {
			data = "";
		}
		if (mGrammarDatFilePath.containsKey(key)) {
			if (!path.equals("")) {
				mGrammarDatFilePath.put(key, path);
			}
		} else {
			mGrammarDatFilePath.put(key, path);
		}
		if (mGrammarDataCache.containsKey(key)) {
			if (!data.equals("")) {
				mGrammarDataCache.put(key, data);
			}
		} else {
			mGrammarDataCache.put(key, data);
		}
		saveGrammarResume();
	}

	private void saveGrammarResume() {
		// Rewrites the whole resume file as one "key;path;data" line per path entry, in map order.
		// Missing values are written as empty fields. Failures are printed and the old file
		// content is lost only if writeToFile got that far.
		LogUtil.d(TAG, "saveGrammarResume");
		try {
			FileHelper grammarFile = new FileHelper(AppConfig.grammarDir
					+ AppConfig.grammarResumeFile);
			StringBuffer content = new StringBuffer();
			// The loop runs over a new set of the keys, so saveGrammarData adding a key cannot
			// disturb it.
			Set<String> keys = new HashSet<String>(mGrammarDatFilePath.keySet());
			synchronized (keys) {
				for (String key : keys) {
					String path = (String) mGrammarDatFilePath.get(key);
					String data = (String) mGrammarDataCache.get(key);
					path = path == null ? "" : path;
					data = data == null ? "" : data;
					content.append(key);
					content.append(";");
					content.append(path);
					content.append(";");
					content.append(data);
					content.append("\n");
				}
			}
			grammarFile.writeToFile(content.toString().getBytes("utf-8"), false);
			LogUtil.d(TAG, content.toString());
			LogUtil.d(TAG, "saveGrammarResume done!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void sendClientSocketMessage(ClientSocket client, String protocal) {
		// Control builds only. With the new channel on, the message goes to mNewChannelListener,
		// which must then be set, instead of the socket. A null client sends nothing.
		if ("VUI_TYPE_CONTROL".equals(AppConfig.vuiType)) {
			TransferData transferData = new TransferData();
			transferData.setType(protocal);
			if (AppConfig.newChannelStatus.equals("ON")) {
				LogUtil.i(TAG, "sendServerSocketMessag------------------type: "+protocal);
				mNewChannelListener.onSetChannelData(transferData.toString());
			}else if(client != null) {
				client.send(transferData.toString());
			}
		}
	}

	final void sendClientSocketMessage(ClientSocket client, String protocal,
			String message) {
		// The message is Base64-encoded from UTF-8, and the receiving parser decodes it the same
		// way. A null message sends only the type.
		if (message != null) {
			if (!"VUI_TYPE_CONTROL"
					.equals(AppConfig.vuiType)) {
				return;
			}
			String encoded = "";
			try {
				encoded = Base64.encodeToString(message.getBytes("utf8"),
						0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TransferData transferData = new TransferData();
			transferData.setData(encoded);
			transferData.setType(protocal);
			if (AppConfig.newChannelStatus.equals("ON")) {
				LogUtil.i(TAG, "sendServerSocketMessag------------------type: "+protocal + " message:" + message);
				mNewChannelListener.onSetChannelData(transferData.toString());
			}else if(client != null) {
				client.send(transferData.toString());
			}
		} else {
			sendClientSocketMessage(client, protocal);
		}

	}

	private void sendServerSocketMessage(RcServer server,String protocal) {
		// Server builds only. The same new-channel rule applies as for the client side.
		if ("VUI_TYPE_SERVER"
				.equals(AppConfig.vuiType)) {
			TransferData transferData = new TransferData();
			transferData.setType(protocal);
			if (AppConfig.newChannelStatus.equals("ON")) {
				LogUtil.i(TAG, "sendServerSocketMessag------------------type: "+protocal);
				
				mNewChannelListener.onSetChannelData(transferData.toString());
			}else if(server != null) {
				server.send(transferData.toString());
			}
		}
	}

	final void sendServerSocketMessage(RcServer server, String protocal,
			String message) {
		LogUtil.i(TAG, "sendServerSocketMessage: type = " + protocal + ";message = " + message);
		// Mirror of the client sender for server builds. A null message sends only the type, and a
		// null server sends nothing.
		if (message != null) {
			if (!"VUI_TYPE_SERVER"
					.equals(AppConfig.vuiType)) {
				return;
			}
			String encoded = "";
			try {
				encoded = Base64.encodeToString(message.getBytes("utf8"),
						0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TransferData transferData = new TransferData();
			transferData.setData(encoded);
			transferData.setType(protocal);

			if (AppConfig.newChannelStatus.equals("ON")) {
				LogUtil.i(TAG, "sendServerSocketMessag------------------type: "+protocal + " message:" + message);
				mNewChannelListener.onSetChannelData(transferData.toString());
			}else if(server != null) {
				LogUtil.i(TAG, "sendMsg: host = " + server.getSocket().getInetAddress().getHostAddress() + ";type = " + protocal+";message = " + message);
				server.send(transferData.toString());
			}
		} else {
			sendServerSocketMessage(server, protocal);
		}
	}

	private void setAllGrammarTagDisabled() {
		// Disables every tag the struct knows. setTalkTypeScene uses it before enabling the few
		// tags a type needs.
		if (mGrammarStruct != null) {
			ArrayList<String> allTags = mGrammarStruct.getTags();
			if (allTags != null) {
				for (int i = 0; i < allTags.size(); i++) {
					mGrammarStruct.setTagEnabled(allTags.get(i), false);
				}
			}
		}
	}

	/**
	 * 真正的本地数据设置。setCurstomUserData调用。
	 * 
	 * @param keepScene
	 * @param commandMap
	 */
	final void setCustomUserData2(boolean keepScene, HashMap commandMap) {
		// Replaces the custom tag's commands and recompiles. keepScene keeps all non-scene tags
		// active, and false leaves only the custom tag. Each key is "command;content" and each
		// value holds ";"-separated phrases. For example, key "open;tv" with value "打开电视;开电视" adds
		// command open_tv with two phrases. Null or empty maps, or a missing recognizer or struct,
		// return before anything changes.
		LogUtil.d(TAG, "setCustomUserData");
		if (mRecognizer != null && mGrammarStruct != null) {
			if (commandMap == null || commandMap.size() == 0) {
				LogUtil.e(TAG, "data empty!");
				return;
			}
			if (keepScene) {
				if (mRecognizer != null) {
					mRecognizer.setGrammarTags(removeSceneTags());
				}
			} else {
				ArrayList<String> tags = new ArrayList<String>();
				tags.add(TAG_SCENE_CUSTOM);
				if (mRecognizer != null) {
					mRecognizer.setGrammarTags(tags);
				}
			}
		} else {
			LogUtil.d(TAG, "mRecognizer or mGrammarStruct is null");
			return;
		}
		if (mGrammarStruct != null) {
			// 首先清空该模块下所有节点
			mGrammarStruct.clearTag(TAG_SCENE_CUSTOM);

			Set<String> keys = commandMap.keySet();
			for (String key : keys) {
				String value = (String) commandMap.get(key);
				if (key == null) {
					LogUtil.e(TAG, "Key null,value" + value);
					continue;
				}
				// A key such as ";" splits into no parts and is skipped. A key without ';' keeps
				// an empty content, so "open" gives command "open_".
				String[] keyPairs = key.split(";");
				int size = keyPairs.length;
				if (size <= 0) {
					LogUtil.e(TAG, "Key illegal:" + key);
					continue;
				}

				String custom = keyPairs[0];
				String customContent = "";
				if (size > 1) {
					customContent = keyPairs[1];
				}
				String protocal = getSettingProtocol(custom, customContent);
				ArrayList<String> tags = new ArrayList<String>();// 记录设置相关的tag跟映射关系，方便根据语义得到真正的结果
				tags.add("MESSAGE");
				tags.add(TAG_CUSTOM);

				Map data = new HashMap();
				ArrayList<String> contents = new ArrayList<String>();
				contents.addAll(Arrays.asList(value.split(";")));
				data.put(TAG_CUSTOM, contents);

                mGrammarStruct.addCommandData(custom + '_' + customContent, protocal, tags, data);
			}

			// The flags are reset so compileFixData5 runs for this data even if it ran before.
			isDataReady = true;
			isCompileFixData = false;
			isDataNeedUpdate = false;
			compileFixData5();
		}
	}

	private void setGrammarData(String gData) {
		// Needs the grammar file that onControlGrammar saved, and returns without it. The struct
		// is reloaded from that file, then lines are grouped under their <Tag> header and passed
		// to setUserData. For example, "<Contact>\n张三\n李四\n</Contact>" gives Contact [张三, 李四].
		File grammarFile = new File(mControlGrammarMGFile);
		if (!grammarFile.exists()) {
			return;
		}
		if (gData == null || gData.equals("")) {
			return;
		}
		if (mGrammarStruct != null) {
			try {
				FileInputStream is = new FileInputStream(grammarFile);
				mGrammarStruct.load(is);
				Map updateData = new HashMap();
				String currentTag = "";
				String temp = gData.replaceAll("\r\n", "\n");
				String[] data = temp.split("\n");
				if (data != null) {
					for (int i = 0; i < data.length; i++) {
						String line = data[i];
						if (line == null) {
							continue;
						}
						line = line.trim();
						// Closing tags are skipped, so the current tag stays set until the next
						// opening tag.
						if (line.startsWith("</") && line.endsWith(">")) {
							// 结束标签
							continue;
						}
						// The tag name is the text between the first < and the first >.
						if (line.startsWith("<") && line.endsWith(">")) {
							// 开始标签
							currentTag = line.substring(
									line.indexOf("<") + 1, line.indexOf(">"));
							currentTag = currentTag == null ? "" : currentTag
									.trim();
							continue;
						}
						// Lines before any tag, and lines under the Setting tag, are ignored. A
						// blank line inside a block is kept as an empty entry.
						if (currentTag == null || currentTag.equals("")
								|| currentTag.equals(TAG_SETTING)) {
							continue;
						}
						if (updateData.containsKey(currentTag)) {
							((List) updateData.get(currentTag)).add(line);
						} else {
							List<String> contents = new ArrayList<String>();
							contents.add(line);
							updateData.put(currentTag, contents);
						}
					}
				}
				setUserData(updateData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	final void setGrammarModel(ArrayList<String> tags) {
		// Sets the active tags directly, with no check against the struct.
		if (mRecognizer != null) {
			mRecognizer.setGrammarTags(tags);
		}
	}
	
	final void setOverdue() {
		// An existing activation date is kept, so marking overdue does not restart the trial date.
		// Without data, today's date is used.
		String generateDate = mActiveData == null || mActiveData.length == 0 ? ActivateUtil
				.generateDate() : mActiveData[0];
		updateActiveFlag(generateDate, 6);
	}
	
	final void setProbating() {
	    // Flag 5 marks that the user chose to keep trying. updateActiveData counts it as active.
	    LogUtil.d(TAG, "setProbating");
		updateActiveFlag(5);
	}

	final void setSceneCommands(String q, ArrayList<String> command,
			ArrayList<String> fixedcommands, boolean isCommon, boolean isVideo) {
		if (command == null || command.size() == 0) {
			LogUtil.e(TAG, "commands empty!");
		}
		if (isVideo) {
			if (mRecognizer != null) {
				mRecognizer.setSceneType("VIDEO");
			}
		} else {
			if (mRecognizer != null) {
				mRecognizer.setSceneType("");
			}
		}
		mIsFullVoiceScene = true;
		mScenesupportSystemCommands = isCommon;
		ArrayList<String> tags;
		// isCommon keeps the normal tags alongside the scene. Otherwise only the scene grammar is
		// active.
		if (isCommon) {
			tags = removeSceneTags();
		} else {
			tags = new ArrayList<String>();
			tags.add("scene");
		}
		LogUtil.d(TAG, "inScene commands size :" + command.size()
				+ ";fixedcommands size :" + fixedcommands.size());
		
		if (mFullVoiceCenter.connectType.equals("AIDL")) {
			cleanFullVoiceTags();
		}
		LogUtil.d(TAG, "inScene commands size :" + command.size()
				+ ";fixedcommands size :" + fixedcommands.size());
		
		tags.add("scene");
		// scenecallback_common is set to priority 3 and setting to 2. resetSceneCommand puts
		// setting back to 3.
		mGrammarStruct.setTagPriority("scenecallback_common", 3);
		mGrammarStruct.setTagPriority(TAG_SCENE_SETTING, 2);
		
		// Only an AIDL connection enables fixed-type tags. For example, TYPE_GRID turns on
		// scene_grid and scene_number, and TYPE_LIVE turns on the channel and movie callbacks at
		// priority 3.
		if (mFullVoiceCenter.connectType.equals("AIDL")) {
			mGrammarStruct.setTagEnabled("scenecallback_common", true);
			tags.add("scenecallback_common");

			if (fixedcommands != null && fixedcommands.size() > 0) {
				for (int i = 0; i < fixedcommands.size(); i++) {
					LogUtil.d(TAG, "fixedcommands : "+fixedcommands.get(i));
					if(fixedcommands.get(i).equals(FullVoiceType.TYPE_LIST.toString())){
						mGrammarStruct.setTagEnabled("scene_number", true);
						tags.add("scene_number");
					}else if (fixedcommands.get(i).equals(
							FullVoiceType.TYPE_GRID.toString())) {
						LogUtil.d(TAG, "inScene FullVoiceType.TYPE_GRID : " + "is true");
						mGrammarStruct.setTagEnabled("scene_grid", true);
						mGrammarStruct.setTagEnabled("scene_number", true);
						tags.add("scene_grid");
						tags.add("scene_number");
					} 
					else if (fixedcommands.get(i).equals(
							FullVoiceType.TYPE_LIVE.toString())) {
						mGrammarStruct.setTagEnabled("scene_channel", true);
						mGrammarStruct.setTagEnabled("scenecallback_movie", true);
						tags.add("scene_channel");
						tags.add("scenecallback_movie");
						mGrammarStruct.setTagPriority("scene_channel", 3);
						mGrammarStruct.setTagPriority("scenecallback_movie", 3);
						mGrammarStruct.setTagPriority(TAG_SCENE_SETTING, 2);
					} else if (fixedcommands.get(i).equals(
							FullVoiceType.TYPE_TV.toString())) {
						mGrammarStruct.setTagEnabled("scene_channel", true);
						tags.add("scene_channel");
						mGrammarStruct.setTagPriority("scene_channel", 3);
						mGrammarStruct.setTagPriority(TAG_SCENE_SETTING, 2);
					} else if (fixedcommands.get(i).equals(
							FullVoiceType.TYPE_VIDEO.toString())) {
						mGrammarStruct.setTagEnabled("scene_episode", true);
						mGrammarStruct.setTagEnabled("scenecallback_movie", true);
						tags.add("scene_episode");
						tags.add("scenecallback_movie");
						tags.add("scenecallback_list");
						mGrammarStruct.setTagPriority("scenecallback_movie", 3);
						mGrammarStruct.setTagPriority("scenecallback_list", 3);
						mGrammarStruct.setTagPriority(TAG_SCENE_SETTING, 2);
					}
				}
			}
		}

		mRecognizer.setGrammarTags(tags);
		// The old scene phrases are cleared before the new ones are added under the scene tag.
		mGrammarStruct.clearTag("scene");
		
		ArrayList<String> settingSceneTag = new ArrayList<String>();
		settingSceneTag.add("MESSAGE");
		settingSceneTag.add(TAG_SCENE);
		
		Map sceneData = new HashMap();
		sceneData.put(TAG_SCENE, command);
		// q becomes the scene text. The template leaves {0} for the recognized text and {1} for
		// the tag.
		mGrammarStruct.addSceneData(
				"scene",
				q,
				"{\"service\":\"DOMAIN_FULLVOICE\",\"text\":\"{0}\",\"code\":\"ACT_VOICE_CLICK\",\"tag\":\"{1}\"}",
				settingSceneTag, sceneData);
		
		// Forces a compile of the new scene data, after which the full-voice listener hears which
		// scene was set.
		isDataReady = true;
		isCompileFixData = false;
		compileFixData5();
		
		if (mFullVoiceCenterListener != null) {
			mFullVoiceCenterListener.onSceneCommands(q);
		}
	}

	final void setSceneFreeTexts() {
		// Switches the type used by start() and putCustomText(text) to free text, then notifies
		// the full-voice listener.
		LogUtil.d(TAG, "setSceneFreeText");
		mRecognizerType = RecognizerTalk.TYPE_FREETEXT;
		if (mFullVoiceCenterListener != null) {
			mFullVoiceCenterListener.onSceneFreeTexts();
		}
	}

	private void setTalkTypeScene(String type) {
		// Contact and app types enable only their own tag plus confirm. The multiple and confirm
		// types enable command and confirm, and load the default grammar as main. Any other type,
		// including command, enables ten general tags without disabling the rest. In each case the
		// main model is reset.
		LogUtil.d(TAG, "setTalkTypeScene: type " + type);
		ArrayList<String> allTags = new ArrayList<String>();
		if (TYPE_CONTACT.equals(type)) {
			LogUtil.d(TAG, "IN TYPE_CONTACT");
			setAllGrammarTagDisabled();
			mGrammarStruct.setTagEnabled(TAG_SCENE_CONTACT, true);
			mGrammarStruct.setTagEnabled(TAG_SCENE_CONFIRM, true);
			allTags.add(TAG_SCENE_CONTACT);
			allTags.add(TAG_SCENE_CONFIRM);
			resetModelMain();
		}
		if (TYPE_APP.equals(type)) {
			LogUtil.d(TAG, "IN TYPE_APP");
			setAllGrammarTagDisabled();
			mGrammarStruct.setTagEnabled(TAG_SCENE_APP, true);
			mGrammarStruct.setTagEnabled(TAG_SCENE_CONFIRM, true);
			allTags.add(TAG_SCENE_APP);
			allTags.add(TAG_SCENE_CONFIRM);
			resetModelMain();
		}
		if (TYPE_MUTIPLE.equals(type)) {
			LogUtil.d(TAG, "IN TYPE_MUTIPLE");
			setAllGrammarTagDisabled();
			mGrammarStruct.setTagEnabled(TAG_SCENE_COMMAND, true);
			allTags.add(TAG_SCENE_COMMAND);
			mGrammarStruct.setTagEnabled(TAG_SCENE_CONFIRM, true);
			allTags.add(TAG_SCENE_CONFIRM);
			resetModelMutiple();
		}
		if (TYPE_CONFIRM.equals(type)) {
			LogUtil.d(TAG, "IN TYPE_CONFIRM");
			setAllGrammarTagDisabled();
			mGrammarStruct.setTagEnabled(TAG_SCENE_COMMAND, true);
			allTags.add(TAG_SCENE_COMMAND);
			mGrammarStruct.setTagEnabled(TAG_SCENE_CONFIRM, true);
			allTags.add(TAG_SCENE_CONFIRM);
			resetModelMutiple();
		}
		if (allTags != null && allTags.size() == 0) {
			LogUtil.d(TAG, "allTags size is empty");
			allTags.add(TAG_SCENE_CONTACT);
			allTags.add(TAG_SCENE_APP);
			allTags.add(TAG_SCENE_SETTING);
			allTags.add(TAG_SCENE_MUSIC);
			allTags.add(TAG_SCENE_VIDEO);
			allTags.add(TAG_SCENE_CITY);
			allTags.add(TAG_SCENE_AUDIO);
			allTags.add(TAG_SCENE_NAV);
			allTags.add(TAG_SCENE_FM);
			allTags.add(TAG_SCENE_CUSTOM);
			for (int i = 0; i < allTags.size(); i++) {
				mGrammarStruct.setTagEnabled(allTags.get(i), true);
			}
			resetModelMain();
		}
		// With the main model on, the struct keeps the enabled tags, but the recognizer is told
		// only "main".
		if (AppConfig.mainModelStatus
				.equals("ON")) {
			allTags.clear();
			allTags.add("main");
		}
		mRecognizer.setGrammarTags(allTags);
	}

	final void showExceedDialog() {
		// Not cancelable and without an outside-touch dismiss. The system alert window type lets
		// it show without an activity.
		LogUtil.d(TAG, "--showExceedDialog()");
		if (mActiveDialog != null) {
			mActiveDialog.dismiss();
		}
		Builder dialogBuilder = new Builder(mContext);
		dialogBuilder.setTitle("试用到期");
		dialogBuilder.setMessage("试用已经到期,联网一次即可免费激活,激活后即可正常使用.");
		dialogBuilder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		mActiveDialog = dialogBuilder.create();
		mActiveDialog.setCanceledOnTouchOutside(false);
		mActiveDialog.setCancelable(false);

		Window window = mActiveDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		window.setAttributes(lp);
		mActiveDialog.show();
	}

	final void showNoNetworkDialog() {
		// Not cancelable. The button opens wireless settings on SDK 10 or lower, and general
		// settings otherwise.
		LogUtil.d(TAG, "showNoNetworkDialog");
		if (mActiveDialog != null) {
			mActiveDialog.dismiss();
		}
		Builder dialogBuilder = new Builder(mContext);
		dialogBuilder.setTitle("友好提示");
		dialogBuilder.setMessage("没有网络连接.");
		dialogBuilder.setPositiveButton("网络设置",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						if (Build.VERSION.SDK_INT <= 10) {
							intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent.setAction(android.provider.Settings.ACTION_SETTINGS);
						}
						mContext.startActivity(intent);
						dialog.dismiss();
					}

				});
		mActiveDialog = dialogBuilder.create();
		mActiveDialog.setCanceledOnTouchOutside(false);
		mActiveDialog.setCancelable(false);

		Window window = mActiveDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		window.setAttributes(lp);
		mActiveDialog.show();
	}

	final void showProbationDialog() {
		// "继续试用" writes flag 5 through setProbating. "取消" only dismisses and leaves the stored
		// flag as it was.
		LogUtil.d(TAG, "--showProbationDialog()");
		if (mActiveDialog != null) {
			mActiveDialog.dismiss();
		}
		Builder dialogBuilder = new Builder(mContext);
		dialogBuilder.setTitle("正在试用");
		dialogBuilder.setMessage("您正处于试用期,联网一次即可自动免费激活!");
		dialogBuilder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setPositiveButton("继续试用",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setProbating();
						dialog.dismiss();
					}

				});
		mActiveDialog = dialogBuilder.create();
		mActiveDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

			}
		});
		mActiveDialog.setCanceledOnTouchOutside(false);
		mActiveDialog.setCancelable(false);
		Window window = mActiveDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		window.setAttributes(lp);
		mActiveDialog.show();
	}

	final void showReActiveDialog() {
		// "继续试用" marks overdue and shows the expiry dialog once the trial limit is passed, and
		// otherwise writes flag 5. "再试一次" runs a manual activation, so another failure shows this
		// dialog again.
		LogUtil.d(TAG, "showReActiveDialog");
		if (mActiveDialog != null) {
			mActiveDialog.dismiss();
		}
		Builder dialogBuilder = new Builder(mContext);
		dialogBuilder.setTitle("激活失败");
		dialogBuilder.setMessage("网络或服务器访问异常!");
		dialogBuilder.setNegativeButton("继续试用",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isOverTime()) {
							setOverdue();
							showExceedDialog();
						} else {
							setProbating();
						}
						dialog.dismiss();
					}

				});
		dialogBuilder.setPositiveButton("再试一次",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activate(true);
						dialog.dismiss();
					}

				});
		mActiveDialog = dialogBuilder.create();
		mActiveDialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

			}
		});
		mActiveDialog.setCanceledOnTouchOutside(false);
		mActiveDialog.setCancelable(false);
		Window window = mActiveDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		window.setAttributes(lp);
		mActiveDialog.show();
	}

	/**
	 * 检查是否有任务存在，有则进行，并清空任务
	 */
	private void startGrammarReset() {
		// Applies every queued model reset and empties the queue. It holds the lock on the queue
		// map throughout, so addResetGrammarModel from another thread waits until all resets
		// finish. Called when the recognizer reports a compile done.
		LogUtil.d(TAG, "startGrammarReset");
		synchronized (mGrammarResetTask) {
			Set<String> tags = mGrammarResetTask.keySet();
			for (String tag : tags) {
				resetGrammarModel(tag, (String) mGrammarResetTask.get(tag));
			}
			mGrammarResetTask.clear();
		}
	}

	private void startLanPvrThread() {

		// Any earlier LAN thread is cancelled, so only one runs at a time.
		if (mLanPVRThread != null) {
			mLanPVRThread.cancel();
		}
		mLanPVRThread = new LanPvrThread("Session", decrypt(AppConfig.serviceAddress),
				decrypt(AppConfig.secretKey), decrypt(AppConfig.deviceKey),
				PrivatePreference.IMEI, PrivatePreference.VERSION,
				mHistory, "", "");
		mLanPVRThread.setListener(mIPVRListener);
		mLanPVRThread.start();
	}

	private void startTalk(String type, String lat, String lng, String city) {
		// With activation on, flag "0" starts the talk at once. Missing data or any other flag
		// goes through the trial checks. Without activation, the talk always starts.
		LogUtil.d(TAG, "startTalk: type " + type + ", lat " + lat + ", lng " + lng
				+ ", city " + city);
		if (AppConfig.activateStatus.equals("ON")) {
			String[] fileContent = mActiveData;
			if (fileContent == null || fileContent.length < 1) {
				LogUtil.d(TAG, "requestStartTalkWithUnActive");
				requestStartTalkWithUnActive(type, lat, lng,
						city);
			} else {
				LogUtil.d(TAG, "activate fileContent[1] :" + fileContent[1]);
				if (fileContent[1].equals("0")) {
					requestStartTalk(type, lat, lng, city);
				} else {
					requestStartTalkWithUnActive(type, lat, lng,
							city);
				}
			}
		} else {
			requestStartTalk(type, lat, lng, city);
		}

	}

	private void stopRecordingThread(){
		// Stops and releases the shared record manager and clears the recording state. onTalkError
		// and stop() both call it.
		if (mRecordManager != null) {
			mRecordManager.stopRecording();
			mRecordManager.release();
			mIsRecordingStarted = false;
		}
	}

	private void stopTalk() {
		// The pending recording timeout is removed before the recognizer stops, so it cannot
		// cancel a talk that is ending normally.
		if (mHandler.hasMessages(MSG_RECORDING_MESSAGE_DELAY)) {
			mHandler.removeMessages(MSG_RECORDING_MESSAGE_DELAY);
		}
		if (mRecognizer != null) {
			mRecognizer.stop();
		}
	}

	/**
	 * 对传入的内容进行自定义数据的转换
	 */
	private String transGrammarData(String dataString) {
		// Turns data into the cache form used by hasNewGrammarData. For example, "a;\r\nb" becomes
		// "|a|b|". Null or empty data gives "".
		return dataString == null || dataString.equals("") ? ""
				: ("|"
						+ dataString.replaceAll(";", "").replaceAll("\r\n",
								"\n").replaceAll("\n", "|") + "|");
	}

	static String transOnlineResultToFreeText(String result) {
		// Wraps text as a local free-text protocol, with {0} filled as both freetext and message.
		// Protocol version "1.0" gets the array form.
		LogUtil.d(TAG,
				"transOnlineResultToFreeText: result " + result);
		return DataTool
				.formatString(
						"1.0".equals(AppConfig.protocolVersion) ? "[{\"domain\":\"DOMAIN_LOCAL\",\"freetext\":\"{0}\",\"message\":\"{0}\"}]"
								: "{\"service\":\"DOMAIN_LOCAL\",\"freetext\":\"{0}\",\"message\":\"{0}\"}", result);
	}

	private void unregistReceiver() {
		// Unregisters only when mFilter shows the receiver was registered. Any exception here is
		// swallowed.
		try {
			if (mFilter != null) {
				mContext.unregisterReceiver(mBroadcastReceiver);
				mFilter = null;
			}
			if (mFullVoiceCenter != null) {
				mFullVoiceCenter.release();
			}
		} catch (Exception e) {
		}
	}
	
    private void updateActiveData() {
        // Before the push time is over, the listener always hears active. After it, the file
        // decides: flag 0 or 5 is active, and any other flag or a missing file is not.
        // mTalkListener must be set before init, since it is called without a check. Empty file
        // content sends no callback.
        LogUtil.d(TAG, "updateActiveData");
        try {
            if (isOverPushTime()){
                if (mFileActiveHelper.checkFileExist()){
                    mFileActiveContent = mFileActiveHelper
                            .getFileContent();
                    LogUtil.d(TAG, "file active content: " + mFileActiveContent);
                    if (mFileActiveContent != null && mFileActiveContent.length()>0){
                        mActiveData = mFileActiveContent.split(";");
                        if(mActiveData[1].equals("0") || mActiveData[1].equals("5") ){
                            LogUtil.d(TAG, "active");
                            mTalkListener.isActive(true);
                        }else {
                        	mTalkListener.isActive(false);
                        	LogUtil.d(TAG, "not active");
                        }
                    }
                } else {
                    LogUtil.d(TAG, "file active content is null");
                    mTalkListener.isActive(false);
                }
            } else {
            	mTalkListener.isActive(true);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "mFileActiveHelper.getFileContent()  is empty !");
        }
    }
	
	final void updateActiveFlag(int flag) {
		// Stamps the flag with today's date.
		updateActiveFlag(ActivateUtil.generateDate(), flag);
	}

	private void updateActiveFlag(String date, int flag) {
		// Writes the date and flag to the activation file. Only a change from the stored flag
		// dismisses the dialog and notifies the listener. The file is then read back into
		// mActiveData.
		LogUtil.d(TAG, "updateActiveFlag:date " + date + ",flag " + flag);
		String content = DataTool.formatString(
				ActivateUtil.ACTIVATE_DATA_FORMAT, date, flag);
		mFileActiveHelper.writeToFile(content, false);
		if (mActiveData == null || mActiveData.length < 2
				|| mActiveData[1] == null || !mActiveData[1].equals(String.valueOf(flag))) {
			if (mActiveDialog != null && mActiveDialog.isShowing()) {
				mActiveDialog.dismiss();
			}
			if (mTalkListener != null) {
				mTalkListener.onActiveStatusChanged(flag);
			}
		}
		updateActiveData();
	}

	public void cancel() {
		LogUtil.d(TAG, "cancel");
		// Cancels with a callback to the listener.
		cancel(true);
	}

	public void cancel(boolean isNeedOnTalkCancel) {
		LogUtil.d(TAG, "cancel: callback " + isNeedOnTalkCancel);
		// isCanceling is set before the recognizer cancels, so its onCancel callback passes the
		// cancel on.
		isCanceling = true;
		cancelTalk(isNeedOnTalkCancel);
	}

	public void checkCPUSupport() {
		// The result is static and shared. Until this runs, every CPU counts as supported.
		String cpuInfo = getCPUinfo();
		String cpuFeatures = getCPUFeatures(cpuInfo);
		isCPUSupport = isCPUSupport(cpuFeatures);
	}

	public Object getControlOperate() {
		// Null unless this is a control build.
		if ("VUI_TYPE_CONTROL".equals(AppConfig.vuiType)) {
			return mControlOperate;
		} else {
			return null;
		}
	}

	public Object getGrammarOperate() {
		return mIGrammarOperate;
	}

	public Object getNewChannelOperate() {
		LogUtil.i(TAG, "getNewChannelOperator.." + AppConfig.newChannelStatus);
		if (AppConfig.newChannelStatus.equals("ON")) {
			return mNewChannelOperate;
		} else {
			return null;
		}
	}

	public Object getOperate(String operateKey) {
		// Unknown keys return null, and so do features that are not configured.
		if (OPERATE_SERVER.equals(operateKey)) {
			if ("VUI_TYPE_SERVER".equals("VUI_TYPE_SERVER")) {
				return mServerOperate;
			} else {
				return null;
			}
		} else if (OPERATE_CONTROL.equals(operateKey)) {
			if ("VUI_TYPE_CONTROL".equals(AppConfig.vuiType)) {
				return mControlOperate;
			} else {
				return null;
			}
		} else if (OPERATE_GRAMMAR.equals(operateKey)) {
			return mIGrammarOperate;
		} else if (OPERATE_WAKEUP.equals(operateKey)) {
			if ("ON".equals(AppConfig.wakeupStatus)) {
				return mWakeupOperate;
			} else {
				return null;
			}
		} else if (OPERATE_NEW_CHANNEL.equals(operateKey)) {
			if (AppConfig.newChannelStatus.equals("ON")) {
				return mNewChannelOperate;
			} else {
				return null;
			}
		} else if (OPERATE_UPDATE.equals(operateKey)){
			if ("ON"
					.equals(AppConfig.updateStatus)) {
				return mUpdateOperate;
			} else {
				return null;
			}
		} else if (OPERATE_FULLVOICE.equals(operateKey)){
			if ("ON"
					.equals(AppConfig.fullVoiceStatus)
					&& mFullVoiceCenter != null) {
				return mFullVoiceCenter.getOperate();
			} else {
				return null;
			}
		}
		return null;
	}

	public boolean getRecordingState() {
		// True from an external recording start until RecordManager reports stop or
		// stopRecordingThread runs.
		return mIsRecordingStarted;
	}

	public Object getServerOperate() {
		if ("VUI_TYPE_SERVER".equals("VUI_TYPE_SERVER")) {
			return mServerOperate;
		} else {
			return null;
		}
	}

	public String getType() {
		// The build type from config, VUI_TYPE_CONTROL or VUI_TYPE_SERVER.
		return AppConfig.vuiType;
	}

	public Object getWakeupOperate() {
		if ("ON"
				.equals(AppConfig.wakeupStatus)) {
			return mWakeupOperate;
		} else {
			return null;
		}
	}

	public void init() {
		// With activation on, the activation file helper must exist before updateActiveData reads
		// it. Activation runs only after the push time is over. All other parts are created
		// afterwards.
		LogUtil.d(TAG, "init");
		if (AppConfig.activateStatus.equals("ON")) {
			mFileActiveHelper = new FileHelper(mContext.getFilesDir()
					.getAbsolutePath()
					+ java.io.File.separator
					+ "GardaRio/activate/activate.mg");
			updateActiveData();
			initActivate();
			if (isOverPushTime()) {
				activate(false);
			}
		}
		initallExpActivite();
	}

	public void putCustomText(String text) {
		// Uses the type last set by setRecognizerType, a server message or a free-text scene.
		putCustomText(mRecognizerType, text);
	}

	public void putCustomText(String type, String text) {
		// Sends typed text for online recognition, bypassing audio. It needs a recognizer and a
		// network, and reports init or network errors otherwise. The per-talk fields are reset as
		// in a start, and the city comes from the default_city preference.
		LogUtil.d(TAG, "putCustomText type:" + type + ";text:" + text);
		boolean net = Network.hasNetWorkConnect();// 判断网络是否连接
		if (mRecognizer == null) {
			onTalkError(getErrorUtil(TALK_STATUS_ERROR_INIT_CANT_READY)); // 识别引擎初始化失败
			return;
		}

		if (net) {
			mRecognizerMode = "MODE_ONLINE";
		} else {
			onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
			return;
		}

		mUseOfflineProtocal = true;
		mRecognizerOutput = false;
		mOnlineProtocal = "";
		mOfflineProtocal = ORIGIN_OFFLINE_PROTOCOL;
		mOnlineResult = "";
		mOfflineResult = "";
		mRecognizerType = type;
		if (mRecognizer != null) {
			mRecognizer.setImei(PrivatePreference.IMEI);
			mRecognizer.setVersion(PrivatePreference.VERSION);
			mRecognizer.setHistory(mHistory);
			mRecognizer.setCity(PrivatePreference.getValue("default_city",
					""));
			mRecognizer.sendText(mRecognizerType, text);
		}
		if (AppConfig.vuiStatus
				.equals("VUI_STATUS_FAKE")) {
			startLanPvrThread();
		}
	}

	public void release() {
		// Event logs are pushed first. Grammar maps, the struct, recognizer, wakeup, recording and
		// dialog are then freed, and the receiver is unregistered. The grammar maps are created
		// only at construction, so calling init after release leaves them null.
		LogUtil.d(TAG, "release");
		USCLogPush.pushEventLog(mContext);
		if (mGrammarDatFilePath != null) {
			mGrammarDatFilePath.clear();
			mGrammarDatFilePath = null;
		}
		if (mGrammarDataCache != null) {
			mGrammarDataCache.clear();
			mGrammarDataCache = null;
		}
		if (mGrammarResetTask != null) {
			mGrammarResetTask.clear();
			mGrammarResetTask = null;
		}
		if (mParam != null) {
			mParam.clear();
			mParam = null;
		}
		if (mGrammarStruct != null) {
			mGrammarStruct.clear();
			mGrammarStruct = null;
		}
		if (mRecognizer != null) {
			mRecognizer.release();
			mRecognizer.setListener(null);
			mRecognizer = null;
		}
		if (mWakeupPlugin != null) {
			mWakeupPlugin.stop();
			mWakeupPlugin.setListener(null);
			mWakeupPlugin = null;
		}
		if (mRecordManager != null) {
			mRecordManager.release();
			mRecordManager = null;
		}
		if (mActiveDialog != null) {
			mActiveDialog.dismiss();
			mActiveDialog = null;
		}
		unregistReceiver();
		USCLogPush.setLogServiceEvent(mContext, "LogPushAppExit", "");
	}

	public void resetSceneCommand() {
		// Leaves a full-voice scene. It needs mFullVoiceCenter, mGrammarStruct and mRecognizer. It
		// restores setting priority 3, clears the scene phrases and returns the recognizer to all
		// non-scene tags.
		LogUtil.d(TAG, "resetSceneCommand");
		if (mFullVoiceCenter.connectType.equals("AIDL")) {
			cleanFullVoiceTags();
		}
		mGrammarStruct.setTagPriority(TAG_SCENE_SETTING, 3);
		mRecognizer.setSceneType("");
		mIsFullVoiceScene = false;
		mScenesupportSystemCommands = false;
		mGrammarStruct.clearTag("scene");
		mRecognizer.setGrammarTags(removeSceneTags());
	}

	public void setCurrentRecordingType(int type) {
		// Read by requestStartTalk and by the recording timeout, so it must be set before start.
		LogUtil.i(TAG, "--setCurrentRecordingType--"+type);
		mRecordingType = type;
	}

	public void setCustomUserData(boolean keepScene, HashMap commandMap) {
		// Same as GrammarOperateImpl.setCustomUserData.
		setCustomUserData2(keepScene, commandMap);
	}

	public void setFarFeild(boolean far) {
		if (mRecognizer != null) {
			mRecognizer.setFarField(far);
		}
	}

	public void setGPS(String longitude, String latitude) {
		// Forwarded in the order given, longitude first.
		if (mRecognizer != null) {
			mRecognizer.setGPS(longitude, latitude);
		}
	}

	public void setLanguage(String language) {
		if (mRecognizer != null) {
			mRecognizer.setLanguage(language);
		}
	}

	public void setListener(IRecognizerTalkListener listener) {
		mTalkListener = listener;
	}

	public void setName(String name) {
		// A null name is stored as "". This build's socket objects must already exist from init,
		// because they are updated without checks.
		name = name == null ? "" : name;
		mParam.put(TAG_SOCKET_NAME, name);
		if ("VUI_TYPE_CONTROL"
				.equals(AppConfig.vuiType)) {
			mIPScanner.setParams(mParam);
			mIpTester.setParams(mParam);
			mClient.setParams(mParam);
		} else if ("VUI_TYPE_SERVER"
				.equals(AppConfig.vuiType)) {
			mServer.setParams(mParam);
			mUpnpServer.setParams(mParam);
		}
	}

	public void setNetMode(String netMode) {
		// Static config, so it changes the mode for every instance from the next start.
		AppConfig.netMode = netMode;
	}

	public void setNluEnable(boolean isNluEnable) {
		if (mRecognizer != null) {
			mRecognizer.setNluEnable(isNluEnable);
		}
	}

	public void setPhoneInfo(String imei, String version) {
		if (mRecognizer != null) {
			mRecognizer.setPhoneInfo(imei, version);
		}
	}
	
	/*
	 * 是否采用sdk录音，true：sdk自动录音，false：外部录音
	 */
	public void setRecodingEnable(boolean enable) {
		// Stored even without a recognizer, so requestStartTalk still knows whether to supply
		// audio itself.
		if (mRecognizer != null) {
			mRecognizer.setRecordingEnable(enable);
		}
		disableSDKRecording = !enable;
	}

	public void setRecognizerType(String type) {
		LogUtil.d(TAG, "setRecognizerType: type " + type);
		// Ignored until a recognizer exists.
		if (mRecognizer != null) {
			mRecognizerType = type;
		}
	}

	/**
	 * 设置录音缓存目录
	 * 
	 * @param path
	 */
	public void setRecordingDir(String path) {
		if (mRecognizer != null) {
			mRecognizer.setRecordingDir(path);
		}
	}

	/**
	 * 设置录音超时
	 * 
	 * @param delay
	 */
	public void setRecordingTimeout(int delay) {
		// Static, and only positive values are stored. A value of zero or less keeps the previous
		// timeout.
		LogUtil.d(TAG, "setRecordingTimeout: time " + delay);
		if (delay <= 0) {
			LogUtil.w(TAG, "time <= 0,return!");
		} else {
			TIME_RECORDING_MESSAGE_DELAY = delay;
		}
	}

	/**
	 * 设置场景
	 * 
	 * @param scenario
	 *            场景进入时用户说的话
	 */
	public void setScenario(String scenario) {
		if (mRecognizer != null) {
			LogUtil.d(TAG, "setScenario:scene " + scenario);
			mRecognizer.setScenario(scenario);
		} else {
			LogUtil.w(TAG, "setScenario:mRecognizer null!");
		}
	}

	/**
	 * 设置用户数据
	 * 
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public void setUserData(Map data) {
		// Stores each non-null list under its tag in the struct. With net user data on, it also
		// sends Contact, Apps, Song, Singer, Album and Setting under keys 1, 2, 3, 4, 5 and 6,
		// capped by maxUserDataCount. It then recompiles. It locks the caller's map while reading
		// it. A compile also runs when the map is null or empty.
		LogUtil.d(TAG, "setUserData");
		if (mGrammarStruct != null) {

			if (data != null && data.size() > 0) {
				synchronized (data) {
					if (data.keySet() != null) {
						Set<String> keys = data.keySet();

						for (String key : keys) {
							LogUtil.d(TAG, "    key :" + key + ",value :"
									+ data.get(key));
							if (data.get(key) != null) {
								if (mGrammarStruct != null) {
									mGrammarStruct.setTagData(key, (List) data.get(key));
								}
							}
						}
					}
				}
				if ("ON"
						.equals(AppConfig.netUserDataStatus)) {
					Map netData = new HashMap();
					List<String> contacts = (List<String>) data.get(TAG_CONTACT);
					List<String> netContacts = null;
					if (data.containsKey(TAG_CONTACT) && contacts != null) {
						if (contacts.size() >= AppConfig.maxUserDataCount) {
							netContacts = contacts.subList(0, AppConfig.maxUserDataCount - 1);
						}else{
							netContacts = contacts;
						}
						netData.put(1, netContacts);
					}
					List<String> apps = (List<String>) data.get(TAG_APPS);
					List<String> netApps = null;
					if (data.containsKey(TAG_APPS) && apps != null) {
						if (apps.size() >= AppConfig.maxUserDataCount) {
							netApps = apps.subList(0, AppConfig.maxUserDataCount - 1);
						}else{
							netApps = apps;
						}
						netData.put(2, netApps);
					}
					List<String> songs = (List<String>) data.get(TAG_SONG);
					List<String> netSongs = null;
					if (data.containsKey(TAG_SONG) && songs != null) {
						if (songs.size() >= AppConfig.maxUserDataCount) {
							netSongs = songs.subList(0, AppConfig.maxUserDataCount - 1);
						}else{
							netSongs = songs;
						}
						netData.put(3, netSongs);
					}
					List<String> albums = (List<String>) data.get(TAG_ALBUM);
					List<String> netAlbums = null;
					if (data.containsKey(TAG_ALBUM) && albums != null) {
						if (albums.size() >= AppConfig.maxUserDataCount) {
							netAlbums = albums.subList(0, AppConfig.maxUserDataCount - 1);
						}else{
							netAlbums = albums;
						}
						netData.put(5, netAlbums);
					}
					List<String> singers = (List<String>) data.get(TAG_SINGER);
					List<String> netSingers = null;
					if (data.containsKey(TAG_SINGER) && singers != null) {
						if (singers.size() >= AppConfig.maxUserDataCount) {
							netSingers = singers.subList(0, AppConfig.maxUserDataCount - 1);
						}else{
							netSingers = singers;
						}
						netData.put(4, netSingers);
					}
					List semanticData = (List) data.get(TAG_SETTING);
					List<String> sData = null;
					if (data.containsKey(TAG_SETTING) && semanticData != null) {
						if (semanticData.size() >= AppConfig.maxUserDataCount) {
							sData = semanticData.subList(0, AppConfig.maxUserDataCount - 1);
						}else{
							sData = semanticData;
						}
						netData.put(6, sData);
					}
					LogUtil.d(TAG, "set net user data");
					if (mRecognizer != null) {
						mRecognizer.setUserData(netData);
					}
				}
			}
			// Flags are reset so compileFixData5 runs again for the new data.
			isDataReady = true;
			isCompileFixData = false;
			isDataNeedUpdate = false;
			LogUtil.d(TAG, "compile fix user data");
			compileFixData5();
		}
	}

	/**
	 * 设置VAD头点、尾点超时
	 * 
	 * @param head
	 * @param tail
	 */
	public void setVADTimeout(int head, int tail) {
		if (mRecognizer != null) {
			mRecognizer.setVADTimeout(head, tail);
		}
	}

	/**
	 * 设置是否使用VAD尾点静音检测
	 * 
	 * @param enable
	 */
	public void setVadEnable(boolean enable) {
		// Disabling VAD also clears the recording timeout. Enabling it again does not restore the
		// timeout.
		if (!enable) {
			TIME_RECORDING_MESSAGE_DELAY = -1;
		}

		mVADEnabled = enable;
	}

	/**
	 * 设置外置音频源
	 * 
	 * @param buffer
	 */
	public void setVoiceBuffer(byte[] buffer) {
		// Buffers go straight to the recognizer. The MSG_START_RECORDING drain uses this same
		// method.
		if (mRecognizer != null) {
			mRecognizer.setVoiceBuffer(buffer);
		}
	}

	public void start() {
		// Uses the current recognizer type with no location or city.
		startTalk(mRecognizerType, "", "", "");
	}

	public void start(String type) {
		startTalk(type, "", "", "");
	}

	public void start(String type, String lat, String lng) {
		startTalk(type, lat, lng, "");
	}

	public void start(String type, String lat, String lng, String city) {
		startTalk(type, lat, lng, city);
	}

	public void stop() {
		// External recording stops first, then the queue drain, then the recognizer, and the
		// listener hears onTalkStop last.
		LogUtil.d(TAG, "stop");
		stopRecordingThread();
		mHandler.sendEmptyMessage(MSG_STOP_RECORDING);
		stopTalk();
		onTalkStop();
	}

	/**
	 * Connect results from the client socket. Only RESULT_CONNECT_OK marks the control as
	 * connected and requests the grammar.
	 */
	public static final int RESULT_CONNECT_TIMEOUT = 2;
	public static final int RESULT_UNKNOWN_HOST = 1;
	public static final int RESULT_CONNECT_OK = 0;

	/**
	 * Reacts only to connectivity changes. With activation switched on and a network present, it
	 * reactivates once the push time has passed, otherwise it reports the talk as active.
	 */
	static class ConnectivityReceiver
	    extends BroadcastReceiver
	{
	    final RecognizerTalk recognizerTalk;

	    ConnectivityReceiver(RecognizerTalk talk)
	    {
	        recognizerTalk = talk;
	    }
    
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        LogUtil.d("RecognizerTalk", action);
	        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
	        {
	            // The network state is refreshed before hasNetWorkConnect is read.
	            Network.checkNetworkConnected(context);
	            // Any other action, or activation turned off, is logged and then ignored.
	            if (AppConfig.activateSwitch.equals("ON") && Network.hasNetWorkConnect())
	            {
	                if (recognizerTalk.isOverPushTime())
	                {
	                    recognizerTalk.activate(false);
	                }
	                else
	                {
	                    // mTalkListener is called here without a null check, so it must be set
	                    // before the network changes.
	                    recognizerTalk.mTalkListener.isActive(true);
	                }
	            }
	        }
	    }
	}
	/**
	 * Grammar operations handed to callers. Each call forwards to the owning RecognizerTalk.
	 */
	static class GrammarOperateImpl
	    implements IGrammarOperate
	{
	    final RecognizerTalk recognizerTalk;

	    GrammarOperateImpl(RecognizerTalk talk)
	    {
	        recognizerTalk = talk;
	    }
    
	    public ArrayList getAllTags()
	    {
	        // Returns null, not an empty list, while mGrammarStruct is null.
	        return recognizerTalk.mGrammarStruct != null ? recognizerTalk.mGrammarStruct.getTags() : null;
	    }
    
	    public void resetModel(String tag, String path)
	    {
	        recognizerTalk.resetGrammarModel(tag, path);
	    }
    
	    public void setCustomUserData(boolean keepScene, HashMap commandMap)
	    {
	        recognizerTalk.setCustomUserData2(keepScene, commandMap);
	    }
    
	    public void setGrammarListener(Object listener)
	    {
	        // The cast throws ClassCastException for any other listener type. A null listener is
	        // stored as null.
	        recognizerTalk.mGrammarListener = (IGrammarListener)listener;
	    }
    
	    public void setModel(ArrayList tags)
	    {
	        recognizerTalk.setGrammarModel(tags);
	    }
	}
	/**
	 * Recognizer callbacks. Online and offline results are turned into protocol strings here, and
	 * onPVRResult decides which protocol reaches the talk listener.
	 */
	static class RecognizerListenerImpl
	    implements RecognizerListener
	{
	    final RecognizerTalk recognizerTalk;

	    RecognizerListenerImpl(RecognizerTalk talk)
	    {
	        recognizerTalk = talk;
	    }
    
	    public String offlineTrans2Protocol(String type, String result)
	    {
	        LogUtil.d("RecognizerTalk", "offlineTrans2Protocol: type " + type + ", result " + result);
	        // Time from recording start to the offline result is logged as offlineTime.
	        recognizerTalk.mOfflineTime = System.currentTimeMillis();
	        USCLogPush.addVoiceLog("offlineTime", "" + (recognizerTalk.mOfflineTime - recognizerTalk.mRecordingStart));
	        String protocol;
	        // In fake status nothing is parsed, and mOfflineResult and the output flags are left as
	        // they were.
	        if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE"))
	        {
	            protocol = AppConfig.offlineNoResultProtocol;
	        }
	        else
	        {
	            // Keep the first line and only the closing tags of the inner lines
	            String[] lines = result.split("\\n");
	            String text;
	            if (lines != null && lines.length >= 2)
	            {
	                text = lines[0];
	                // The last line is always dropped, and inner lines without "</" add only a
	                // newline. For example, "a\n<x>b</x>\nz" becomes "a\n</x>".
	                for (int i = 1; i < lines.length - 1; i++)
	                {
	                    text = text + "\n";
	                    String line = lines[i];
	                    if (line != null && line.length() > 0)
	                    {
	                        int tagIndex = line.indexOf("</");
	                        if (tagIndex >= 0 && tagIndex < line.length())
	                        {
	                            text = text + line.substring(tagIndex, line.length());
	                        }
	                    }
	                }
	            }
	            else
	            {
	                // A single-line result is cleaned as it stands.
	                text = result;
	            }
	            recognizerTalk.mOfflineResult = RecognizerTalk.cleanMessage(text);
	            recognizerTalk.mRecognizerOutput = true;
	            // Keeps the cleaned text before the NO_RESULT, UNRELIABLE_RESULT or ERROR_RESULT
	            // markers overwrite mOfflineResult. getFormatProtocal receives both.
	            String originalResult = recognizerTalk.mOfflineResult;
	            String grammarProtocol = "";
	            if (recognizerTalk.mOfflineResult != null && !recognizerTalk.mOfflineResult.equals(""))
	            {
	                // A contact or app name that the grammar contains is taken as free text first.
	                if (("TYPE_CONTACT".equals(type) && recognizerTalk.mGrammarStruct.containsItem("Contact", recognizerTalk.mOfflineResult))
	                        || ("TYPE_APP".equals(type) && recognizerTalk.mGrammarStruct.containsItem("Apps", recognizerTalk.mOfflineResult)))
	                {
	                    grammarProtocol = RecognizerTalk.transOnlineResultToFreeText(recognizerTalk.mOfflineResult);
	                }
	                if (grammarProtocol == null || grammarProtocol.equals(""))
	                {
	                    // The grammar is given the raw result, not the trimmed text built above.
	                    grammarProtocol = recognizerTalk.mGrammarStruct.toOfflineProtocol(result);
	                    if (grammarProtocol != null && !grammarProtocol.equals("") && !GrammarStruct.noResult.equals(grammarProtocol))
	                    {
	                        if (GrammarStruct.unreliableResult.equals(grammarProtocol))
	                        {
	                            recognizerTalk.mOfflineResult = "UNRELIABLE_RESULT";
	                            grammarProtocol = AppConfig.unreliableResultProtocol;
	                        }
	                        else if (GrammarStruct.errorResult.equals(grammarProtocol))
	                        {
	                            recognizerTalk.mOfflineResult = "ERROR_RESULT";
	                            grammarProtocol = AppConfig.errorResultProtocol;
	                        }
	                        else if ("TYPE_FREETEXT".equals(type) && grammarProtocol.indexOf("\"confirm\"") < 0)
	                        {
	                            recognizerTalk.mOfflineResult = "NO_RESULT";
	                            grammarProtocol = AppConfig.offlineNoResultProtocol;
	                        }
	                    }
	                    else
	                    {
	                        recognizerTalk.mOfflineResult = "NO_RESULT";
	                        grammarProtocol = AppConfig.offlineNoResultProtocol;
	                    }
	                }
	            }
	            else
	            {
	                recognizerTalk.mOfflineResult = "NO_RESULT";
	                grammarProtocol = AppConfig.offlineNoResultProtocol;
	            }
	            // In online mode the offline result is still computed and stored, but onTalkResult
	            // and onPVRResult read the online fields.
	            if ("MODE_ONLINE".equals(recognizerTalk.mRecognizerMode))
	            {
	                recognizerTalk.mUseOfflineProtocal = false;
	            }
	            else if ("MODE_MIX".equals(recognizerTalk.mRecognizerMode))
	            {
	                // Mix mode uses the offline protocol only when it is a real result. Any of the
	                // three fallback protocols leaves onPVRResult on the online protocol.
	                if (!AppConfig.offlineNoResultProtocol.equals(grammarProtocol)
	                        && !AppConfig.unreliableResultProtocol.equals(grammarProtocol)
	                        && !AppConfig.errorResultProtocol.equals(grammarProtocol))
	                {
	                    recognizerTalk.mUseOfflineProtocal = true;
	                }
	                else
	                {
	                    recognizerTalk.mUseOfflineProtocal = false;
	                }
	            }
	            else if ("MODE_OFFLINE".equals(recognizerTalk.mRecognizerMode))
	            {
	                // Offline mode always reports the offline protocol, even a fallback one.
	                recognizerTalk.mUseOfflineProtocal = true;
	            }
	            protocol = recognizerTalk.getFormatProtocal(grammarProtocol, originalResult);
	            // The value is read back from the protocol for every outcome except NO_RESULT, so
	            // UNRELIABLE_RESULT and ERROR_RESULT can also be replaced here.
	            if (protocol != null && !protocol.equals("") && !recognizerTalk.mOfflineResult.equals("NO_RESULT"))
	            {
	                // Take the quoted value after the "text" or "message" key as the result
	                String key = "\"text\"";
	                int keyIndex = protocol.indexOf("\"text\"");
	                if (keyIndex < 0)
	                {
	                    key = "\"message\"";
	                    keyIndex = protocol.indexOf("\"message\"");
	                }
	                if (keyIndex >= 0)
	                {
	                    int valueStart = protocol.indexOf("\"", keyIndex + key.length());
	                    // For {"text":"abc"}, valueStart is the quote before abc and valueEnd the
	                    // quote after it, which gives abc. An empty "" value fails the check below and
	                    // keeps the earlier mOfflineResult.
	                    int valueEnd = protocol.indexOf("\"", "\"".length() + valueStart);
	                    if (valueEnd > "\"".length() + valueStart)
	                    {
	                        recognizerTalk.mOfflineResult = protocol.substring(valueStart + "\"".length(), valueEnd);
	                    }
	                }
	            }
	            LogUtil.d("RecognizerTalk", "offlineTrans2Protocol: " + protocol);
	            // mRecognizerOutput was already set to true above, before the talk result is reported.
	            recognizerTalk.onTalkResult();
	        }
	        return protocol;
	    }
    
	    public void onCancel()
	    {
	        LogUtil.d("RecognizerTalk", "onCancel: isCancel=" + recognizerTalk.isCanceling);
	        // A cancel is passed on only when isCanceling was set, and only once per request. Other
	        // cancels are swallowed.
	        if (recognizerTalk.isCanceling)
	        {
	            recognizerTalk.isCanceling = false;
	            recognizerTalk.onTalkCancel();
	        }
	    }
    
	    public void onError(int recognizer, ErrorUtil error)
	    {
	        LogUtil.e("RecognizerTalk", "onError recognizer:" + recognizer + "; " + error);
	        if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE")) {
	            return;
	        }
	        // Recognizer 1 feeds the online fields and 2 the offline ones. An online error shows only
	        // after output was produced. An offline error shows only in mix or offline mode before
	        // output. Any other id always shows.
	        switch (recognizer)
	        {
	        case 1:
	            recognizerTalk.mUSCError = error;
	            if (recognizerTalk.mRecognizerOutput) {
	                recognizerTalk.mShowTalkError = true;
	            }
	            break;
	        case 2:
	            recognizerTalk.mUSCFixError = error;
	            if (("MODE_MIX".equals(recognizerTalk.mRecognizerMode) || "MODE_OFFLINE".equals(recognizerTalk.mRecognizerMode))
	                    && !recognizerTalk.mRecognizerOutput) {
	                recognizerTalk.mShowTalkError = true;
	            }
	            break;
	        default: 
	            recognizerTalk.mShowTalkError = true;
	            break;
	        }
	        // Nothing in these callbacks clears mShowTalkError, so once it is set, later errors are
	        // reported too.
	        if ((recognizerTalk.mShowTalkError) && (error != null))
	        {
	            recognizerTalk.onTalkError(error);
	        }
	    }
    
	    public void onInitDone()
	    {
	        LogUtil.d("RecognizerTalk", "onInitDone");
	        if (recognizerTalk.mTalkListener != null) {
	            recognizerTalk.mTalkListener.onInitDone();
	        }
	        // Grammar data is read and the model set up after the listener's onInitDone and before
	        // onDataDone and compileFixData5.
	        recognizerTalk.readGrammerData();
	        recognizerTalk.initModel();
	        LogUtil.d("RecognizerTalk", "isInitMode: " + recognizerTalk.isInitMode);
	        if ((recognizerTalk.isInitMode) && (recognizerTalk.mTalkListener != null)) {
	            recognizerTalk.mTalkListener.onDataDone();
	        }
	        recognizerTalk.compileFixData5();
	    }
    
	    public void onModelLoaded()
	    {
	        LogUtil.d("RecognizerTalk", "onModelLoaded");
	    }
	    
	    public void onModelCompileDone()
	    {
	        // Compiled models queued while a model was in use are reset now.
	        recognizerTalk.startGrammarReset();
	    }
    
	    public void onPVRResult(int recognizer, String result)
	    {
	        LogUtil.d("RecognizerTalk", "onPVRResult recognizer: " + recognizer + ", result: " + result);
	        if (!AppConfig.vuiStatus.equals("VUI_STATUS_FAKE"))
	        {
	            LogUtil.d("RecognizerTalk", "onPVRResult mUseOfflineProtocal=" + recognizerTalk.mUseOfflineProtocal
	                    + "; mRecognizerOutput=" + recognizerTalk.mRecognizerOutput);
	            // Null and empty results are both stored as "NO_RESULT", so the isEmpty checks below
	            // only catch a protocol that was never stored.
	            if (result == null) {
	                result = "";
	            }
	            if (result.equals("")) {
	                result = "NO_RESULT";
	            }
	            // Recognizer 1 feeds the online protocol and 2 the offline one. Any other id
	            // stores nothing but still runs the selection below.
	            switch (recognizer)
	            {
	            case 1:
	                recognizerTalk.mOnlineProtocal = result;
	                break;
	            case 2:
	                recognizerTalk.mOfflineProtocal = result;
	                break;
	            default:
	                break;
	            }
	            // Before output exists, the protocol is only stored. A later onPVRResult, after
	            // output, picks it up.
	            if (recognizerTalk.mRecognizerOutput)
	            {
	                if (recognizerTalk.mUseOfflineProtocal)
	                {
	                    // A missing offline protocol is reported as an error while offline output is
	                    // selected.
	                    if (!TextUtils.isEmpty(recognizerTalk.mOfflineProtocal))
	                    {
	                        recognizerTalk.onTalkProtocal(recognizerTalk.mOfflineProtocal);
	                    }
	                    else if (!"#ORIGIN_OFFLINE_PROTOCOL#".equals(recognizerTalk.mOfflineProtocal))
	                    {
	                        recognizerTalk.onTalkError(new ErrorUtil(Integer.MIN_VALUE, "离线识别协议结果为空！"));
	                    }
	                }
	                else if (!TextUtils.isEmpty(recognizerTalk.mOnlineProtocal))
	                {
	                    recognizerTalk.onTalkProtocal(recognizerTalk.mOnlineProtocal);
	                }
	                else if (recognizerTalk.mUSCError != null)
	                {
	                    recognizerTalk.onTalkError(recognizerTalk.mUSCError);
	                }
	                else
	                {
	                    // With neither a protocol nor a stored error, the flag is set so the next
	                    // onError is reported.
	                    recognizerTalk.mShowTalkError = true;
	                }
	            }
	        }
	    }
    
	    public void onRecognitionParticalResult(String partialResult)
	    {
	        LogUtil.d("RecognizerTalk", "onRecognitionParticalResult");
	        if (recognizerTalk.mTalkListener != null) {
	            recognizerTalk.mTalkListener.onTalkParticalResult(partialResult);
	        }
	    }
    
	    public void onRecognitionResult(int recognizer, String result)
	    {
	        LogUtil.d("RecognizerTalk", "onRecognitionResult: recognizer " + recognizer + ", result " + result);
	        // Any final result clears isReadRecord, whichever recognizer sent it.
	        recognizerTalk.isReadRecord = false;
	    }
    
	    public void onRecordingStart()
	    {
	        LogUtil.d("RecognizerTalk", "onRecordingStart");
	        USCLogPush.pushEventLog(recognizerTalk.mContext);
	        // This timestamp is the base for the onlineTime and offlineTime logs.
	        recognizerTalk.mRecordingStart = System.currentTimeMillis();
	        recognizerTalk.onTalkRecordingStart();
	    }
    
	    public void onRecordingStop()
	    {
	        LogUtil.d("RecognizerTalk", "onRecordingStop");
	        recognizerTalk.onTalkRecordingStop();
	    }
    
	    public void onUpdateVolume(int volume)
	    {
	        if (recognizerTalk.mVolumeEnabled) {
	            recognizerTalk.onVolumeUpdate(volume);
	        }
	    }
    
	    public void onVADTimeout()
	    {
	        LogUtil.d("RecognizerTalk", "onVADTimeout");
	        // The pending MSG_RECORDING_MESSAGE_DELAY is always dropped. With VAD disabled, the timeout
	        // does nothing more.
	        if (recognizerTalk.mHandler.hasMessages(MSG_RECORDING_MESSAGE_DELAY)) {
	            recognizerTalk.mHandler.removeMessages(MSG_RECORDING_MESSAGE_DELAY);
	        }
	        if (recognizerTalk.mVADEnabled) {
	            recognizerTalk.stop();
	        }
	    }
    
	    public String onlineTrans2Protocol(String type, String result)
	    {
	        LogUtil.d("RecognizerTalk", "onlineTrans2Protocol: type " + type + ", result " + result);
	        recognizerTalk.mOnlineTime = System.currentTimeMillis();
	        USCLogPush.addVoiceLog("onlineTime", "" + (recognizerTalk.mOnlineTime - recognizerTalk.mRecordingStart));
	        String protocol;
	        if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE"))
	        {
	            protocol = AppConfig.onlineNoResultProtocol;
	        }
	        else
	        {
	            // The online text is cleaned the same way as the offline text.
	            recognizerTalk.mOnlineResult = RecognizerTalk.cleanMessage(result);
	            protocol = "";
	            if (recognizerTalk.mOnlineResult != null && !recognizerTalk.mOnlineResult.equals(""))
	            {
	                // Online, every contact result goes straight to free text, while an app result
	                // must match the grammar.
	                if ("TYPE_CONTACT".equals(type)
	                        || ("TYPE_APP".equals(type) && recognizerTalk.mGrammarStruct.containsItem("Apps", recognizerTalk.mOnlineResult)))
	                {
	                    protocol = RecognizerTalk.transOnlineResultToFreeText(recognizerTalk.mOnlineResult);
	                }
	                if (protocol == null || protocol.equals(""))
	                {
	                    protocol = recognizerTalk.mGrammarStruct.toOnlineProtocol(recognizerTalk.mOnlineResult);
	                    // A free-text type whose grammar protocol lacks "confirm" falls back to plain
	                    // free text.
	                    if ("TYPE_FREETEXT".equals(type)
	                            && (protocol == null || protocol.equals("") || protocol.indexOf("\"confirm\"") < 0))
	                    {
	                        protocol = RecognizerTalk.transOnlineResultToFreeText(recognizerTalk.mOnlineResult);
	                    }
	                }
	            }
	            else
	            {
	                recognizerTalk.mOnlineResult = "NO_RESULT";
	                protocol = AppConfig.onlineNoResultProtocol;
	            }
	            // Only online mode marks the result as output and selects the online protocol here.
	            if ("MODE_ONLINE".equals(recognizerTalk.mRecognizerMode))
	            {
	                recognizerTalk.mRecognizerOutput = true;
	                recognizerTalk.mUseOfflineProtocal = false;
	            }
	            else if (!"MODE_MIX".equals(recognizerTalk.mRecognizerMode) && "MODE_OFFLINE".equals(recognizerTalk.mRecognizerMode))
	            {
	                // In the other modes the output flags are left to the offline result
	            }
	            LogUtil.d("RecognizerTalk", "onlineTrans2Protocol: " + protocol);
	            // In mix or offline mode mRecognizerOutput may still be false here, so
	            // onTalkResult reports nothing until the offline result sets it.
	            recognizerTalk.onTalkResult();
	        }
	        return protocol;
	    }
	}
	/**
	 * Client socket callbacks. Each event goes to mControlListener if it is set, otherwise to
	 * mControl3Listener, never to both.
	 */
	static class ClientSocketListenerImpl
	    implements ClientSocketListener
	{
	    final RecognizerTalk recognizerTalk;

	    ClientSocketListenerImpl(RecognizerTalk talk)
	    {
	        recognizerTalk = talk;
	    }
    
	    public void onConnectResult(int result, String message)
	    {
	        LogUtil.d("RecognizerTalk", "onConnectResult result:" + result + "; msg:" + message);
	        // Any result other than 0 marks the control as not connected.
	        recognizerTalk.hasControlConnected = result == RESULT_CONNECT_OK;
	        if (recognizerTalk.mControlListener != null)
	        {
	            recognizerTalk.mControlListener.onConnectResult(result);
	        }
	        else if (recognizerTalk.mControl3Listener != null)
	        {
	            recognizerTalk.mControl3Listener.onConnectResult(result);
	        }
	        if (result == RESULT_CONNECT_OK)
	        {
	            // Result 0 makes the client send the grammar protocol to the server right after
	            // connecting.
	            recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_GRAMMAR_MG_ZIP");
	        }
	    }
    
	    public void onDisconnect(int result)
	    {
	        LogUtil.d("RecognizerTalk", "IClientListener onDisconnect result:" + result);
	        if (recognizerTalk.mControlListener != null)
	        {
	            recognizerTalk.mControlListener.onDisconnect(result);
	        }
	        else if (recognizerTalk.mControl3Listener != null)
	        {
	            // The newer listener receives an ErrorUtil built from the code instead of the raw int.
	            recognizerTalk.mControl3Listener.onDisconnect(recognizerTalk.getErrorUtil(result));
	        }
	    }
    
	    public void onInitTestError() {}
    
	    public void onReceiveHeartBeatTime(long time)
	    {
	        if (recognizerTalk.mControl3Listener != null)
	        {
	            recognizerTalk.mControl3Listener.onReceivedHeartBeatTime(time);
	        }
	    }
    
	    public void onReceived(String data)
	    {
	        LogUtil.d("RecognizerTalk", "onReceived = " + data);
	        // The returned type is not used here.
	        recognizerTalk.praseDataFromClientSocket(data);
	    }
    
	    public void onScanResult(int result, String host, HashMap info)
	    {
	        // A missing map or key becomes an empty string, so DeviceInfo never gets a null UUID or
	        // name.
	        String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
	        String name = "";
	        if (info != null && info.get("NAME") != null) {
	            name = (String)info.get("NAME");
	        }
	        LogUtil.d("RecognizerTalk", "onScanResult result:" + result + "; name:" + name + "; host:" + host);
	        // Only result 6 is forwarded. Other scan results are only logged.
	        if ((recognizerTalk.mControlListener != null) && (result == 6))
	        {
	            recognizerTalk.mControlListener.onScannerResult(host == null ? "" : host, name);
	        }
	        else if ((recognizerTalk.mControl3Listener != null) && (result == 6))
	        {
	            DeviceInfo deviceInfo = new DeviceInfo();
	            deviceInfo.setUUID(uuid);
	            deviceInfo.setHost(host == null ? "" : host);
	            deviceInfo.setFriendlyName(name);
	            recognizerTalk.mControl3Listener.onScannerResult(deviceInfo);
	        }
	    }
    
	    public void onTestEnd()
	    {
	        if (recognizerTalk.mControlListener != null)
	        {
	            recognizerTalk.mControlListener.onTestEnd();
	        }
	        else if (recognizerTalk.mControl3Listener != null)
	        {
	            recognizerTalk.mControl3Listener.onCheckEnd();
	        }
	    }
    
	    public void onTestResult(String host, HashMap info, boolean exist)
	    {
	        String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
	        String name = "";
	        if (info != null && info.get("NAME") != null) {
	            name = (String)info.get("NAME");
	        }
	        LogUtil.d("RecognizerTalk", "onTestResult ip:" + host + "; name:" + name + "; exist:" + exist);
	        if (recognizerTalk.mControlListener != null)
	        {
	            // The older listener gets the host as received, even when null, whereas DeviceInfo
	            // gets "" for a null host.
	            recognizerTalk.mControlListener.onCheckResult(host, exist, name);
	        }
	        else if (recognizerTalk.mControl3Listener != null)
	        {
	            DeviceInfo deviceInfo = new DeviceInfo();
	            deviceInfo.setUUID(uuid);
	            deviceInfo.setHost(host == null ? "" : host);
	            deviceInfo.setFriendlyName(name);
	            recognizerTalk.mControl3Listener.onCheckResult(deviceInfo, exist);
	        }
	    }
	}
	/**
	 * Server socket callbacks. mServerListener takes precedence over mServer3Listener, and only one of
	 * them is notified.
	 */
	static class ServerSocketListenerImpl
	    implements ServerSocketListener
	{
	    final RecognizerTalk recognizerTalk;

	    ServerSocketListenerImpl(RecognizerTalk talk)
	    {
	        recognizerTalk = talk;
	    }
    
	    public void onAcceptedClient(RcServer client)
	    {
	        LogUtil.d("RecognizerTalk",
	                "IServerListener onAcceptedClient;address : " + client.getSocket().getInetAddress().getHostAddress());
	        // The flag is set before either listener is told of the new client.
	        recognizerTalk.hasControlConnected = true;
	        if (recognizerTalk.mServerListener != null)
	        {
	            recognizerTalk.mServerListener.onConnectClient(client.getSocket().getInetAddress().getHostAddress());
	        }
	        else if (recognizerTalk.mServer3Listener != null)
	        {
	            // Name and UUID come from the client's info map, and a missing key becomes "".
	            HashMap info = client.getInfo();
	            String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
	            String name = info != null && info.get("NAME") != null ? (String)info.get("NAME") : "";
	            DeviceInfo deviceInfo = new DeviceInfo();
	            deviceInfo.setUUID(uuid);
	            deviceInfo.setHost(client.getSocket().getInetAddress().getHostAddress());
	            deviceInfo.setFriendlyName(name);
	            recognizerTalk.mServer3Listener.onConnectClient(deviceInfo);
	        }
	    }
    
	    public void onDisconnect(RcServer client, String reason)
	    {
	        LogUtil.d("RecognizerTalk",
	                "IServerListener onDisconnect : " + reason + ";address : " + client.getSocket().getInetAddress().getHostAddress()
	                + "onTalkClient size : " + recognizerTalk.onTalkClient.size());
	        // A client listed in onTalkClient produces a talk error. Any other client produces a
	        // stop-recording event for the newer listener instead.
	        if (recognizerTalk.onTalkClient.contains(client.getSocket().getInetAddress().getHostAddress()))
	        {
	            if (recognizerTalk.mTalkListener != null)
	            {
	                recognizerTalk.mTalkListener.onTalkError(recognizerTalk.getErrorUtil(TALK_STATUS_ERROR_CLIENT_DISSCONNECT));
	            }
	        }
	        else if (recognizerTalk.mServer3Listener != null)
	        {
	            HashMap info = client.getInfo();
	            String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
	            String name = info != null && info.get("NAME") != null ? (String)info.get("NAME") : "";
	            DeviceInfo deviceInfo = new DeviceInfo();
	            deviceInfo.setUUID(uuid);
	            deviceInfo.setHost(client.getSocket().getInetAddress().getHostAddress());
	            deviceInfo.setFriendlyName(name);
	            recognizerTalk.mServer3Listener.onSingleTalk(deviceInfo, "PROTOCAL_STOP_RECORDING");
	        }
	        // The whole list is cleared, not just this host, so every client's talk state is dropped
	        // on any disconnect.
	        recognizerTalk.onTalkClient.clear();
	        // Cleared on every disconnect, whichever client left.
	        recognizerTalk.hasControlConnected = false;
	        if (recognizerTalk.mServerListener != null)
	        {
	            recognizerTalk.mServerListener.onDisconnectClient(client.getSocket().getInetAddress().getHostAddress());
	        }
	        else if (recognizerTalk.mServer3Listener != null)
	        {
	            HashMap info = client.getInfo();
	            String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
	            String name = info != null && info.get("NAME") != null ? (String)info.get("NAME") : "";
	            DeviceInfo deviceInfo = new DeviceInfo();
	            deviceInfo.setUUID(uuid);
	            deviceInfo.setHost(client.getSocket().getInetAddress().getHostAddress());
	            deviceInfo.setFriendlyName(name);
	            recognizerTalk.mServer3Listener.onDisconnectClient(deviceInfo);
	        }
	    }
    
	    public void onReceived(RcServer client, HashMap info, String data)
	    {
	        LogUtil.d("RecognizerTalk", "onReceived = " + data);
	        // A null client is ignored, and its data is not parsed.
	        if (client != null) {
	            recognizerTalk.praseDataFromServerSocket(client, data);
	        }
	    }
    
	    public void onScannedByDevice(InetAddress address, HashMap info)
	    {
	        // The string "null" is used only for the log line.
	        String host = address == null ? "null" : address.getHostAddress();
	        // A map without NAME prints as "null" here.
	        LogUtil.d("RecognizerTalk",
	                "onScannedByDevice host:" + (info == null ? "" : (String)info.get("NAME")) + "; ip:" + host);
	    }
    
	    public void onStartResult(int result, String message)
	    {
	        LogUtil.d("RecognizerTalk", "onStartResult result:" + result + "; msg:" + message);
	        if (recognizerTalk.mServerListener != null)
	        {
	            // Start results 1, 2 and 3 map to -101004, -101005 and -101006. Any other value is
	            // only logged.
	            switch (result)
	            {
	            case 1: 
	                recognizerTalk.mServerListener.onError(MSG_SERVER_PORT_OCCUPY, message);
	                break;
	            case 2: 
	                recognizerTalk.mServerListener.onError(MSG_SERVER_LAUNCHER_FAILURE, message);
	                break;
	            case 3: 
	                recognizerTalk.mServerListener.onError(MSG_SERVER_SOCKET_CONNECT_FAILURE, message);
	                break;
	            default: 
	                break;
	            }
	        }
	        else if (recognizerTalk.mServer3Listener != null)
	        {
	            switch (result)
	            {
	            case 1: 
	                recognizerTalk.mServer3Listener.onError(recognizerTalk.getErrorUtil(MSG_SERVER_PORT_OCCUPY));
	                break;
	            case 2: 
	                recognizerTalk.mServer3Listener.onError(recognizerTalk.getErrorUtil(MSG_SERVER_LAUNCHER_FAILURE));
	                break;
	            case 3: 
	                recognizerTalk.mServer3Listener.onError(recognizerTalk.getErrorUtil(MSG_SERVER_SOCKET_CONNECT_FAILURE));
	                break;
	            default: 
	                break;
	            }
	        }
	    }
	}

}
