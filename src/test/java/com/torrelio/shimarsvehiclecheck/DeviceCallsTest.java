/*
 * Drives the page's OBD and gauge bridge calls through Page on Robolectric's Bluetooth, where the
 * device to use is found among the bonded devices by its name. Each answer is the script string
 * the page would receive. Its first number is the call's id, counting up from 1 on each Page.
 */
package com.torrelio.shimarsvehiclecheck;

import static com.torrelio.shimarsvehiclecheck.Page.data;
import static com.torrelio.shimarsvehiclecheck.Page.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import stubs.Gauge;
import stubs.ObdAdapter;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

    /** Pairs a headset and the named device, and gives the socket that reaches the device. */
    private BluetoothSocket pair(String name) throws Exception {
        // A second bonded device at another address, so the app has to pick by name rather than
        // take the only one.
        BluetoothDevice headset = bluetooth.getRemoteDevice("00:00:00:00:00:01");
        shadowOf(headset).setName("Headset");
        BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Arrays.asList(headset, device)));
        // Uses the UUID that BluetoothSppIO connects with, so this socket's shadow streams carry
        // the app's connection.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void obdCallsReadTheAdaptersCodes() throws Exception {
        Page page = new Page();
        BluetoothSocket socket = pair("OBDII v1.5");
        ObdAdapter adapter = new ObdAdapter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                Arrays.asList("0133", "0420"));
        assertEquals("onJSBridgeCallback(1,true)", page.call("connectObd", null));
        assertEquals(Arrays.asList("0133", "0420"), data(page.call("readObd", null)));
        // Changing the codes proves that the second read queries the adapter again.
        adapter.setCodes(Collections.singletonList("0300"));
        assertEquals(Collections.singletonList("0300"), data(page.call("readObd", null)));
        assertEquals("onJSBridgeCallback(4,true)", page.call("disconnectObd", null));
    }

    @Test
    public void connectFailsWithNoSuchDevicePaired() throws Exception {
        Page page = new Page();
        pair("Printer");
        // With only a headset and a printer bonded, both connect calls answer false.
        assertEquals("onJSBridgeCallback(1,false)", page.call("connectObd", null));
        assertEquals("onJSBridgeCallback(2,false)", page.call("connectGuage", null));
    }

    @Test
    public void gaugeReadingsReachThePage() throws Exception {
        Page page = new Page();
        BluetoothSocket socket = pair("CM8828-01");
        assertEquals("onJSBridgeCallback(1,true)", page.call("connectGuage", null));
        Gauge gauge = new Gauge(shadowOf(socket).getInputStreamFeeder());
        for (int value : new int[]{1234, 567}) {
            gauge.send(13, value, 2);
            // Waits for the script carrying this value, so the second pass is not satisfied by the
            // first reading. substring(12, ...) drops the twelve-character prefix and the closing
            // character around the JSON.
            JSONObject reading = waitFor(() -> {
                String js = page.web.getLastEvaluatedJavascript();
                return js.contains("\"value\":" + value) ? JSON.parseObject(js.substring(12, js.length() - 1)) : null;
            });
            assertEquals(13, reading.getIntValue("type"));
            assertEquals(2, reading.getIntValue("unit"));
            assertEquals(2, reading.getIntValue("dot"));
        }
        // Readings arrive as pushed scripts, not answers, so this is only the second call and has
        // id 2.
        assertEquals("onJSBridgeCallback(2,true)", page.call("disconnectGuage", null));
    }
}
