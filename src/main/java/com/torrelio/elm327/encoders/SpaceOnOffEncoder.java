/*
 * Maps a SpaceOnOff message to "S1" when isOn() is true and "S0" otherwise, sent as "ATS1" or
 * "ATS0".
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.SpaceOnOff;

public class SpaceOnOffEncoder extends ATCommandEncoder<SpaceOnOff> {
    public SpaceOnOffEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected String getCommandDetail(SpaceOnOff msg) {
        return "S" + (msg.isOn() ? 1 : 0);
    }
}
