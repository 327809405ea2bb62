/*
 * An AT command value that switches the spaces between bytes in the adapter's answers on or off.
 */
package com.torrelio.elm327.data;

public class SpaceOnOff extends ATCommand {
    private boolean on;

    public SpaceOnOff(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public String toString() {
        return "SpaceOnOff{" +
                "on=" + on +
                '}';
    }
}
