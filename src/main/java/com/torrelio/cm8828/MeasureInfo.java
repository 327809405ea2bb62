package com.torrelio.cm8828;

/**
 * One reading of the gauge: value is the digits as a whole number and dot says how many of them
 * stand after the decimal point.
 */
public class MeasureInfo {
    private int type;
    private int unit;
    private int value;
    private int dot;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getDot() {
        return dot;
    }

    public void setDot(int dot) {
        this.dot = dot;
    }

    @Override
    public String toString() {
        return "MeasureInfo{" +
                "type=" + type +
                ", unit=" + unit +
                ", value=" + value +
                ", dot=" + dot +
                '}';
    }
}
