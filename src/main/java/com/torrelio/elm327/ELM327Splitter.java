package com.torrelio.elm327;

import tech.lorvaro.utils.aioclient.AbstractSplitter;

/**
 * The adapter answers in lines ended by CR and then prints the ">" prompt. Each line, with its CR,
 * is a frame, and so is each prompt; bytes after the last of them wait for more.
 */
public class ELM327Splitter extends AbstractSplitter {
    @Override
    public void split(byte[] src) {
        int start = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] == '\r') {
                callback.newFrame(start, i - start + 1);
                start = i + 1;
            } else if (src[i] == '>') {
                if (i > start) {
                    callback.newFrame(start, i - start);
                }
                callback.newFrame(i, 1);
                start = i + 1;
            }
        }
    }
}
