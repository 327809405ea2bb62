/*
 * Recognizes the adapter echoing the last sent line. A reply that matches getSendContent, ignoring
 * case and surrounding whitespace, becomes an Echo; anything else, a null holder or no line sent
 * yet gives null.
 */
package com.torrelio.elm327.decoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.Echo;

import java.nio.charset.StandardCharsets;

import tech.lorvaro.utils.aioclient.AbstractDecoder;

public class EchoDecoder extends AbstractDecoder<Echo> {

    private SendHolder sendHolder;

    public EchoDecoder(SendHolder sendHolder) {
        this.sendHolder = sendHolder;
    }

    @Override
    public Echo decode(byte[] byteBuffer) {
        if(sendHolder != null){
            String line = sendHolder.getSendContent();
            String str = new String(byteBuffer, StandardCharsets.UTF_8);
            if(line != null && line.trim().equalsIgnoreCase(str.trim())){
                return new Echo(str);
            }

        }
        return null;
    }
}
