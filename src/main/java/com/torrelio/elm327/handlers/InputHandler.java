/*
 * Each reply from the device, handled as an Input, makes the shared SendHolder move on to its next
 * send; the reply's content is not read here.
 */
package com.torrelio.elm327.handlers;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.Input;

import tech.lorvaro.utils.aioclient.AbstractHandler;

/**
 * 其中 Input 是指发送指令后, 设备返回的信息
 */
public class InputHandler extends AbstractHandler<Input> {

    private SendHolder sendHolder;

    public InputHandler(SendHolder sendHolder){
        this.sendHolder = sendHolder;
    }

    @Override
    public boolean handle(Input msg) {
        sendHolder.goSendNext();
        return false;
    }
}
