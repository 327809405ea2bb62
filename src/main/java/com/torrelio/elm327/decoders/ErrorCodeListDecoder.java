/*
 * Decodes replies whose pid byte is 0x43 into a list of code strings.
 */
package com.torrelio.elm327.decoders;

import android.util.Log;

import com.torrelio.elm327.data.ErrorCodeList;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodeListDecoder extends OBDDecoder<ErrorCodeList> {

    public ErrorCodeListDecoder(HeaderController headerController) {
        super(headerController);
    }

    @Override
    protected int getPid() {
        return 0x43;
    }

    @Override
    protected ErrorCodeList decodeBody(int[] body) {
        // Byte 0 is the count, and each code is the next pair of bytes as four hex digits, e.g. 02
        // 01 33 00 44 gives 0133 and 0044.
        int length = body[0]&0xFF;

        List<String> errorCodes = new ArrayList<>();

        for(int i=0; i<length; ++i){
            int i2 = i*2 + 1;
            // A count larger than the data yields fewer codes.
            if(i2+1 < body.length){
                String s = String.format("%02X%02X", body[i2], body[i2+1]);
                errorCodes.add(s);
            }
        }

        Log.e("BlueToothCon","错误码："+errorCodes.toString());

        return new ErrorCodeList(errorCodes);
    }
}
