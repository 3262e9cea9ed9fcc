/*
 * Exercises UiSettings through a listener that asserts every fired event is recognised as a UI
 * settings change and collects each event's source copy. Tests assert on both the live settings
 * and the collected copies, so the event count shows which calls fired. The default locale is
 * pinned to US around each test and then restored.
 */
package com.ralrolor.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrolor.core.SettingsChangedEvent;
import com.ralrolor.rfb.IChangeSettingsListener;
import com.ralrolor.viewer.swing.LocalMouseCursorShape;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UiSettingsTest {

    /**
     * Captured when the test instance is created, before setUp switches the locale, so tearDown
     * can restore the original.
     */
    private final Locale savedLocale = Locale.getDefault();
    private final List<UiSettings> events = new ArrayList<UiSettings>();
    private UiSettings settings;

    @Before
    public void setUp() {
        // Fixed to US so that expected texts, such as the DPMS message and the formatted scale,
        // are checked under one known locale.
        Locale.setDefault(Locale.US);
        settings = new UiSettings();
        settings.addListener(new IChangeSettingsListener() {
            public void settingsChanged(SettingsChangedEvent event) {
                assertTrue(UiSettings.isUiSettingsChangedFired(event));
                events.add((UiSettings) event.getSource());
            }
        });
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void keyStateMapTracksKeysHeldDown() {
        settings.updateKeyStateMap(0x61, true);
        settings.updateKeyStateMap(0x62, true);
        // Releasing 0x61 removes it, leaving only 0x62, the key still held.
        settings.updateKeyStateMap(0x61, false);
        assertEquals(Arrays.asList(0x62), new ArrayList<Integer>(settings.getKeyStateMap().keySet()));
        settings.clearKeyStateMap();
        assertTrue(settings.getKeyStateMap().isEmpty());
    }

    @Test
    public void menuHotKeyTakesTheRequestedKey() {
        assertEquals(0xFF1B, settings.getMenuHotkey());
        // The second argument sets the double-down flag that is read back below.
        settings.setMenuHotKey(0xFFC9, true);
        assertEquals(0xFFC9, settings.getMenuHotkey());
        assertTrue(settings.getMenuDoubleDown());
    }

    @Test
    public void dpmsStateAndItsText() {
        settings.setDPMSState(0);
        assertTrue(settings.getIsDPMSOK());
        settings.setDPMSState(1);
        assertFalse(settings.getIsDPMSOK());
        assertEquals("No video signal", settings.getDPMSStateString());
        // A code with no known text yields a message that ends in the code itself, here 9.
        settings.setDPMSState(9);
        assertEquals("Unknow DPMS status:9", settings.getDPMSStateString());

        Locale.setDefault(Locale.JAPANESE);
        // A fresh instance is built after the switch to Japanese, and the expected text is the
        // Japanese message for state 1.
        UiSettings japanese = new UiSettings();
        japanese.setDPMSState(1);
        assertEquals("ビデオ信号無し", japanese.getDPMSStateString());
    }

    @Test
    public void retryCountStopsAtThreeUnlessUnlimited() {
        // Five increments against a cap of three: the count stops at RETRY_MAX, and once the limit
        // is lifted, one more increment reaches 4.
        for (int i = 0; i < 5; i++) {
            settings.retryCountUp();
        }
        assertEquals(UiSettings.RETRY_MAX, settings.getRetryCount());
        settings.setIsRetryNoLimit(true);
        settings.retryCountUp();
        assertEquals(4, settings.getRetryCount());
    }

    @Test
    public void sessionTimerCountsAndStops() throws InterruptedException {
        // The tick flag is set before the thread starts, and the test relies on clearing it later
        // to let the thread end.
        settings.setStartSessionTickCount(true);
        settings.startSessionTimerThread();
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("SessionTimerThread".equals(t.getName())) {
                timer = t;
            }
        }
        assertNotNull(timer);
        // Polls for up to two seconds, in 20 ms steps, for the first tick.
        long deadline = System.currentTimeMillis() + 2000;
        while (settings.getSessionTickCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(settings.getSessionTickCount() > 0);
        settings.setStartSessionTickCount(false);
        // Once the flag is cleared, the thread must end within three seconds without the session
        // being marked as timed out.
        timer.join(3000);
        assertFalse(timer.isAlive());
        assertFalse(settings.getIsSessionTimeOut());
    }

    @Test
    public void debugLogIsWrittenOnlyWhenDebugIsOn() throws Exception {
        // The log name follows the current hour, so the file is deleted before and after the test
        // to begin and end without it.
        File log = new File(new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + "_JavaClient.log");
        log.delete();
        try {
            settings.myWriteLog("not written");
            assertFalse(log.exists());
            settings.setIsDebug(true);
            settings.myWriteLog("first line");
            settings.myWriteLog("second line");
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            // Each line must be two space-free tokens, then the message, then a CRLF ending, with
            // nothing else around the two lines.
            assertTrue(text.matches("(?s)\\S+ \\S+ first line\r\n\\S+ \\S+ second line\r\n"));
        } finally {
            log.delete();
        }
    }

    @Test
    public void resolutionAdjustment() {
        // 1088 needs a height adjustment of 8 and 912 a width adjustment of 12, while 1080 needs
        // none and adjusts by 0.
        assertTrue(settings.needAdjustHeight(1088));
        assertEquals(8, settings.adjustHeight(1088));
        assertTrue(settings.needAdjustWidth(912));
        assertEquals(12, settings.adjustWidth(912));
        assertFalse(settings.needAdjustHeight(1080));
        assertFalse(settings.needAdjustWidth(1080));
        assertEquals(0, settings.adjustHeight(1080));
    }

    @Test
    public void zoomStepsWithinLimits() {
        // One step up from 100 gives 110 percent, a factor of 1.1, and fires one event. Only the
        // event's copy carries the scale-changed flag; the live settings does not.
        settings.zoomIn();
        assertEquals(110, settings.getScalePercent(), 0);
        assertEquals(1.1, settings.getScaleFactor(), 1e-9);
        assertEquals(1, events.size());
        assertTrue(events.get(0).isChangedScaleFactor());
        assertFalse(settings.isChangedScaleFactor());

        // Twenty steps down and sixty steps up are enough to reach each bound, showing that zoom
        // clamps rather than overshoots.
        for (int i = 0; i < 20; i++) {
            settings.zoomOut();
        }
        assertEquals(UiSettings.MIN_SCALE_PERCENT, settings.getScalePercent(), 0);
        for (int i = 0; i < 60; i++) {
            settings.zoomIn();
        }
        assertEquals(UiSettings.MAX_SCALE_PERCENT, settings.getScalePercent(), 0);
        settings.zoomAsIs();
        assertEquals(100, settings.getScalePercent(), 0);
    }

    @Test
    public void zoomToFitTakesTheSmallerRatio() {
        // 1280/1920 and 720/1080 both come to 0.6667, and the scale is kept as 66.6, not rounded
        // up to 66.7.
        settings.zoomToFit(1280, 720, 1920, 1080);
        assertEquals(66.6, settings.getScalePercent(), 1e-9);
        assertEquals("66.6", settings.getScalePercentFormatted());
        assertEquals(1, events.size());

        // A zero screen width leaves the scale unchanged and fires no second event.
        settings.zoomToFit(1280, 720, 0, 1080);
        assertEquals(66.6, settings.getScalePercent(), 1e-9);
        assertEquals(1, events.size());
    }

    @Test
    public void separateZoomToFitPerAxis() {
        // Each axis gets its own fraction, cut to three places: 1280/1920 = 0.6666... gives 0.666,
        // and 1024/1080 = 0.9481... gives 0.948.
        settings.myZoomToFit(1280, 1024, 1920, 1080);
        assertEquals(0.666, settings.getScalePercentX(), 1e-9);
        assertEquals(0.948, settings.getScalePercentY(), 1e-9);
        assertEquals(1, events.size());
        assertTrue(events.get(0).isChangedScaleFactor());
    }

    @Test
    public void cursorShapeAndFullScreenFireOnlyOnChange() {
        settings.setMouseCursorShape(LocalMouseCursorShape.SMALL_DOT);
        // Repeating the same shape fires nothing, so one event remains.
        settings.setMouseCursorShape(LocalMouseCursorShape.SMALL_DOT);
        assertEquals(1, events.size());
        assertTrue(events.get(0).isChangedMouseCursorShape());
        assertEquals(LocalMouseCursorShape.SMALL_DOT, events.get(0).getMouseCursorShape());

        settings.setFullScreen(true);
        settings.setFullScreen(true);
        assertEquals(2, events.size());
        assertTrue(events.get(1).isFullScreen());
        assertFalse(events.get(1).isChangedMouseCursorShape());
        assertFalse(events.get(1).isChangedScaleFactor());
    }

    @Test
    public void copyDataFromSkipsMaskedValues() {
        UiSettingsData other = new UiSettingsData(200, LocalMouseCursorShape.NO_CURSOR, true);
        // The mask names what to skip: with the cursor masked, scale 200 and full screen are
        // copied, but the cursor stays DOT.
        settings.copyDataFrom(other, UiSettings.CHANGED_MOUSE_CURSOR_SHAPE);
        assertEquals(200, settings.getScalePercent(), 0);
        assertEquals(LocalMouseCursorShape.DOT, settings.getMouseCursorShape());
        assertTrue(settings.isFullScreen());

        UiSettings fresh = new UiSettings();
        fresh.copyDataFrom(other, UiSettings.CHANGED_SCALE_FACTOR | UiSettings.CHANGED_FULL_SCREEN);
        assertEquals(100, fresh.getScalePercent(), 0);
        assertEquals(LocalMouseCursorShape.NO_CURSOR, fresh.getMouseCursorShape());
        assertFalse(fresh.isFullScreen());

        other.setScalePercent(0.5, 0.75);
        // With the aspect ratio unfixed and nothing masked, the per-axis factors 0.5 and 0.75 are
        // copied, while the single percent stays at 100.
        fresh.setIsAspectRatioFix(false);
        fresh.copyDataFrom(other, 0);
        assertEquals(0.5, fresh.getData().getScalePercentX(), 0);
        assertEquals(0.75, fresh.getData().getScalePercentY(), 0);
        assertEquals(100, fresh.getScalePercent(), 0);
    }

    @Test
    public void cursorDeltasFollowTheScale() {
        settings.setDeltaXY((short) 10, (short) -7);
        // The old scale is recorded at 100 before the change to 200, so the deltas double: 10
        // becomes 20 and -7 becomes -14.
        settings.setOldScale();
        settings.setScalePercent(200);
        settings.updateDeltaXY();
        assertEquals(20, settings.getDeltaX());
        assertEquals(-14, settings.getDeltaY());
    }

    @Test
    public void aesSetupFromPassPhraseAndKeyLength() {
        assertEquals(0, settings.getKeyLength());
        assertNull(settings.aesEncrypt);

        // The expected 32 bytes start with 0x44 and 0xAB, the last two bytes of the hex text,
        // followed by a fixed 30-byte ASCII tail.
        settings.setPassPhrase("0011223344AB");
        byte[] suffix = "PASSPHRASE_PLACEHOLDER_0000000".getBytes(StandardCharsets.US_ASCII);
        byte[] expected = new byte[32];
        expected[0] = 0x44;
        expected[1] = (byte) 0xAB;
        System.arraycopy(suffix, 0, expected, 2, suffix.length);
        assertArrayEquals(expected, settings.getPassPhrase());

        // Once the key length is set to 128, turning AES on leaves an encrypter in place.
        settings.setKeyLength("128");
        assertEquals(128, settings.getKeyLength());
        settings.setUseAES(true);
        assertTrue(settings.getUseAES());
        assertNotNull(settings.aesEncrypt);
    }

    @Test
    public void encrypterSetupFromMacAddress() {
        settings.setMACAddr("0011AABBCCDD");
        // An encrypter is expected once initEncrypter runs after the MAC address is set.
        settings.initEncrypter();
        assertNotNull(settings.encrypter);
    }
}
