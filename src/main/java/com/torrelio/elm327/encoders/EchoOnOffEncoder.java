/*
 * Maps an EchoOnOff message to "E1" when isOn() is true and "E0" otherwise, giving the commands
 * "ATE1" and "ATE0".
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.EchoOnOff;

public class EchoOnOffEncoder extends ATCommandEncoder<EchoOnOff> {
    public EchoOnOffEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected String getCommandDetail(EchoOnOff msg) {
        return "E" + (msg.isOn() ? 1 : 0);
    }
}
