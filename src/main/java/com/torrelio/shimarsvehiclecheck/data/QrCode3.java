/*
 * Turns one slash-separated QR text into a QrCode3 by splitting on "/" and reading fields by
 * position, in one of three layouts. parseQRCode3 starts at version and ends with
 * securityStandardDate and then nenryou. parseQRCode3Smart adds a leading systemId and stops after
 * securityStandardDate. parseQRCode3Smart2 also starts with systemId but reads nenryou straight
 * after pmValue. Each parser checks most fields by exact length, returns null at the first
 * mismatch, and rewrites syaken and syodoDate as yyyy-MM-dd into a fresh object, so calls share no
 * state.
 */
package com.torrelio.shimarsvehiclecheck.data;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class QrCode3 implements Serializable {
    /**
     * Class name used as the log tag for the failures that parseQRCode3Smart2 logs.
     */
    public static final String TAG = QrCode3.class.getName();

    public String systemId; // Fixed 1
    public String version;  // Fixed 2
    public String vehicleMarkPosition; // Fixed 3
    /**
     * Both come from one field split after its fifth character, and both stay null when that field
     * has five or fewer characters.
     */
    public String katashikiShitei;
    public String ruibetsu;
    /**
     * After parsing this holds yyyy-MM-dd, or "" for 999999, not the raw yymmdd digits.
     */
    public String syaken; // Fixed 6 yymmdd
    /**
     * After parsing this holds yyyy-MM-dd on the first of the month, or "" for 9999.
     */
    public String syodoDate; // Fixed 4 yymm

    public String katashiki;
    public String axleLoad1; // Fixed 4
    public String axleLoad2;
    public String axleLoad3;
    public String axleLoad4; // Fixed 4

    public String soundRegulation; // Fixed 2
    public String soundRegulationValue; // 3
    public String drive; // Fixed 1
    public String obometerMeasureVehicle;
    public String pmMeasureMode;

    public String noxValue;
    public String pmValue;
    public String securityStandardDate;
    public String nenryou;

    @Override
    public String toString() {
        // systemId is not printed.
        return "QrCode3{" +
                "version='" + version + '\'' +
                ", vehicleMarkPosition='" + vehicleMarkPosition + '\'' +
                ", katashikiShitei='" + katashikiShitei + '\'' +
                ", ruibetsu='" + ruibetsu + '\'' +
                ", syaken='" + syaken + '\'' +
                ", syodoDate='" + syodoDate + '\'' +
                ", katashiki='" + katashiki + '\'' +
                ", axleLoad1='" + axleLoad1 + '\'' +
                ", axleLoad2='" + axleLoad2 + '\'' +
                ", axleLoad3='" + axleLoad3 + '\'' +
                ", axleLoad4='" + axleLoad4 + '\'' +
                ", soundRegulation='" + soundRegulation + '\'' +
                ", soundRegulationValue='" + soundRegulationValue + '\'' +
                ", drive='" + drive + '\'' +
                ", obometerMeasureVehicle='" + obometerMeasureVehicle + '\'' +
                ", pmMeasureMode='" + pmMeasureMode + '\'' +
                ", noxValue='" + noxValue + '\'' +
                ", pmValue='" + pmValue + '\'' +
                ", securityStandardDate='" + securityStandardDate + '\'' +
                ", nenryou='" + nenryou + '\'' +
                '}';
    }

    /**
     * Expects at least 19 parts, indexes 0 to 18, with version first. Null is returned only for a
     * length mismatch. Too few parts, or a trailing empty part that String.split drops, throws
     * ArrayIndexOutOfBoundsException, and a date SimpleDateFormat cannot parse throws
     * ParseException out of the method.
     */
    public static QrCode3 parseQRCode3(String qrStr) throws Exception {
        String[] code3Split = qrStr.split("/");

        QrCode3 qrCode3 = new QrCode3();

        // Local instances mean no SimpleDateFormat, which is not thread-safe, is shared between
        // calls. Both are lenient by default.
        SimpleDateFormat dateFmt1 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat dateFmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if(code3Split[0].length()==1){
            qrCode3.version = code3Split[0];
        }else {
            return null;
        }
        if(code3Split[1].length()==3){
            qrCode3.vehicleMarkPosition = code3Split[1];
        }else {
            return null;
        }
        // A short field is not a failure, and the parse carries on. Example: "123450001" gives
        // katashikiShitei "12345" and ruibetsu "0001".
        if(code3Split[2].length()>5){
            qrCode3.katashikiShitei = code3Split[2].substring(0,5);
            qrCode3.ruibetsu = code3Split[2].substring(5);
        }

        if(code3Split[3].length()==6){
            // 999999 becomes "". Other values get the prefix 20, so "250331" becomes "20250331"
            // and then "2025-03-31". Because parsing is lenient, an out-of-range value such as
            // "251301" rolls over to "2026-01-01" instead of failing.
            if("999999".equals(code3Split[3])){
                qrCode3.syaken = "";
            }else {
                qrCode3.syaken = dateFmt2.format(dateFmt1.parse("20"+code3Split[3]));
            }
        }else {
            return null;
        }

        if(code3Split[4].length()==4){

            // This test must run before the endsWith("99") test, or 9999 would become 9901 and
            // then 2099-01-01.
            if("9999".equals(code3Split[4])){
                qrCode3.syodoDate = "";
            }else if(code3Split[4].endsWith("99")){
                qrCode3.syodoDate = code3Split[4].substring(0,2)+"01";
            }else {
                qrCode3.syodoDate = code3Split[4];
            }
            // The day is fixed to 01, so "1805" becomes "20180501" and then "2018-05-01"; the
            // empty case skips parsing.
            if(!TextUtils.isEmpty(qrCode3.syodoDate)){
                qrCode3.syodoDate = dateFmt2.format(dateFmt1.parse("20"+qrCode3.syodoDate+"01"));
            }
        }else {
            return null;
        }

        // Accepted at any length, even empty.
        qrCode3.katashiki = code3Split[5];

        // All four axle loads must be exactly four characters in this layout, whereas both Smart
        // parsers accept axleLoad2 and axleLoad3 at any length.
        if(code3Split[6].length()==4){
            qrCode3.axleLoad1 = code3Split[6];
        }else {
            return null;
        }

        if(code3Split[7].length()==4){
            qrCode3.axleLoad2 = code3Split[7];
        }else {
            return null;
        }

        if(code3Split[8].length()==4){
            qrCode3.axleLoad3 = code3Split[8];
        }else {
            return null;
        }

        if(code3Split[9].length()==4){
            qrCode3.axleLoad4 = code3Split[9];
        }else {
            return null;
        }

        if(code3Split[10].length()==2){
            qrCode3.soundRegulation = code3Split[10];
        }else {
            return null;
        }

        if(code3Split[11].length()==3){
            qrCode3.soundRegulationValue = code3Split[11];
        }else {
            return null;
        }

        if(code3Split[12].length()==1){
            qrCode3.drive = code3Split[12];
        }else {
            return null;
        }

        if(code3Split[13].length()==1){
            qrCode3.obometerMeasureVehicle = code3Split[13];
        }else {
            return null;
        }

        if(code3Split[14].length()==1){
            qrCode3.pmMeasureMode = code3Split[14];
        }else {
            return null;
        }

        if(code3Split[15].length()==4){
            qrCode3.noxValue = code3Split[15];
        }else {
            return null;
        }

        if(code3Split[16].length()==5){
            qrCode3.pmValue = code3Split[16];
        }else {
            return null;
        }

        // Kept as the raw six characters; unlike syaken, it is not converted to a date.
        if(code3Split[17].length()==6){
            qrCode3.securityStandardDate = code3Split[17];
        }else {
            return null;
        }

        // Kept as the two-character code; it is not passed through getNenryouStr.
        if(code3Split[18].length()==2){
            qrCode3.nenryou = code3Split[18];
        }else {
            return null;
        }

        return qrCode3;
    }

    /**
     * Applies the same checks as parseQRCode3, shifted by one part for a leading one-character
     * systemId, with version now two characters. It expects 19 parts, indexes 0 to 18, and reads
     * no nenryou, so that field stays null. Example: "1/01/ABC/..." passes the first three checks.
     */
    public static QrCode3 parseQRCode3Smart(String qrStr) throws Exception {
        String[] code3Split = qrStr.split("/");

        QrCode3 qrCode3 = new QrCode3();

        SimpleDateFormat dateFmt1 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat dateFmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if(code3Split[0].length()==1){
            qrCode3.systemId = code3Split[0];
        }else {
            return null;
        }

        if(code3Split[1].length()==2){
            qrCode3.version = code3Split[1];
        }else {
            return null;
        }

        if(code3Split[2].length()==3){
            qrCode3.vehicleMarkPosition = code3Split[2];
        }else {
            return null;
        }

        if(code3Split[3].length()>5){
            qrCode3.katashikiShitei = code3Split[3].substring(0,5);
            qrCode3.ruibetsu = code3Split[3].substring(5);
        }

        if(code3Split[4].length()==6){
            if("999999".equals(code3Split[4])){
                qrCode3.syaken = "";
            }else {
                qrCode3.syaken = dateFmt2.format(dateFmt1.parse("20"+code3Split[4]));
            }
        }else {
            return null;
        }

        if(code3Split[5].length()==4){

            if("9999".equals(code3Split[5])){
                qrCode3.syodoDate = "";
            }else if(code3Split[5].endsWith("99")){
                qrCode3.syodoDate = code3Split[5].substring(0,2)+"01";
            }else {
                qrCode3.syodoDate = code3Split[5];
            }
            if(!TextUtils.isEmpty(qrCode3.syodoDate)){
                qrCode3.syodoDate = dateFmt2.format(dateFmt1.parse("20"+qrCode3.syodoDate+"01"));
            }
        }else {
            return null;
        }

        qrCode3.katashiki = code3Split[6];

        if(code3Split[7].length()==4){
            qrCode3.axleLoad1 = code3Split[7];
        }else {
            return null;
        }

        // Accepted at any length, including empty, unlike in parseQRCode3.
        qrCode3.axleLoad2 = code3Split[8];
        qrCode3.axleLoad3 = code3Split[9];

        if(code3Split[10].length()==4){
            qrCode3.axleLoad4 = code3Split[10];
        }else {
            return null;
        }

        if(code3Split[11].length()==2){
            qrCode3.soundRegulation = code3Split[11];
        }else {
            return null;
        }

        if(code3Split[12].length()==3){
            qrCode3.soundRegulationValue = code3Split[12];
        }else {
            return null;
        }

        if(code3Split[13].length()==1){
            qrCode3.drive = code3Split[13];
        }else {
            return null;
        }

        if(code3Split[14].length()==1){
            qrCode3.obometerMeasureVehicle = code3Split[14];
        }else {
            return null;
        }

        if(code3Split[15].length()==1){
            qrCode3.pmMeasureMode = code3Split[15];
        }else {
            return null;
        }

        if(code3Split[16].length()==4){
            qrCode3.noxValue = code3Split[16];
        }else {
            return null;
        }

        if(code3Split[17].length()==5){
            qrCode3.pmValue = code3Split[17];
        }else {
            return null;
        }

        if(code3Split[18].length()==6){
            qrCode3.securityStandardDate = code3Split[18];
        }else {
            return null;
        }

        return qrCode3;
    }

    /**
     * Applies the same field rules as parseQRCode3Smart up to drive, but walks the parts with a
     * cursor and ends with pmValue followed by a two-character nenryou, reading no
     * securityStandardDate; 19 parts are needed. Most length failures are logged under TAG before
     * null is returned.
     */
    public static QrCode3 parseQRCode3Smart2(String qrStr) throws Exception {
        String[] code3Split = qrStr.split("/");

        QrCode3 qrCode3 = new QrCode3();

        SimpleDateFormat dateFmt1 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat dateFmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // Cursor into code3Split that moves on by one for each field read, so the reads must stay
        // in this order.
        int index = 0;

        if(code3Split[index].length()==1){
            qrCode3.systemId = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"systemId error");
            return null;
        }

        if(code3Split[index].length()==2){
            qrCode3.version = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"version error");
            return null;
        }

        if(code3Split[index].length()==3){
            qrCode3.vehicleMarkPosition = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"vehicleMarkPosition error");
            return null;
        }

        if(code3Split[index].length()>5){
            qrCode3.katashikiShitei = code3Split[index].substring(0,5);
            qrCode3.ruibetsu = code3Split[index].substring(5);
        }
        // Advanced outside the if so that a short katashikiShitei field still uses up its part and
        // later fields stay aligned.
        index++;

        if(code3Split[index].length()==6){
            if("999999".equals(code3Split[index])){
                qrCode3.syaken = "";
            }else {
                qrCode3.syaken = dateFmt2.format(dateFmt1.parse("20"+code3Split[index]));
            }
            index++;
        }else {
            Log.e(TAG,"syaken error");
            return null;
        }

        if(code3Split[index].length()==4){

            if("9999".equals(code3Split[index])){
                qrCode3.syodoDate = "";
            }else if(code3Split[index].endsWith("99")){
                qrCode3.syodoDate = code3Split[index].substring(0,2)+"01";
            }else {
                qrCode3.syodoDate = code3Split[index];
            }
            if(!TextUtils.isEmpty(qrCode3.syodoDate)){
                qrCode3.syodoDate = dateFmt2.format(dateFmt1.parse("20"+qrCode3.syodoDate+"01"));
            }
            index++;
        }else {
            return null;
        }

        qrCode3.katashiki = code3Split[index];
        index++;

        if(code3Split[index].length()==4){
            qrCode3.axleLoad1 = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"axleLoad1 error");
            return null;
        }

        qrCode3.axleLoad2 = code3Split[index];
        index++;
        qrCode3.axleLoad3 = code3Split[index];
        index++;

        if(code3Split[index].length()==4){
            qrCode3.axleLoad4 = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"axleLoad4 error");
            return null;
        }

        if(code3Split[index].length()==2){
            qrCode3.soundRegulation = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"soundRegulation error");
            return null;
        }

        if(code3Split[index].length()==3){
            qrCode3.soundRegulationValue = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"soundRegulationValue error");
            return null;
        }

        if(code3Split[index].length()==1){
            qrCode3.drive = code3Split[index];
            index++;
        }else {
            return null;
        }

        // These four fields are taken at any length, unlike in the other two parsers.
        qrCode3.obometerMeasureVehicle = code3Split[index];
        index++;

        qrCode3.pmMeasureMode = code3Split[index];
        index++;

        qrCode3.noxValue = code3Split[index];
        index++;

        qrCode3.pmValue = code3Split[index];
        index++;

        // In this layout the part after pmValue must be the two-character nenryou; a six-character
        // part here, such as a securityStandardDate, returns null.
        if(code3Split[index].length()==2){
            qrCode3.nenryou = code3Split[index];
            index++;
        }else {
            Log.e(TAG,"nenryou error");
            return null;
        }

        return qrCode3;
    }

    /*
    00	－
    01	ガソリン
    02	軽油
    03	ＬＰＧ
    04	灯油
    05	電気
    06	ガソリン・ＬＰＧ
    07	ガソリン・灯油
    08	メタノール
    09	ＣＮＧ
    11	ＬＮＧ
    12	ＡＮＧ
    13	圧縮水素
    14	ガソリン・電気
    15	ＬＰＧ・電気
    16	軽油・電気
    99	その他
    *
    * */
    private static String getNenryouStr(String key){
        // Maps a two-character nenryou code to its label in the table above. Codes not listed
        // there, such as "10", give "", and a null key throws NullPointerException from the String
        // switch.
        String ret;
        switch (key){
            case "00": ret="－";break;
            case "01": ret="ガソリン";break;
            case "02": ret="軽油";break;
            case "03": ret="ＬＰＧ";break;
            case "04": ret="灯油";break;
            case "05": ret="電気";break;
            case "06": ret="ガソリン・ＬＰＧ";break;
            case "07": ret="ガソリン・灯油";break;
            case "08": ret="メタノール";break;
            case "09": ret="ＣＮＧ";break;
            case "11": ret="ＬＮＧ";break;
            case "12": ret="ＡＮＧ";break;
            case "13": ret="圧縮水素";break;
            case "14": ret="ガソリン・電気";break;
            case "15": ret="ＬＰＧ・電気";break;
            case "16": ret="軽油・電気";break;
            case "99": ret="その他";break;
            default: ret="";
        }

        return ret;
    }
}
