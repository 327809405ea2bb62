/*
 * Turns one frame of ten or more bytes into a MeasureInfo holding the type from byte 3, a decimal
 * value from bytes 4 to 8, the dot byte and a unit code picked by type; shorter frames give null.
 */
package com.torrelio.cm8828;

import tech.lorvaro.utils.aioclient.AbstractDecoder;

public class CM8828Decoder extends AbstractDecoder<MeasureInfo> {
	
	public CM8828Decoder(){
		super();
	}

	@Override
	public MeasureInfo decode(byte[] byteBuffer) {
		if(byteBuffer.length < 10){
			return null;
		}
		int type = byteBuffer[3];
		
	    int value = 0;
	    for(int i=4;i<9;i++){
	    	byte b = byteBuffer[i];
	    	// Non-digit bytes are skipped, so 0,1,2,0,5 gives 1205.
	    	if(b<10 && b>=0){
	    		value = value*10 + b;
	    	}
	    }
		
		int dot = byteBuffer[9];
		
		MeasureInfo info = new MeasureInfo();
		info.setType(type);
		
		int unit = 0;
		switch(type){
			case 14:
				unit = 3;
				break;
			case 21:
			case 11: 
				unit = 0;
				break;
			case 22:
			case 12:
				unit = 1;
				break;
			case 23:
			case 13:
				unit = 2;
				break;
		}
		info.setUnit(unit);
		info.setValue(value);
		info.setDot(dot);
		
		return info;

	}

}
