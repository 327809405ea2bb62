/*
 * Encodes any AllReset message, without reading it, as "Z", which is sent as "ATZ" plus a carriage
 * return.
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.AllReset;

public class AllResetEncoder extends ATCommandEncoder<AllReset> {
    public AllResetEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected String getCommandDetail(AllReset msg) {
        return "Z";
    }
}
