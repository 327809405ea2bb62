/*
 * Singleton marker that EmptyDecoder returns for empty or lone carriage-return lines.
 */
package com.torrelio.elm327.data;

public class Empty {
    public static final Empty INST = new Empty();

    @Override
    public String toString() {
        return "Empty{}";
    }
}
