/*
 * Encodes every ErrorQuery as the bare hex code "03": the null extra data adds no bytes, and no
 * "AT" prefix is added on this path.
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.ErrorQuery;

public class ErrorQueryEncoder extends OBDCommandEncoder<ErrorQuery>{

    public ErrorQueryEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected int getPid() {
        return 0x03;
    }

    @Override
    protected byte[] getExtraData(ErrorQuery msg) {
        return null;
    }
}
