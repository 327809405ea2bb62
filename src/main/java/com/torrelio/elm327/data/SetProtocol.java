/*
 * AT command carrying a protocol id. The constants name the ids 0 to 12, and the no-argument
 * constructor leaves the id at 0, which equals AUTO.
 */
package com.torrelio.elm327.data;

public class SetProtocol extends ATCommand{
    public static final int AUTO = 0;
    public static final int J1850_PWM = 1;
    public static final int J1850_VPW = 2;
    public static final int ISO_9141_2 = 3;
    public static final int ISO_14230_4 = 4;
    public static final int ISO_14230_4_FI = 5;

    public static final int ISO_15765_4_11B_500K = 6;
    public static final int ISO_15765_4_29B_500K = 7;
    public static final int ISO_15765_4_11B_250K = 8;
    public static final int ISO_15765_4_29B_250K = 9;
    public static final int J1939_CAN = 10;
    public static final int USER1_CAN = 11;
    public static final int USER2_CAN = 12;


    /**
     * Not range-checked, so any int can be stored here and in the setter.
     */
    private int protocolId;

    public int getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(int protocolId) {
        this.protocolId = protocolId;
    }

    public SetProtocol(int protocolId) {
        this.protocolId = protocolId;
    }
    public SetProtocol(){}



    @Override
    public String toString() {
        return "SetProtocol{" +
                "protocolId=" + protocolId +
                '}';
    }
}
