/*
 * Builds command text from the subclass's code and optional data bytes, each in upper-case hex of
 * at least two digits; a negative byte prints unsigned, so code 0x01 with data {(byte)0xA5} gives
 * "01A5", and null data gives the code alone.
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.OBDCommand;

public abstract class OBDCommandEncoder<T extends OBDCommand> extends GeneralEncoder<T>{

    public OBDCommandEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected final String getCommandString(T msg) {
        String sPid = String.format("%02X", getPid());
        byte[] data = getExtraData(msg);
        StringBuilder builder = new StringBuilder();
        builder.append(sPid);
        if(data != null){
            for(byte b : data){
                builder.append(String.format("%02X", b));
            }
        }
        return builder.toString();
    }

    protected abstract int getPid();
    protected abstract byte[] getExtraData(T msg);
}
