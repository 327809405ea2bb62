/*
 * Plain mutable holder of five public string fields, with no behavior.
 */
package com.torrelio.shimarsvehiclecheck.data;

public class GeneralEnquite {
    public String titleId;
    public String answer;
    public String description;
    public String picture;
    public String photo;
}
