/*
 * Prefixes "AT" to the detail a subclass gives, so a detail of "Z" becomes "ATZ"; getCommandString
 * is final, so subclasses supply only getCommandDetail.
 */
package com.torrelio.elm327.encoders;

import com.torrelio.elm327.SendHolder;
import com.torrelio.elm327.data.ATCommand;

public abstract class ATCommandEncoder<T extends ATCommand> extends GeneralEncoder<T>{


    public ATCommandEncoder(SendHolder sendHolder) {
        super(sendHolder);
    }

    @Override
    protected final String getCommandString(T msg){
        return "AT" + getCommandDetail(msg);
    }

    protected abstract String getCommandDetail(T msg);

}
