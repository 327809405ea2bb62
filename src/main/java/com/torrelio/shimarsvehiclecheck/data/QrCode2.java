/*
 * Holds the fields of one slash-separated QR text, built by two static parsers that split on "/"
 * and read the parts by position. parseQRCode2 expects six parts starting with a one-character
 * version, and parseQRCode2Smart expects seven parts starting with a one-character systemId and a
 * two-character version. Either parser returns null when a length-checked part has the wrong
 * length, and otherwise returns a fresh object.
 */
package com.torrelio.shimarsvehiclecheck.data;

import java.io.Serializable;

public class QrCode2 implements Serializable {
    public String systemId; // Fixed 1
    public String version;
    public String number;
    public String identifyNumber; // Fixed 1
    public String vin;
    public String gendouki;
    public String formType; // Fixed 1

    @Override
    public String toString() {
        return "QrCode2{" +
                "version='" + version + '\'' +
                ", number='" + number + '\'' +
                ", identifyNumber='" + identifyNumber + '\'' +
                ", vin='" + vin + '\'' +
                ", gendouki='" + gendouki + '\'' +
                ", formType='" + formType + '\'' +
                '}';
    }

    /**
     * number, vin and gendouki are accepted at any length, even empty. Fewer than six parts throws
     * ArrayIndexOutOfBoundsException, and so does an empty last part, because String.split drops
     * trailing empty strings. A null qrStr throws NullPointerException.
     */
    public static QrCode2 parseQRCode2(String qrStr){
        QrCode2 qrCode2 = new QrCode2();
        String[] code2Split = qrStr.split("/");
        if(code2Split[0].length()==1){
            qrCode2.version = code2Split[0];
        }else {
            return null;
        }

        qrCode2.number = code2Split[1];

        if(code2Split[2].length()==1){
            qrCode2.identifyNumber = code2Split[2];
        }else {
            return null;
        }

        qrCode2.vin = code2Split[3];
        qrCode2.gendouki = code2Split[4];

        if(code2Split[5].length()==1){
            qrCode2.formType = code2Split[5];
        }else {
            return null;
        }
        return qrCode2;
    }

    /**
     * Same rules, shifted by one part. Example: "1/01/N/1/V/G/2" gives systemId "1", version "01",
     * number "N" and formType "2", while a one-character version such as "1/1/..." returns null.
     */
    public static QrCode2 parseQRCode2Smart(String qrStr){
        QrCode2 qrCode2 = new QrCode2();
        String[] code2Split = qrStr.split("/");
        if(code2Split[0].length()==1){
            qrCode2.systemId = code2Split[0];
        }else {
            return null;
        }

        if(code2Split[1].length()==2){
            qrCode2.version = code2Split[1];
        }else {
            return null;
        }

        qrCode2.number = code2Split[2];

        if(code2Split[3].length()==1){
            qrCode2.identifyNumber = code2Split[3];
        }else {
            return null;
        }

        qrCode2.vin = code2Split[4];
        qrCode2.gendouki = code2Split[5];

        if(code2Split[6].length()==1){
            qrCode2.formType = code2Split[6];
        }else {
            return null;
        }
        return qrCode2;
    }
}
