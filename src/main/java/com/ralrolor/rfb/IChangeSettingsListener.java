package com.ralrolor.rfb;

import com.ralrolor.core.SettingsChangedEvent;

/**
 * Implemented by the library's caller to hear of settings changes.
 */
public interface IChangeSettingsListener {

    /**
     * The event source is a UiSettings copy, as the example and tests cast it.
     */
    void settingsChanged(SettingsChangedEvent event);
}
