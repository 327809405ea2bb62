/*
 * Stand-in for the ELM327 OBD adapter at the other end of the Bluetooth socket: it reads the
 * commands the app writes, answers AT commands with OK (echoing them while echo is on), answers
 * mode 03 with the trouble codes it is given ("43", the count, two bytes a code), and ends each
 * answer with the ">" prompt.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObdAdapter {
    private final InputStream commands;
    private final OutputStream replies;
    private volatile List<String> codes;
    private boolean echo = true;
    /** Every command received, without its CR. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public ObdAdapter(InputStream commands, OutputStream replies, List<String> codes) {
        this.commands = commands;
        this.replies = replies;
        this.codes = codes;
        Thread thread = new Thread(this::run, "ObdAdapter");
        thread.setDaemon(true);
        thread.start();
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    private void run() {
        StringBuilder line = new StringBuilder();
        while (true) {
            int b;
            try {
                b = commands.read();
            } catch (IOException e) {
                // The pipe says so while the app's last writing thread is gone; it may write again.
                sleep();
                continue;
            }
            if (b < 0) {
                return;
            }
            if (b == '\r') {
                answer(line.toString());
                line.setLength(0);
            } else {
                line.append((char) b);
            }
        }
    }

    private void answer(String command) {
        received.add(command);
        StringBuilder out = new StringBuilder();
        if (echo) {
            out.append(command).append('\r');
        }
        String c = command.replace(" ", "").toUpperCase();
        if (c.startsWith("ATE")) {
            echo = c.endsWith("1");
        }
        if (c.startsWith("AT")) {
            out.append("OK\r");
        } else if (c.equals("03")) {
            out.append(String.format("43 %02X", codes.size()));
            for (String code : codes) {
                out.append(' ').append(code, 0, 2).append(' ').append(code, 2, 4);
            }
            out.append('\r');
        } else {
            out.append("?\r");
        }
        out.append("\r>");
        try {
            replies.write(out.toString().getBytes(StandardCharsets.US_ASCII));
            replies.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
