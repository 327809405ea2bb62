/*
 * Gets the command text from the subclass, records it in the shared SendHolder without a
 * terminator, then returns it with a carriage return as UTF-8 bytes, so "ATZ" is stored as "ATZ"
 * but sent with the return appended.
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;

import java.nio.charset.StandardCharsets;

import tech.lorvaro.utils.aioclient.AbstractEncoder;

/**
 * 通用的 编码器
 * @param <T>
 */
public abstract class GeneralEncoder<T> extends AbstractEncoder<T> {

    private SendHolder sendHolder;

    public GeneralEncoder(SendHolder sendHolder){
        this.sendHolder = sendHolder;
    }

    @Override
    public byte[] encode(T msg) {
        String command = getCommandString(msg);
        sendHolder.setSendContent(command);
        command += "\r";
        return command.getBytes(StandardCharsets.UTF_8);
    }

    protected abstract String getCommandString(T msg);
}
