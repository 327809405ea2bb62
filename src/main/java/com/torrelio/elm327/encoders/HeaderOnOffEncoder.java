/*
 * Maps a HeaderOnOff message to "H1" when isOn() is true and "H0" otherwise, sent as "ATH1" or
 * "ATH0".
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.HeaderOnOff;

public class HeaderOnOffEncoder extends ATCommandEncoder<HeaderOnOff> {
    public HeaderOnOffEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected String getCommandDetail(HeaderOnOff msg) {
        return "H" + (msg.isOn() ? 1 : 0);
    }
}
