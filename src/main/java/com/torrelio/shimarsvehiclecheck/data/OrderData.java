/*
 * Serializable bean of sixteen private fields, thirteen strings and three Integers. Each field is
 * read and written only through its own getter and setter, with no validation, conversion or
 * defaults, so every field starts null until its setter is called.
 */
package com.torrelio.shimarsvehiclecheck.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping a field changes it, and instances serialized before the change then
 * fail to deserialize.
 */
public class OrderData implements Serializable {
    private String orderId;
    private String carName;
    private String number;

    /**
     * syaken, syodoDate and year are plain strings here, so no date format is enforced by this
     * class.
     */
    private String syaken;
    private String grade;
    /**
     * The three numeric fields are boxed Integer so an unset value stays null; unboxing one into
     * an int, as in int m = getMillage(), throws NullPointerException when it was never set.
     */
    private Integer millage;
    private Integer katashikiShitei;
    private Integer ruibetsu;
    private String vin;
    private String syodoDate;
    private String katashiki;
    private String gendouki;
    private String drive;
    private String nenryou;
    private String year;
    private String color;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getSyaken() {
        return syaken;
    }

    public void setSyaken(String syaken) {
        this.syaken = syaken;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getMillage() {
        return millage;
    }

    public void setMillage(Integer millage) {
        this.millage = millage;
    }

    public Integer getKatashikiShitei() {
        return katashikiShitei;
    }

    public void setKatashikiShitei(Integer katashikiShitei) {
        this.katashikiShitei = katashikiShitei;
    }

    public Integer getRuibetsu() {
        return ruibetsu;
    }

    public void setRuibetsu(Integer ruibetsu) {
        this.ruibetsu = ruibetsu;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSyodoDate() {
        return syodoDate;
    }

    public void setSyodoDate(String syodoDate) {
        this.syodoDate = syodoDate;
    }

    public String getKatashiki() {
        return katashiki;
    }

    public void setKatashiki(String katashiki) {
        this.katashiki = katashiki;
    }

    public String getGendouki() {
        return gendouki;
    }

    public void setGendouki(String gendouki) {
        this.gendouki = gendouki;
    }

    public String getDrive() {
        return drive;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public String getNenryou() {
        return nenryou;
    }

    public void setNenryou(String nenryou) {
        this.nenryou = nenryou;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
