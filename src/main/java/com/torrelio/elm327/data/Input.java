/*
 * Singleton marker that InputDecoder returns when a line contains the > prompt.
 */
package com.torrelio.elm327.data;

public class Input {
    public static final Input INST = new Input();

    @Override
    public String toString() {
        return "Input{}";
    }
}
