package com.torrelio.elm327.decoders;

import com.torrelio.elm327.data.Input;

import tech.lorvaro.utils.aioclient.AbstractDecoder;

public class InputDecoder extends AbstractDecoder<Input> {
    @Override
    public Input decode(byte[] byteBuffer) {
        // Any frame containing '>' counts as Input, even when it also holds other text.
        if(new String(byteBuffer).contains(">")){
            return Input.INST;
        }
        return null;
    }
}
