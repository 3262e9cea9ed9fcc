package com.ralrolor.rfb.client;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES encrypter; holds the key made from the leading bytes of the pass phrase.
 */
public class AES {

    private final SecretKeySpec key;

    public AES(byte[] passPhrase, String keyLength) {
        // Key length is in bits: "128" keeps 16 bytes, zero-padding a shorter phrase.
        key = new SecretKeySpec(Arrays.copyOf(passPhrase, Integer.parseInt(keyLength) / 8), "AES");
    }
}
