/*
 * Holds the scale, the per-axis scale factors, the cursor shape and the full-screen flag that
 * UiSettings copies into events. Each setter compares against the stored value first and reports
 * whether anything changed. A caller can use that result to tell a real change from a repeat.
 */
package com.ralrolor.viewer;

import com.ralrolor.viewer.swing.LocalMouseCursorShape;

/**
 * The settings data that UiSettings copies into each change event.
 * Each setter returns true only when the value really changed.
 */
public class UiSettingsData {

    private double scalePercent;
    /**
     * The per-axis factors are fractions, where 1.0 means unscaled, and are kept apart from
     * scalePercent, which is in percent.
     */
    private double scalePercentX = 1.0;
    private double scalePercentY = 1.0;
    private LocalMouseCursorShape mouseCursorShape;
    private boolean fullScreen;

    public UiSettingsData() {
        // Defaults: 100 percent, the DOT cursor and windowed mode.
        this(100, LocalMouseCursorShape.DOT, false);
    }

    public UiSettingsData(double scalePercent, LocalMouseCursorShape mouseCursorShape, boolean fullScreen) {
        this.scalePercent = scalePercent;
        this.mouseCursorShape = mouseCursorShape;
        this.fullScreen = fullScreen;
    }

    public double getScalePercent() {
        return scalePercent;
    }

    public boolean setScalePercent(double scalePercent) {
        // This is an exact double comparison: setting 66.6 twice reports no change, but a value
        // that differs in the last bit counts as new.
        if (this.scalePercent == scalePercent) {
            return false;
        }
        this.scalePercent = scalePercent;
        return true;
    }

    public double getScalePercentX() {
        return scalePercentX;
    }

    public double getScalePercentY() {
        return scalePercentY;
    }

    public boolean setScalePercent(double x, double y) {
        // Both axes are compared together, and a change on either one replaces both and returns
        // true.
        if (scalePercentX == x && scalePercentY == y) {
            return false;
        }
        scalePercentX = x;
        scalePercentY = y;
        return true;
    }

    public LocalMouseCursorShape getMouseCursorShape() {
        return mouseCursorShape;
    }

    public boolean setMouseCursorShape(LocalMouseCursorShape mouseCursorShape) {
        if (this.mouseCursorShape == mouseCursorShape) {
            return false;
        }
        this.mouseCursorShape = mouseCursorShape;
        return true;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean setFullScreen(boolean fullScreen) {
        if (this.fullScreen == fullScreen) {
            return false;
        }
        this.fullScreen = fullScreen;
        return true;
    }
}
