package com.ralrolor.viewer.swing;

/**
 * Shapes the local mouse cursor can take over the remote screen.
 */
public enum LocalMouseCursorShape {
    /**
     * DOT is the default shape in UiSettingsData.
     */
    DOT,
    SMALL_DOT,
    SYSTEM_DEFAULT,
    NO_CURSOR
}
