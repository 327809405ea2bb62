/*
 * Stand-in for the CM8828 gauge at the other end of the Bluetooth socket: it sends each reading it
 * is given as a frame of the layout CM8828Decoder reads: 0x55 0xAA, the length, the type, five
 * digits and the decimal point's place.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;

public class Gauge {
    private final OutputStream out;

    public Gauge(OutputStream out) {
        this.out = out;
    }

    public void send(int type, int value, int dot) throws IOException {
        byte[] frame = new byte[10];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) frame.length;
        frame[3] = (byte) type;
        String digits = String.format("%05d", value);
        for (int i = 0; i < 5; i++) {
            frame[4 + i] = (byte) (digits.charAt(i) - '0');
        }
        frame[9] = (byte) dot;
        out.write(frame);
        out.flush();
    }
}
