/*
 * Maps a zero-length buffer or a single carriage return to the shared Empty instance; any other
 * input returns null.
 */
package com.torrelio.elm327.decoders;

import com.torrelio.elm327.data.Empty;

import tech.lorvaro.utils.aioclient.AbstractDecoder;

public class EmptyDecoder extends AbstractDecoder<Empty> {

    @Override
    public Empty decode(byte[] byteBuffer) {
        if(byteBuffer.length==1 && byteBuffer[0]=='\r')
        {
            return Empty.INST;
        }
        else if(byteBuffer.length == 0){
            return Empty.INST;
        }
        else{
            return null;
        }
    }
}
