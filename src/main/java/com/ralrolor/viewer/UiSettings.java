/*
 * Holds the viewer's display and session state in one object. Scale, local cursor shape and the
 * full-screen flag live in a UiSettingsData and are tracked by a change mask. Key, mouse, DPMS,
 * retry, timeout, hotkey and encryption values sit in plain fields with getters and setters.
 * Setters that really change the display data set a bit in the mask; fireListeners then builds a
 * copy carrying those bits, clears the master mask and passes the copy to every registered
 * listener. Several fields, including the display data and the mouse state, are static and so
 * shared by all instances.
 */
package com.ralrolor.viewer;

import com.ralrolor.core.SettingsChangedEvent;
import com.ralrolor.rfb.IChangeSettingsListener;
import com.ralrolor.rfb.protocol.Protocol;
import com.ralrolor.utils.FCLEncrypt;
import com.ralrolor.viewer.swing.LocalMouseCursorShape;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class UiSettings {

    public static final int MIN_SCALE_PERCENT = 10;
    public static final int MAX_SCALE_PERCENT = 500;
    private static final int SCALE_PERCENT_ZOOMING_STEP = 10;
    /**
     * Bit flags OR-ed into changedSettingsMask; each setter that sees a real change in the display
     * data sets its bit, and copyDataFrom reads the same bits as a mask of fields to leave alone.
     */
    public static final int CHANGED_SCALE_FACTOR = 1;
    public static final int CHANGED_MOUSE_CURSOR_SHAPE = 2;
    public static final int CHANGED_FULL_SCREEN = 4;
    private final List<IChangeSettingsListener> listeners = new LinkedList<IChangeSettingsListener>();
    /**
     * Bits of the changes since the last fireListeners call; fireListeners hands a copy carrying
     * these bits to listeners and then zeroes this field.
     */
    private int changedSettingsMask = 0;

    /* Keys currently held down */
    private java.util.concurrent.ConcurrentHashMap<Integer, Boolean> keyStateMap = new java.util.concurrent.ConcurrentHashMap<Integer, Boolean>();
	/**
	 * A press adds the key only if absent and a release removes it only if present, so a repeated
	 * press or an unmatched release leaves the map unchanged; stored values are therefore always
	 * true.
	 */
	public void updateKeyStateMap(int keysym, boolean downFlag) {
		if (downFlag == true) {
			if (!keyStateMap.containsKey(keysym)) {
				keyStateMap.put(keysym, downFlag);
			}
		} else {
			if (keyStateMap.containsKey(keysym)) {
				keyStateMap.remove(keysym);
			}
		}
	}
	
	/**
	 * Returns the live map, not a copy, so callers see and can alter the held-key state directly.
	 */
	public java.util.concurrent.ConcurrentHashMap<Integer, Boolean> getKeyStateMap() {
		return keyStateMap;
	}

	public void printKeyStateMap() {
		for (java.util.Map.Entry<Integer, Boolean> entry : keyStateMap.entrySet()) {
			System.out.println("HasMap<" + entry.getKey() + ", " + entry.getValue() + ">");
		}
	}

	public void clearKeyStateMap() {
		// Prints the held keys to standard output before clearing, and does nothing at all when no
		// key is held.
		if (!keyStateMap.isEmpty()) {
			printKeyStateMap();
/* clear map */
			keyStateMap.clear();
		}
	}

	/* Current locale */
	private java.util.Locale locale = java.util.Locale.getDefault();
/* DPMS status map */
	private java.util.HashMap<Integer, String> dpmsStateMap = new java.util.HashMap<Integer, String>();
	public void initDPMSStateMap() {
		// Fills the code-to-text table in Japanese when the default locale's language is Japanese
		// and in English otherwise; codes 0 through 7 are defined in both.
		if (locale.getLanguage().equals(java.util.Locale.JAPANESE.getLanguage())) {
			dpmsStateMap.put(0, "正常");
			dpmsStateMap.put(1, "ビデオ信号無し");
			dpmsStateMap.put(2, "未サポートのビデオモード");
			dpmsStateMap.put(3, "DPMSスタンバイ");
			dpmsStateMap.put(4, "DPMSパワーダウン");
			dpmsStateMap.put(5, "電源OFF");
			dpmsStateMap.put(6, "不安定なビデオ信号(ビデオ更新中)");
			dpmsStateMap.put(7, "動作不良(Authcode issue)");
		} else {
			dpmsStateMap.put(0, "Okay");
			dpmsStateMap.put(1, "No video signal");
			dpmsStateMap.put(2, "Bad video mode");
			dpmsStateMap.put(3, "DPMS Standby mode");
			dpmsStateMap.put(4, "DPMS Power down");
			dpmsStateMap.put(5, "No power");
			dpmsStateMap.put(6, "Changing video");
			dpmsStateMap.put(7, "Authcode issue");
		}
	}

	public String getDPMSStateString() {
		// The table is built lazily on the first lookup, so the locale captured when this object
		// was created decides its language.
		if (dpmsStateMap.isEmpty()) { initDPMSStateMap(); }

		// Codes outside the table, including the initial -1 before any setDPMSState call, give a
		// fallback text ending with the code itself.
		if (dpmsStateMap.containsKey(dpmsStatus) == false) {
			return "Unknow DPMS status:" + dpmsStatus;
		}
		return dpmsStateMap.get(dpmsStatus);
	}

/* DPMS state */
	private boolean isDPMSOK = true;
	/**
	 * Starts at -1, which has no table entry, so the state reads as unknown until setDPMSState is
	 * called.
	 */
	private int dpmsStatus = -1;
	private int cc2Width = 1024;
	private int cc2Height = 768;
	private int cc2Refresh = 0;
	private String remoteName;
    private String dialogTitle;
	private String authUserName;
	private char[] authPassword;
	
	public boolean getIsDPMSOK() {
		return isDPMSOK;
	}

	public void setCC2Resolution(int width, int height, int refresh) {
		cc2Width = width;
		cc2Height = height;
		cc2Refresh = refresh;
	}

	public int getCC2Width() {
		return cc2Width;
	}

	public int getCC2Height() {
		return cc2Height;
	}

	public int getCC2Refresh() {
		return cc2Refresh;
	}

	public void setDPMSState(int state) {
		dpmsStatus = state;
		// Only state 0 counts as OK; every other code, known or not, clears isDPMSOK.
		if (state == 0) { isDPMSOK = true; }
		else			{ isDPMSOK = false; }
	}

	public int getDPMSState() {
		return dpmsStatus;
	}

	public void setRemoteName(String name) {
		remoteName = name;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public String getAuthUserName() {
		return authUserName;
	}

	public void setAuthUserName(String username) {
		authUserName = username;
	}

	public char[] getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(char[] password) {
		authPassword = password;
	}

	/* Session retry counting */
	private boolean isRetryLimit = false;
	private int sessionRetryCount = 0;
	public static final int RETRY_MAX = 3;
	public boolean getIsRetryLimit() {
		return isRetryLimit;
	}

	/**
	 * Stores the flag in isRetryLimit; retryCountUp caps the count only while that field is false.
	 */
	public void setIsRetryNoLimit(boolean bool) {
		isRetryLimit = bool;
	}

	public void retryCountUp() {
		// While isRetryLimit is false the count stops at RETRY_MAX, so calls after the third leave
		// it at 3; while it is true the count grows without a cap.
		if (isRetryLimit == false) {
			if (sessionRetryCount < RETRY_MAX) { sessionRetryCount++; }
		} else {
			sessionRetryCount++;
		}
	}

	public int getRetryCount() {
		return sessionRetryCount;
	}

	/* Session timeout */
	private boolean enableSessionTimeOut = false;
	/* Session timeout in seconds */
	private static final int AUTH_SESSION_TIME_LIMIT = 60;
	private int sessionTickCount = 0;
	private boolean startSessionTickCount = false;	
	private boolean isTimeOut = false;
	public boolean getEnableSessionTimeOut() {
		return enableSessionTimeOut;
	}

	public int getSessionTickCount() {
		return sessionTickCount;
	}
	/**
	 * The tick count must be back at 0 before startSessionTimerThread will start another counting
	 * thread.
	 */
	public void clearSessionTickCount() {
		sessionTickCount = 0;
	}
	public void sessionTickCountUp() {
		sessionTickCount++;
	}
	
	public void setStartSessionTickCount(boolean bool) {
		startSessionTickCount = bool;
	}
	public boolean getStartSessionTickCount() {
		return startSessionTickCount;
	}

	public boolean getIsSessionTimeOut() {
		return isTimeOut;
	}

	public void startSessionTimerThread() {
		// Starts a counting thread only when the tick count is 0, so a second call while counting
		// does nothing. The start flag must already be true, or the new thread's loop exits at
		// once.
		if (getSessionTickCount() == 0) {
			new Thread(new Runnable() {
/* Counts seconds until the authentication timeout */
				public void run() {
					// Each pass adds one tick and sleeps one second; after 60 ticks, about a
					// minute, the next pass sets isTimeOut and clears the start flag, which ends
					// the loop. Clearing the start flag from outside stops counting without
					// marking a timeout.
					while (getStartSessionTickCount() == true) {
						if (getSessionTickCount() < AUTH_SESSION_TIME_LIMIT) {
							sessionTickCountUp();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException iex) {
								iex.printStackTrace();
							}
						} else {
							isTimeOut = true;
							setStartSessionTickCount(false);
						}
					}
	 			}
			}, "SessionTimerThread").start();
		}
	}
	

	/* Mouse state */
	private static boolean isMouseDragged = false;
	/**
	 * These mouse fields are static, so every UiSettings instance reads and writes the same
	 * values.
	 */
	private static int grobalMouseModifier;
	private static boolean isSingleMouseCursorMode = false;
	private static Point grobalMousePoint;
	private static Point grobalSurfacePointLeftTop;
	private static Point grobalSurfacePointRightBottom;
	private static Point latestCursorPosition;
	
	/**
	 * Holds scale, cursor shape and full-screen state; being static, it is shared by all
	 * instances.
	 */
	private static UiSettingsData uiSettingsData;
	public void setTotalCursorMove(int x, int y) {
		latestCursorPosition = new Point(x, y);
	}

	public Point getTotalCursorMove() {
		return latestCursorPosition;
	}

	public void setIsSingleMouseCursorMode(boolean enable) {
		isSingleMouseCursorMode = enable;
	}

	public boolean getIsSingleMouseCursorMode() {
		return isSingleMouseCursorMode;
	}
	public void setGrobalMouseButton(int modifiers) {
		grobalMouseModifier = modifiers;
	}

	public int getGrobalMouseButton() {
		return grobalMouseModifier;
	}

	public void setGrobalMousePoint(Point mousePoint) {
		grobalMousePoint = mousePoint;
	}
	
	public void setGrobalMousePoint(int x, int y) {
		setGrobalMousePoint(new Point(x, y));
	}
	public Point getGrobalMousePoint() {
		return grobalMousePoint;
	}
	
	public int getGrobalMousePointX() {
		// Throws NullPointerException until a point has been set, because grobalMousePoint starts
		// null; the same holds for the Y getter.
		return grobalMousePoint.x;
	}
	public int getGrobalMousePointY() {
		return grobalMousePoint.y;
	}

	public void setIsMouseDragged(boolean bool) {
		isMouseDragged = bool;
	}
	
	public boolean getIsMouseDragged() {
		return isMouseDragged;
	}

	public void setSurfacePoint(int l, int t, int r, int b) {
		grobalSurfacePointLeftTop = new Point(l, t);
		grobalSurfacePointRightBottom = new Point(r, b);
	}

	public void setSurfacePoint(Point xy, Point wh) {
		// Stores the given Point objects themselves, so later changes to them show through the
		// getters.
		grobalSurfacePointLeftTop = xy;
		grobalSurfacePointRightBottom = wh;
	}
	public Point getSurfacePointLeftTop() { return grobalSurfacePointLeftTop; }
	public Point getSurfacePointRightBottom() { return grobalSurfacePointRightBottom; }

	/* Client version */
	public final String version = "v2.0.2";
	public String getVersion() {
		return version;
	}

	/* Server version */
	private String serverVersion = "";
	private boolean supportMouseSync = false;
	public void setServerVersion(String ver) {
		serverVersion = ver;
	}
	public String getServerVersion() {
		return serverVersion;
	}
	public boolean getSupportMouseSync() {
		return supportMouseSync;
	}
	public void setSupportMouseSync(boolean bool) {
		supportMouseSync = bool;
	}

	/* Window title */
	private boolean isManualTitle = false;
	private String myRemoteDesktopName = "";
	public void setIsManualTitle(boolean flag) {
		isManualTitle = flag;
	}
	
	public boolean getIsManualTitle() {
		return isManualTitle;
	}	

	public void setWindowTitle(String title) {
		myRemoteDesktopName = title;
	}
	
	public String getWindowTitle() {
		return myRemoteDesktopName;
	}

	/* Debug */
	public boolean isJapanese = false;
	private boolean isDebug = false;
	public void setIsDebug(boolean flag) {
		isDebug = flag;
	}
	
	public boolean getIsDebug() {
		return isDebug;
	}

	public void myWriteLog(String log) {
		// Writes only when debug is on, appending a timestamped line to a file in the working
		// directory whose name carries the date and hour, so a new file starts each hour. The file
		// is opened and closed per call, and write errors are printed rather than thrown.
		if (getIsDebug() == true) {
			try {
   				java.text.SimpleDateFormat fileTime = new java.text.SimpleDateFormat("yyyyMMdd_HH");
				java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yy/MM/dd/, HH:mm:ss.SSS");
				java.util.Calendar c = java.util.Calendar.getInstance();
				java.io.File file = new java.io.File(fileTime.format(c.getTime()) + "_JavaClient.log");
				java.io.FileWriter fileWriter = new java.io.FileWriter(file, true);
				fileWriter.write(time.format(c.getTime()) + " " + log + "\r\n");
				fileWriter.close();
			} catch (java.io.IOException ioe) {
				System.out.println(ioe);
			}
		}
	}


	/* User name */
	private static boolean haveName = false;
	private static boolean isUseLdap = false;
	private static String userName;
	/* One-time value */
	private static String oneTimeValue = "00000000000000000000000000000000";
	public void setHaveName(boolean flag) {
		haveName = flag;
	}

	public boolean getHaveName() {
		return haveName;
	}

	public void setOneTimeValue(String value) {
		oneTimeValue = value; 
	}

	public String getOneTimeValue() {
		return oneTimeValue;
	}

	public void setIsUseLdap(boolean flag) {
		isUseLdap = flag;
	}

	public boolean getIsUseLdap() {
		return isUseLdap;
	}

	public void setUserName(String uName) {
		userName = uName;
	}

	public String getUserName() {
		return userName;
	}

	public byte[] getBytesUserName() {
		// Encodes with the platform default charset and throws NullPointerException while no user
		// name has been set.
		return userName.getBytes();
	}

	/* Idle timer */
	private volatile boolean idleTimerReset = false;
	private long idleTime = 0;
	public void setIdleTimeoutMinutes(int time) {
		// Stored in seconds, so 5 minutes becomes 300.
		idleTime = time * 60;
	}
	
	public long getIdleTimeoutSecond() {
		return idleTime;
	}
	
	public void setIdleTimerReset(boolean reset) {
		idleTimerReset = reset;
	}
	
	public boolean getIdleTimerReset() {
		return idleTimerReset;
	}

	/* Separate X/Y scaling */
	private boolean isAspectRatioFix = true;	
	/**
	 * Per-axis scales held as fractions, where 1.0 means actual size, unlike the single scale in
	 * uiSettingsData, which is in percent.
	 */
	private double scalePercentX = 1.0f;
	private double scalePercentY = 1.0f;
	private int hotKey;
    private boolean doubleDown;
	
	public boolean getIsAspectRatioFix() { return isAspectRatioFix; }
	public void setIsAspectRatioFix(boolean bool) { isAspectRatioFix = bool; }
	public double getScalePercentX() { return scalePercentX; }
	public double getScalePercentY() { return scalePercentY; }

	public void myZoomToFit(int containerWidth, int containerHeight, int fbWidth, int fbHeight) {
		// Fits each axis independently. A zero framebuffer size returns without any change or
		// notification.
		if (fbWidth == 0 || fbHeight == 0) {
			return;
		}

		// Each scale starts at the truncated container/framebuffer ratio in thousandths and drops
		// by one until the scaled size fits: width 1000 over 1024 gives 976, and 1024 × 0.976 =
		// 999.4 fits, so the X scale is 0.976.
		int scalePromilleX = (1000 * containerWidth) / fbWidth;
		int scalePromilleY = (1000 * containerHeight) / fbHeight;
		while (((double)fbWidth * scalePromilleX / 1000.) > containerWidth) { scalePromilleX--; }
		while (((double)fbHeight * scalePromilleY / 1000.) > containerHeight) { scalePromilleY--; }
		// The two-argument setScalePercent takes fractions, not percents.
		setScalePercent(scalePromilleX / 1000., scalePromilleY / 1000.);
		fireListeners();
	}

	/* Menu hotkey */
	private int menuHotkey = 0xFF1B;
    private boolean menuDoubleDown;
	private byte bHotKey;
	private byte preButtonMask;
	private short preX;
	private short preY;
	private boolean isMouse = false;

	private boolean hotKeyFlag = false;
	/* Timing measurements */
	private long timerStart;
	private long timerEnd;
	public long getTimerStart() { return timerStart; }
	public long getTimerEnd() { return timerEnd; }
	public void setTimerStart(long time) { timerStart = time; }
	public void setTimerEnd(long time) { timerEnd = time; }
	public void setIsMouse(boolean flag) { isMouse = flag; }
	public boolean getIsMouse() { return isMouse; }
	public void setMenuHotKey(int hotKey, boolean doubleDown) {
		this.menuHotkey = hotKey;
		this.menuDoubleDown = doubleDown; 
	}
	public int getMenuHotkey() { return menuHotkey; }
	public boolean getMenuDoubleDown() { return menuDoubleDown; }
	public void setHotKey(int hotKey, boolean doubleDown) {
		this.hotKey = hotKey;
		this.doubleDown = doubleDown;
	}
	/**
	 * Shares doubleDown with setHotKey, so whichever of the two ran last decides getDoubleDown.
	 */
	public void setHotKeyByte(byte hotKey, boolean doubleDown) {
		this.bHotKey = hotKey;
		this.doubleDown = doubleDown;
	}
	public int getHotKey() { return hotKey; }
	public byte getHotKeyByte() { return bHotKey; }
	public boolean getDoubleDown() { return doubleDown; }
	public void setPreButtonMask(byte buttonMask) { preButtonMask = buttonMask; }
	public byte getPreButtonMask() { return preButtonMask; }
	public void setHotKeyFlag(boolean enable) { hotKeyFlag = enable; }
	public boolean getHotKeyFlag() { return hotKeyFlag; }

	/* Single cursor mode */
	private static boolean isShowRemoteMenu = false;
	private static boolean isHaveFocus = false;
	private static boolean isSingleCursorMode = false;
	private short deltaX = 0;
	private short deltaY = 0;
	private static Point singleModeBasePoint = new Point(0, 0);
	public static final int CUROSR_STATE_INIT = 0;
	public static final int CUROSR_STATE_S1 = 1;
	public static final int CUROSR_STATE_S2 = 2;
	public static final int CUROSR_STATE_S3 = 3;
	public static final int CUROSR_STATE_S4 = 4;
	public void setDeltaXY(short x, short y) {
		deltaX = x;
		deltaY = y;
	}

	/* Rescales the cursor deltas from the old scale to the current one */
	public void updateDeltaXY() {
		// With a fixed aspect ratio both deltas use the single percent scale, otherwise each axis
		// uses its own fractional scale; deltaX 40 with old scale 100 and current 150 becomes 60,
		// truncated to short. The old scale must be captured with setOldScale or setOldScaleXY
		// before the scale changes, or the ratio stays 1.
		if (getIsAspectRatioFix() == true) {
			deltaX = (short)(deltaX * getScalePercent() / getOldScale());
			deltaY = (short)(deltaY * getScalePercent() / getOldScale());
		} else {
			deltaX = (short)(deltaX * getScalePercentX() / getOldScaleX());
			deltaY = (short)(deltaY * getScalePercentY() / getOldScaleY());
		}
	}

	public void setIsShowRemoteMenu(boolean enable) {
		isShowRemoteMenu = enable;
	}
	
	public boolean getIsShowRemoteMenu() {
		return isShowRemoteMenu;
	}

	public void setHaveFocus(boolean enable) {
		isHaveFocus = enable;
	}
	
	public boolean getIsHaveFocus() {
		return isHaveFocus;
	}
	
	public void setIsSingleCursorMode(boolean enable) {
		isSingleCursorMode = enable;
	}
	
	public boolean getIsSingleCursorMode() {
		return isSingleCursorMode;
	}
		
	public short getDeltaX() { return deltaX; }
	public short getDeltaY() { return deltaY; }
	public void setSingleModeBase(int x, int y) {
		singleModeBasePoint = new Point(x, y);
	}
	public void setSingleModeBase(Point p) {
		singleModeBasePoint = p;
	}
	public Point getSingleModeBasePoint() { return singleModeBasePoint; }
	
	/* Cursor state and previous scales */
	private static int cursor_state = CUROSR_STATE_INIT;
	/**
	 * setOldScale stores the percent scale while setOldScaleXY stores the per-axis fractions, so
	 * the two snapshots use different units.
	 */
	private static double oldScale = 1.;
	private static double oldScaleX = 1.;
	private static double oldScaleY = 1.;

	public double getOldScale() { return oldScale; }
	public void setOldScale() { oldScale = getScalePercent(); }
	public void setOldScaleXY() { oldScaleX = scalePercentX; oldScaleY = scalePercentY; }
	public double getOldScaleX() { return oldScaleX; }
	public double getOldScaleY() { return oldScaleY; }
	public void setSingleState(int s) { cursor_state = s; }
	public int getSingleState() { return cursor_state; }
	public short getPreX() { return preX; }
	public short getPreY() { return preY; }
	public void setPreX(short x) { preX = x; }
	public void setPreY(short y) { preY = y; }
	
	private Protocol workingProtocol;
	public void setWorkingProtocol(Protocol protocol) { workingProtocol = protocol; }
	public Protocol getWorkingProtocol() { return workingProtocol; }
	/* Encryption settings */
    public byte[] encrypteByte = new byte[2];
	private String passPhrase;
	private String keyLength;
	private boolean useAES = false;
	private byte[] passPhraseBytes;
	public com.ralrolor.rfb.client.AES aesEncrypt;
	private byte[] macAddr;

	/* Parses a hex string into bytes, two digits per byte */
	private byte[] strToByte(String str) {
		// Each character fills one slot of tmp by position, and every second character closes a
		// byte with the one before it: "0A1B2C3D4E5F" gives 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F.
		// Non-hex characters count as 0, an odd final digit is dropped, and more than 12
		// characters throw ArrayIndexOutOfBoundsException.
		int[] tmp = new int[12];
		byte[] result = new byte[6];
		char[] cStr = str.toCharArray();
		for (int i = 0; i < cStr.length ; i++) {
			if ('0' <= cStr[i] && cStr[i] <= '9') {
				tmp[i] = cStr[i] - '0';
			} else if ('a' <= cStr[i] && cStr[i] <= 'f') {
				tmp[i] = cStr[i] - 'a' + 10;
			} else if ('A' <= cStr[i] && cStr[i] <= 'F') {
				tmp[i] = cStr[i] - 'A' + 10;
			}
			if (i % 2 == 1) {
				result[i / 2] = (byte)(((tmp[i - 1] & 0xFF) << 4) | (tmp[i] & 0xFF));
			}
		}
		return result;
	}

	public void setMACAddr(String str) {
		macAddr = strToByte(str);
	}

	/* Key bytes: the last four hex digits of str as two bytes, followed by a fixed suffix */
	public void setPassPhrase(String str) {
        // Needs at least four characters or substring throws; the last four are read as hex,
        // non-hex ones counting as 0, so a string ending in "12AB" gives leading bytes 0x12 and
        // 0xAB.
        char [] substr = str.substring(str.length() - 4, str.length()).toCharArray();
		int[] tmp = new int[4];
		// The fixed bytes use the platform default charset and follow the two derived bytes, so
		// the result is two bytes longer than they are.
		byte[] cnsbuf = "PASSPHRASE_PLACEHOLDER_0000000".getBytes();
		byte [] buf = new byte[2 + cnsbuf.length];
		for (int i = 0; i < substr.length ; i++) {
			if ('0' <= substr[i] && substr[i] <= '9') {
				tmp[i] = substr[i] - '0';
			} else if ('a' <= substr[i] && substr[i] <= 'f') {
				tmp[i] = substr[i] - 'a' + 10;
			} else if ('A' <= substr[i] && substr[i] <= 'F') {
				tmp[i] = substr[i] - 'A' + 10;
			}
		}
		buf[0] = (byte)(((tmp[0] & 0xFF) << 4) | (tmp[1] & 0xFF));
		buf[1] = (byte)(((tmp[2] & 0xFF) << 4) | (tmp[3] & 0xFF));
		for (int i = 0 ; i < cnsbuf.length ; i++ ) {
			buf[2 + i] = cnsbuf[i];
		}
		passPhraseBytes = buf;
	}

	public byte [] getPassPhrase() {
		return passPhraseBytes;
	}

	public void setKeyLength(String str) {
		keyLength = str;
	}

	public int getKeyLength() {
		// Parses the stored string, so a non-numeric value throws NumberFormatException; with no
		// value set the result is 0.
		if (keyLength != null) {
			return Integer.parseInt(keyLength);
		} else {
			return 0;
		}
	}

	public void setUseAES(boolean bool) {
		// The AES object is built only when enabling, from the current passphrase bytes and key
		// length string, so setPassPhrase and setKeyLength must run first; disabling keeps any
		// existing object.
		useAES = bool;
		if (useAES == true) {
			aesEncrypt = new com.ralrolor.rfb.client.AES(passPhraseBytes, keyLength);
		}
	}
	
	public boolean getUseAES() {
		return useAES;
	}

	public boolean showControls = true;
	
	public UiSettings() {
		uiSettingsData = new UiSettingsData();
		changedSettingsMask = 0;
	}

	public UiSettings(UiSettings uiSettings) {
		// fireListeners uses this to hand listeners a snapshot; keeping the source's change mask
		// lets them ask which fields changed.
		uiSettingsData = new UiSettingsData(
				uiSettings.getScalePercent(),
				uiSettings.getMouseCursorShape(),
				uiSettings.isFullScreen()
		);
		changedSettingsMask = uiSettings.changedSettingsMask;
	}

	public void copyUiSettings(UiSettings uiSettings) {
		uiSettingsData = new UiSettingsData(
				uiSettings.getScalePercent(),
				uiSettings.getMouseCursorShape(),
				uiSettings.isFullScreen()
				);
		
		changedSettingsMask = uiSettings.changedSettingsMask;
	}

	public double getScaleFactor() {
		return uiSettingsData.getScalePercent() / 100.;
	}

	public void setScalePercent(double scalePercent) {
		// Sets the change bit only when the data reports a real change, and notifies nobody; the
		// zoom methods call fireListeners afterwards.
		if (uiSettingsData.setScalePercent(scalePercent)) {
			changedSettingsMask |= CHANGED_SCALE_FACTOR;
		}
	}

	public void setScalePercent(double x, double y) {
		// The per-axis fields are updated even when the data reports no change.
		scalePercentX = x;
		scalePercentY = y;
		if (uiSettingsData.setScalePercent(scalePercentX, scalePercentY)) {
			changedSettingsMask |= CHANGED_SCALE_FACTOR;
		}
	}
	
	public void addListener(IChangeSettingsListener listener) {
		listeners.add(listener);
	}

	void fireListeners() {
		if (null == listeners) {
			return;
		}
		// The snapshot is taken before the mask is cleared, so it carries this round's change bits
		// while the master starts the next round at zero.
		SettingsChangedEvent event = new SettingsChangedEvent(new UiSettings(this));
		changedSettingsMask = 0; // discard all changes in master UiSettings
		for (IChangeSettingsListener listener : listeners) {
			listener.settingsChanged(event);
		}
	}

	public void zoomOut() {
		double scaleFactor, oldScaleFactor;
		oldScaleFactor = uiSettingsData.getScalePercent();
		// Rounds down to a multiple of 10 and, if already on one, steps a further 10 down: 125
		// gives 120 and 120 gives 110. Results below 10 are raised to 10.
		scaleFactor = ((int) (uiSettingsData.getScalePercent() / SCALE_PERCENT_ZOOMING_STEP)) * SCALE_PERCENT_ZOOMING_STEP;
		if (scaleFactor == oldScaleFactor) {
			scaleFactor -= SCALE_PERCENT_ZOOMING_STEP;
		}
		if (scaleFactor < MIN_SCALE_PERCENT) {
			scaleFactor = MIN_SCALE_PERCENT;
		}
		setScalePercent(scaleFactor);
		fireListeners();
	}

	public void zoomIn() {
		double scaleFactor;
		// Always lands on the next multiple of 10 above the truncated value: 125 and 120 both give
		// 130. Results above 500 are capped at 500.
		scaleFactor = ((int) (uiSettingsData.getScalePercent() / SCALE_PERCENT_ZOOMING_STEP)) * SCALE_PERCENT_ZOOMING_STEP +
				SCALE_PERCENT_ZOOMING_STEP;
		if (scaleFactor > MAX_SCALE_PERCENT) {
			scaleFactor = MAX_SCALE_PERCENT;
		}
		setScalePercent(scaleFactor);
		fireListeners();
	}

	public void zoomAsIs() {
		// Sets both the percent scale and the per-axis fractions so either scaling mode shows
		// actual size, then notifies.
		setScalePercent(100);
		setScalePercent(1.f, 1.f);
		fireListeners();
	}

	public void zoomToFit(int containerWidth, int containerHeight, int fbWidth, int fbHeight) {
		if (fbWidth == 0 || fbHeight == 0) {
			return;
		}

		// The smaller axis ratio in thousandths lets one scale fit the whole framebuffer; the loop
		// then steps down until both axes fit. Container 800×600 with framebuffer 1024×768 gives
		// 781, which fits at 799.7×599.8, so the scale becomes 78.1 percent.
		int scalePromille = Math.min((1000 * containerWidth) / fbWidth, (1000 * containerHeight) / fbHeight);
		while (((double)fbWidth * scalePromille / 1000.) > containerWidth ||
				((double)fbHeight * scalePromille / 1000.) > containerHeight) {
			--scalePromille;
		}
		setScalePercent(scalePromille / 10.);
		fireListeners();
	}

	public void myFireListeners() {
		fireListeners();
	}

	public boolean isChangedMouseCursorShape() {
		return (changedSettingsMask & CHANGED_MOUSE_CURSOR_SHAPE) == CHANGED_MOUSE_CURSOR_SHAPE;
	}

	public boolean isChangedScaleFactor() {
		return  (changedSettingsMask & CHANGED_SCALE_FACTOR) == CHANGED_SCALE_FACTOR;
	}

	public static boolean isUiSettingsChangedFired(SettingsChangedEvent event) {
		return event.getSource() instanceof UiSettings;
	}

	public double getScalePercent() {
		return uiSettingsData.getScalePercent();
	}

	public String getScalePercentFormatted() {
		// Shows at most one decimal, so 78.1 prints as "78.1" and 100.0 as "100".
		java.text.NumberFormat numberFormat = new java.text.DecimalFormat("###.#");
		return numberFormat.format(uiSettingsData.getScalePercent());
	}

	public LocalMouseCursorShape getMouseCursorShape() {
		return uiSettingsData.getMouseCursorShape();
	}

	public void setMouseCursorShape(LocalMouseCursorShape mouseCursorShape) {
		// Fires listeners at once, but only when the data reports that the shape actually changed.
		if (uiSettingsData.setMouseCursorShape(mouseCursorShape)) {
			changedSettingsMask |= UiSettings.CHANGED_MOUSE_CURSOR_SHAPE;
			fireListeners();
		}
	}

	public void copyDataFrom(UiSettingsData other) {
		copyDataFrom(other, 0);
	}

	public void copyDataFrom(UiSettingsData other, int mask) {
		// Bits set in mask mark fields to keep, so mask 0 copies every field. Copying writes the
		// data directly, sets no change bits and fires no listeners. With a fixed aspect ratio
		// only the single percent scale is copied, otherwise the two per-axis scales.
		if (null == other) return;
		if ((mask & CHANGED_SCALE_FACTOR) == 0) {
			if (getIsAspectRatioFix() == true) {
				uiSettingsData.setScalePercent(other.getScalePercent());
			} else {
				uiSettingsData.setScalePercent(other.getScalePercentX(), other.getScalePercentY());
			}
		}
		if ((mask & CHANGED_MOUSE_CURSOR_SHAPE) == 0) {
			uiSettingsData.setMouseCursorShape(other.getMouseCursorShape());
		}
		if ((mask & CHANGED_FULL_SCREEN) == 0) {
			uiSettingsData.setFullScreen(other.isFullScreen());
		}
	}

	public void setFullScreen(boolean isFullScreen) {
		// Like setMouseCursorShape, notifies listeners only on a real change.
		if (uiSettingsData.setFullScreen(isFullScreen)) {
			changedSettingsMask |= CHANGED_FULL_SCREEN;
			fireListeners();
		}
	}

	public boolean isFullScreen() {
		return uiSettingsData.isFullScreen();
	}

	/**
	 * The sizes for which needAdjustHeight and needAdjustWidth answer true; adjustResolution maps
	 * each one to its offset.
	 */
	private int [] adjustList = {352, 608, 912, 1056, 1088, 1376, 1408};
	public FCLEncrypt encrypter;
	
	public boolean needAdjustHeight(int height) {
		for (int listVal : adjustList) {
			if (listVal == height) {
				return true;
			}
		}
		return false;
	}

	public boolean needAdjustWidth(int width) {
		for (int listVal : adjustList) {
			if (listVal == width) {
				return true;
			}
		}
		return false;
	}

	public int adjustHeight(int height) {
		return adjustResolution(height);
	}

	public int adjustWidth(int width) {
		return adjustResolution(width);
	}

	private int adjustResolution(int res) {
		// Returns the offset for a listed size: 1088 gives 8 and 1376 gives 10, while 352 and any
		// unlisted value give 0.
		switch(res) {
		case 352:
			return 0;
		case 608:
		case 1088:
		case 1408:
			return 8;
		case 912:
			return 12;
		case 1056:
			return 6;
		case 1376:
			return 10;
		default:
			return 0;
		}
	}


	/**
	 * Original FBUpdate encryption.
	 */
    private boolean enableOriginalEncrypt = false;

	public void setEnableEncrypt(boolean bool) {
		enableOriginalEncrypt = bool;
	}

	public boolean getEnableEncrypt() {
		return enableOriginalEncrypt;
	}

	/* Seeds the encrypter with the last four bytes of the MAC address */
	public void initEncrypter() {
		// Requires setMACAddr to have run, since macAddr is otherwise null. ByteBuffer reads
		// big-endian, so bytes 12 34 56 78 yield the counter 0x12345678.
		byte [] tmp = new byte[4];
		tmp[0] = macAddr[2];
		tmp[1] = macAddr[3];
		tmp[2] = macAddr[4]; 
		tmp[3] = macAddr[5];
		int counter = ByteBuffer.wrap(tmp).getInt();
		encrypter = new FCLEncrypt(counter, 0L, 0xFFFFFEL);
	}

    private byte isAutoReposition;

	public void setIsAutoReposition(byte val) {
		isAutoReposition = val;
	}

	public byte getIsAutoReposition() {
		return isAutoReposition;
	}

    /** 
     * Value to set the color format.
     */
	private byte colorFormat;

	public void setColorFormat(byte val) {
		colorFormat = val;
	}

	public byte getColorFormat() {
		return colorFormat;
	}

    /**
     * Values to set the encoding method of the screen update
     */
    private byte encodeType;

    public void setEncodeType(byte val) {
		encodeType = val;
	}

	public byte getEncodeType() {
		return encodeType;
	}


    /**
     * Values to set the compression level.
     */
	private byte compressionLevel;

	public void setCompressionLevel(byte val) {
		compressionLevel = val;
	}

	public byte getCompressionLevel() {
		return compressionLevel;
	}

	public UiSettingsData getData() {
		// Returns the shared data object itself, so changes made through it bypass the change mask
		// and listeners.
		return uiSettingsData;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UiSettings{");
		sb.append("scalePercent=").append(uiSettingsData.getScalePercent());
		sb.append(", fullScreen=").append(uiSettingsData.isFullScreen());
		sb.append(", mouseCursorShape=").append(uiSettingsData.getMouseCursorShape());
		sb.append('}');
		return sb.toString();
	}

}
