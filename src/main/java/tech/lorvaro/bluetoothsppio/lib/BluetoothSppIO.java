package tech.lorvaro.bluetoothsppio.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import tech.lorvaro.utils.aioclient.AbstractIO;

/**
 * The Serial Port Profile connection to the Bluetooth device at a MAC address. An address ending
 * in "/force" opens the socket on RFCOMM channel 1 directly instead of through the SPP record.
 */
public class BluetoothSppIO extends AbstractIO {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String FORCE = "/force";

    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    /**
     * The socket's own connect has no timeout, so timeout is not used.
     */
    @Override
    public void connect(String address, int timeout) throws IOException {
        boolean force = address.endsWith(FORCE);
        String mac = force ? address.substring(0, address.length() - FORCE.length()) : address;
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            socket = force
                    ? (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1)
                    : device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException e) {
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new IOException(e);
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return input.read(buffer);
    }

    @Override
    public void write(byte[] data) throws IOException {
        output.write(data);
        output.flush();
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
