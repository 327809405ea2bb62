/*
 * An AT command value that switches header output in the adapter's answers on or off.
 */
package com.torrelio.elm327.data;

public class HeaderOnOff extends ATCommand {
    private boolean on;

    public HeaderOnOff(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public String toString() {
        return "HeaderOnOff{" +
                "on=" + on +
                '}';
    }
}
