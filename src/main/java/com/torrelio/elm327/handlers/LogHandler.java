package com.torrelio.elm327.handlers;

import android.util.Log;

import tech.lorvaro.utils.aioclient.AbstractHandler;

public class LogHandler extends AbstractHandler<Object> {
    private String tag;

    public LogHandler(String tag){
        this.tag = tag;
    }

    @Override
    public boolean handle(Object msg) {
        // Logs every message at verbose level under the given tag.
        Log.v(tag,"各个类型的消息" + msg.toString());
        return false;
    }
}
