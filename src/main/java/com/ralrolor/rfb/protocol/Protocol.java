package com.ralrolor.rfb.protocol;

/**
 * The protocol a session works with. UiSettings only stores it; the protocol
 * engine itself is not part of this project.
 */
public class Protocol {
}
