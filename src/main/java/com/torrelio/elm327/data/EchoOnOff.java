/*
 * An AT command value that turns the adapter's echo of the commands it is sent on or off.
 */
package com.torrelio.elm327.data;

public class EchoOnOff extends ATCommand {
    private boolean on;

    public EchoOnOff(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public String toString() {
        return "EchoOnOff{" +
                "on=" + on +
                '}';
    }
}
