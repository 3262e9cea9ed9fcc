package com.ralrolor.core;

import java.util.EventObject;

/**
 * Tells listeners that settings changed; the source is a copy of the changed settings.
 */
public class SettingsChangedEvent extends EventObject {

    /**
     * A null source makes EventObject throw IllegalArgumentException.
     */
    public SettingsChangedEvent(Object source) {
        super(source);
    }
}
