/*
 * Holds a counter together with a start and a limit value, each stored exactly as given to the
 * constructor.
 */
package com.ralrolor.utils;

/**
 * Encrypter of the original FBUpdate encryption.
 */
public class FCLEncrypt {

    private int counter;
    private long start;
    private long limit;

    public FCLEncrypt(int counter, long start, long limit) {
        this.counter = counter;
        this.start = start;
        this.limit = limit;
    }
}
