/*
 * Holds the process-wide speech-recognition settings as public static fields that any class may
 * read or overwrite: run mode, on/off switches kept as "ON"/"OFF" strings, activation values,
 * result protocol texts, engine key arrays, LAN channel ports and timeouts, and file locations.
 * Most values are fixed when the class loads. Only init() derives values, the file paths, and it
 * reads PrivatePreference.FILES_DIR, so PrivatePreference.init(Context) must run before it.
 */
package cn.gardario.preference;

/**
 * 本应用的语音识别配置：独立运行的手机应用（不作遥控端，也不作服务端），新版协议，
 * 默认联网模式，无唤醒，无设置文件；试用检查开启。
 */
public class AppConfig {

	/**
	 * Final, but vendor below only starts from it and can be reassigned at run time.
	 */
	public static final String DEFAULT_VENDOR = "smartvoiceassistant";

	/* 运行方式 */
	public static String vuiType = "VUI_TYPE_PHONE";
	public static String vuiStatus = "VUI_STATUS_NORMAL";
	public static String netMode = "DEFAULT";
	public static String protocolVersion = "2.0";
	public static String mainModelStatus = "OFF";
	public static String talkTypeSceneStatus = "OFF";
	public static String netUserDataStatus = "OFF";
	public static String newChannelStatus = "OFF";
	public static String fullVoiceStatus = "OFF";
	public static String wakeupStatus = "OFF";
	public static String updateStatus = "OFF";

	/* 试用与激活：推送日期已过，首次说话先出试用提示 */
	public static String activateStatus = "ON";
	public static String activateSwitch = "ON";
	public static String activateLimitDate = "2015-06-01";
	public static int activateLimitDay = 30;
	public static String notActivatedMessage = "语音助手尚未激活，请先激活";

	/* 协议 */
	public static String defaultProtocal = "{\"rc\":4,\"text\":\"\",\"service\":\"\"}";
	public static String onlineNoResultProtocol = "NO_RESULT";
	public static String offlineNoResultProtocol = "NO_RESULT";
	public static String unreliableResultProtocol = "UNRELIABLE_RESULT";
	public static String errorResultProtocol = "ERROR_RESULT";

	/* 引擎密钥：本构建中不含这些密钥 */
	public static int[] appKey = {};
	public static int[] secretKey = {};
	public static int[] deviceKey = {};
	public static int[] serviceAddress = {};
	public static int[] resourcePath = null;
	public static int[] domain = null;

	/* 局域网通道（本应用不用） */
	public static String vendor = DEFAULT_VENDOR;
	public static String serverName = "SmartVoiceAssistant";
	public static String appType = "phone";
	public static int socketPort = 9527;
	public static int scanPort = 9528;
	public static int serverScanPort = 9528;
	public static int scanTimeout = 3000;
	public static int connectTimeout = 5000;
	public static int heartbeatTime = 10000;
	public static int ipTestOption = 0;
	public static int fullVoiceMode = 0;

	/* 文件 */
	public static String grammarDir = "";
	public static String modelSuffix = "dat";
	public static String grammarFilePath = "";
	public static String grammarResumeFile = "grammar_resume.txt";
	public static String cloudModelPath = "";
	public static String defaultGrammarDir = "";
	public static String defaultGrammarName = "default.dat";
	public static String settingFile = "";
	public static String downloadDir = "";
	public static String wakeupModelPath = "";
	public static String wakeupWords = "";

	public static int recordingTimeout = 0;
	public static int maxUserDataCount = 500;

	/**
	 * 根据应用目录设置各文件路径；在 PrivatePreference.init 之后调用。
	 */
	public static void init() {
		// After PrivatePreference.init, FILES_DIR ends with "/", so plain concatenation gives
		// <filesDir>/GardaRio/ and each folder below ends with "/" as well.
		String root = PrivatePreference.FILES_DIR + "GardaRio/";
		grammarDir = root + "grammar/";
		// The default grammar folder is the same folder as grammarDir, not a separate copy.
		defaultGrammarDir = grammarDir;
		// With the default modelSuffix "dat" this yields <filesDir>/GardaRio/grammar/cloud.dat.
		// Changing modelSuffix after init does not update this path.
		cloudModelPath = grammarDir + "cloud." + modelSuffix;
		downloadDir = root + "download/";
	}
}
