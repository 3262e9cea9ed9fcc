/*
 * Builds a UiSettings and registers a listener that prints each change event it fires. It then
 * zooms, fits the view to a window, and sets the cursor shape and full screen. Last it prints the
 * DPMS and height-adjust results, which go through no listener.
 */
import com.ralrolor.core.SettingsChangedEvent;
import com.ralrolor.rfb.IChangeSettingsListener;
import com.ralrolor.viewer.UiSettings;
import com.ralrolor.viewer.swing.LocalMouseCursorShape;

/**
 * Drives UiSettings as a viewer would and prints each change event it fires.
 * Run: mvn -B -q -DskipTests compile && java -cp target/classes example/UiSettingsExample.java
 */
public class UiSettingsExample {

    public static void main(String[] args) {
        UiSettings settings = new UiSettings();
        settings.addListener(new IChangeSettingsListener() {
            public void settingsChanged(SettingsChangedEvent event) {
                // The source is a copy, so its changed flags tell which setting this event is
                // about.
                UiSettings copy = (UiSettings) event.getSource();
                System.out.println("  event: scale " + copy.getScalePercentFormatted()
                        + "%, cursor " + copy.getMouseCursorShape()
                        + ", full screen " + copy.isFullScreen()
                        + (copy.isChangedScaleFactor() ? ", scale changed" : "")
                        + (copy.isChangedMouseCursorShape() ? ", cursor changed" : ""));
            }
        });

        System.out.println("zoomIn()");
        settings.zoomIn();
        System.out.println("zoomOut()");
        settings.zoomOut();
        System.out.println("zoomToFit(1280, 720, 1920, 1080)");
        // Both ratios, 1280/1920 and 720/1080, come to about 0.667, so the scale lands at 66.6
        // percent.
        settings.zoomToFit(1280, 720, 1920, 1080);
        System.out.println("setMouseCursorShape(SMALL_DOT)");
        settings.setMouseCursorShape(LocalMouseCursorShape.SMALL_DOT);
        System.out.println("setFullScreen(true)");
        settings.setFullScreen(true);

        settings.setDPMSState(1);
        System.out.println("setDPMSState(1): OK " + settings.getIsDPMSOK() + ", " + settings.getDPMSStateString());
        // A height of 1088 needs adjusting, by 8.
        System.out.println("needAdjustHeight(1088): " + settings.needAdjustHeight(1088)
                + ", adjustHeight(1088): " + settings.adjustHeight(1088));
    }
}
