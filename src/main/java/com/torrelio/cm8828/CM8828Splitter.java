package com.torrelio.cm8828;

import tech.lorvaro.utils.aioclient.AbstractSplitter;

/**
 * The gauge sends frames of FRAME_LENGTH bytes that start with 0x55 0xAA. Bytes before a start
 * are skipped, and a frame not yet whole waits for more bytes.
 */
public class CM8828Splitter extends AbstractSplitter {
    public static final int FRAME_LENGTH = 10;

    @Override
    public void split(byte[] src) {
        int i = 0;
        while (i + FRAME_LENGTH <= src.length) {
            if (src[i] == 0x55 && src[i + 1] == (byte) 0xAA) {
                callback.newFrame(i, FRAME_LENGTH);
                i += FRAME_LENGTH;
            } else {
                i++;
            }
        }
    }
}
