/*
 * Encodes the protocol id in lower-case hex without zero padding, so id 6 gives "ATSP6" and id 10
 * gives "ATSPa".
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.SetProtocol;

public class SetProtocolEncoder extends ATCommandEncoder<SetProtocol> {
    public SetProtocolEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected String getCommandDetail(SetProtocol msg) {
        return "SP" + Integer.toHexString(msg.getProtocolId());
    }
}
