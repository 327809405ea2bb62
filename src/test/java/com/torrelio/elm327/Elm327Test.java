/*
 * Tests the ELM327 client and the Bootstrap pipeline on Robolectric's Bluetooth. Bytes are fed
 * into a socket's shadow input, and what was written is read back from its shadow output.
 * ObdAdapter and Gauge play the devices on those streams, the listener records events in order,
 * and await() waits for an exact count of them. The last test calls ErrorCodeListDecoder directly,
 * with no connection.
 */
package com.torrelio.elm327;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.torrelio.cm8828.CM8828Decoder;
import com.torrelio.cm8828.CM8828Splitter;
import com.torrelio.cm8828.MeasureInfo;
import com.torrelio.elm327.data.EchoOnOff;
import com.torrelio.elm327.data.ErrorCodeList;
import com.torrelio.elm327.data.Input;
import com.torrelio.elm327.decoders.ErrorCodeListDecoder;
import com.torrelio.elm327.decoders.InputDecoder;
import com.torrelio.elm327.encoders.EchoOnOffEncoder;
import com.torrelio.elm327.encoders.ErrorQueryEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.Gauge;
import stubs.ObdAdapter;
import tech.lorvaro.bluetoothsppio.lib.BluetoothSppIO;
import tech.lorvaro.utils.aioclient.AbstractHandler;
import tech.lorvaro.utils.aioclient.Bootstrap;
import tech.lorvaro.utils.aioclient.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class Elm327Test {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Built with the address and UUID that BluetoothSppIO uses for a plain address, because the
     * tests reach the connection through this socket's shadow streams.
     */
    private BluetoothSocket socket;
    /**
     * Written by callbacks that can run off the test thread while the test reads it, hence a
     * copy-on-write list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private ELM327 elm327() {
        ELM327 elm327 = new ELM327(MAC);
        elm327.setEventListener(new Event() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisConnected() {
                events.add("disconnected");
            }

            @Override
            public void onNewErrorCodes(List<String> codes) {
                events.add(codes);
            }
        });
        return elm327;
    }

    private void await(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, then asserts the exact count, so a
        // missing event and an extra one both fail.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals("events " + events, count, events.size());
    }

    @Test
    public void readsTheAdaptersErrorCodes() throws Exception {
        ObdAdapter adapter = new ObdAdapter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                Arrays.asList("0133", "0420"));
        ELM327 elm327 = elm327();
        elm327.connect();
        // readObdData is called only once the connected event has arrived.
        await(1);
        elm327.readObdData();
        await(2);
        assertEquals(Arrays.asList("connected", Arrays.asList("0133", "0420")), events);
        // By the time the codes arrive, the adapter must have seen exactly these three commands,
        // in this order.
        assertEquals(Arrays.asList("ATE0", "ATH0", "03"), adapter.received);

        elm327.disconnect();
        await(3);
        assertEquals("disconnected", events.get(2));
    }

    @Test
    public void refusingDeviceIsReportedAfterBothAttempts() throws Exception {
        // With the socket closed and the adapter disabled, no connect attempt can succeed.
        socket.close();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        elm327().connect();
        await(1);
        // await(1) has already checked that exactly one event came, so the failure is reported
        // once, with no connected event before it.
        assertEquals("disconnected", events.get(0));
    }

    @Test
    public void gaugeReadingsReachTheHandler() throws Exception {
        List<MeasureInfo> readings = new CopyOnWriteArrayList<>();
        Bootstrap bootstrap = new Bootstrap().ioClass(BluetoothSppIO.class).splitter(new CM8828Splitter())
                .decoders(new CM8828Decoder()).handlers(new AbstractHandler<MeasureInfo>() {
                    @Override
                    public boolean handle(MeasureInfo msg) {
                        // List.add gives true, which would stop any later handler.
                        return readings.add(msg);
                    }
                });
        assertTrue(bootstrap.connect(MAC));
        // The gauge writes its frames straight into the input that the reader is blocked on.
        Gauge gauge = new Gauge(shadowOf(socket).getInputStreamFeeder());
        gauge.send(13, 1234, 2);
        gauge.send(14, 56, 0);
        for (int i = 0; i < 500 && readings.size() < 2; i++) {
            Thread.sleep(10);
        }
        // Both readings are checked in arrival order, with every decoded field pinned by toString.
        assertEquals("MeasureInfo{type=13, unit=2, value=1234, dot=2}", readings.get(0).toString());
        assertEquals("MeasureInfo{type=14, unit=3, value=56, dot=0}", readings.get(1).toString());
        bootstrap.disconnect();
    }

    @Test
    public void bootstrapDecodesInOrderAndHandlesAndEncodesByType() throws Exception {
        List<Object> inputs = new CopyOnWriteArrayList<>();
        List<Object> strings = new CopyOnWriteArrayList<>();
        List<Object> all = new CopyOnWriteArrayList<>();
        // The ELM327 here serves only as the SendHolder that the two encoders need.
        SendHolder holder = new ELM327(MAC);
        Bootstrap bootstrap = new Bootstrap().ioClass(BluetoothSppIO.class).splitter(new ELM327Splitter())
                .decoders(new InputDecoder(), new StringDecoder(StandardCharsets.UTF_8), new ErrorCodeListDecoder(() -> false))
                .encoders(new ErrorQueryEncoder(holder), new EchoOnOffEncoder(holder))
                .handlers(new AbstractHandler<Input>() {
                    @Override
                    public boolean handle(Input msg) {
                        // Returns false, so a matching Input still goes on to the later handlers.
                        return !inputs.add(msg);
                    }
                }, new AbstractHandler<String>() {
                    @Override
                    public boolean handle(String msg) {
                        // Returns true, so a string never reaches the Object handler.
                        return strings.add(msg);
                    }
                }, new AbstractHandler<Object>() {
                    @Override
                    public boolean handle(Object msg) {
                        return all.add(msg);
                    }
                });
        assertTrue(bootstrap.connect(MAC));
        shadowOf(socket).getInputStreamFeeder().write("43 01 01 33\r>".getBytes(StandardCharsets.US_ASCII));
        // Waits on the Object handler, which gets the Input but not the text line.
        for (int i = 0; i < 500 && all.size() < 1; i++) {
            Thread.sleep(10);
        }
        // The StringDecoder comes before the ErrorCodeListDecoder, so the line stays text; a
        // handler that returns true keeps it from the later handlers.
        assertEquals(Arrays.asList("43 01 01 33\r"), strings);
        // Only the line reached the String handler, so InputDecoder declined it and Input.INST
        // came from the rest of the chunk.
        assertEquals(Arrays.asList(Input.INST), inputs);
        assertEquals(Arrays.asList(Input.INST), all);

        // ErrorQueryEncoder is registered first, but its type does not fit EchoOnOff, so
        // EchoOnOffEncoder is chosen.
        bootstrap.send(new EchoOnOff(false));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] written = new byte[5];
        // One read is enough, because BluetoothSppIO.write flushes before send() returns.
        assertEquals(5, sink.read(written));
        assertEquals("ATE0\r", new String(written, StandardCharsets.US_ASCII));
        bootstrap.disconnect();
    }

    @Test
    public void errorCodeRepliesInBothForms() {
        ErrorCodeListDecoder decoder = new ErrorCodeListDecoder(() -> false);
        // The same two codes come from the bare reply and from one prefixed with a header.
        ErrorCodeList plain = decoder.decode("43 02 01 33 04 20\r".getBytes(StandardCharsets.US_ASCII));
        assertEquals(Arrays.asList("0133", "0420"), plain.getErrorCodes());
        ErrorCodeList withHeader = decoder.decode("7E8 06 43 02 01 33 04 20\r".getBytes(StandardCharsets.US_ASCII));
        assertEquals(Arrays.asList("0133", "0420"), withHeader.getErrorCodes());
        // A count larger than the codes present gives only the whole codes.
        assertEquals(Arrays.asList("0133"), decoder.decode("43 02 01 33 04".getBytes(StandardCharsets.US_ASCII)).getErrorCodes());
        // A reply of another kind gives null, and so does a reply cut off inside its count, rather
        // than an empty list.
        assertNull(decoder.decode("41 00 BE 3F\r".getBytes(StandardCharsets.US_ASCII)));
        assertNull(decoder.decode("43 0\r".getBytes(StandardCharsets.US_ASCII)));
    }
}
