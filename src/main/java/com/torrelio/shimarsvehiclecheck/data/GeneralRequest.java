/*
 * Plain mutable holder of three public string fields, with no behavior or validation.
 */
package com.torrelio.shimarsvehiclecheck.data;

public class GeneralRequest {
    public String freeword;
    public String picture;
    public String photo;
}
