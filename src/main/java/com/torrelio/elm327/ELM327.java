/*
 * Drives an ELM327 adapter over Bluetooth SPP through a Bootstrap pipeline built in init, and
 * posts connect and disconnect to its own handler thread. Commands queued by send leave one at a
 * time: doSend polls a single item, onSent clears waitSend, and goSendNext, called by whatever
 * holds this as a SendHolder, sends the next one. Decoded error code lists reach the Event
 * listener through an inline handler, and connection changes are forwarded once per change.
 * EchoDecoder reads the last sent line back through getSendContent to recognize echoes.
 */
package com.torrelio.elm327;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torrelio.elm327.data.EchoOnOff;
import com.torrelio.elm327.data.ErrorCodeList;
import com.torrelio.elm327.data.ErrorQuery;
import com.torrelio.elm327.data.HeaderOnOff;
import com.torrelio.elm327.decoders.EchoDecoder;
import com.torrelio.elm327.decoders.EmptyDecoder;
import com.torrelio.elm327.decoders.ErrorCodeListDecoder;
import com.torrelio.elm327.decoders.InputDecoder;
import com.torrelio.elm327.decoders.OBDDecoder;
import com.torrelio.elm327.encoders.AllResetEncoder;
import com.torrelio.elm327.encoders.EchoOnOffEncoder;
import com.torrelio.elm327.encoders.ErrorQueryEncoder;
import com.torrelio.elm327.encoders.HeaderOnOffEncoder;
import com.torrelio.elm327.encoders.SetProtocolEncoder;
import com.torrelio.elm327.encoders.SpaceOnOffEncoder;
import com.torrelio.elm327.handlers.InputHandler;
import com.torrelio.elm327.handlers.LogHandler;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import tech.lorvaro.bluetoothsppio.lib.BluetoothSppIO;
import tech.lorvaro.utils.aioclient.AbstractHandler;
import tech.lorvaro.utils.aioclient.Bootstrap;
import tech.lorvaro.utils.aioclient.StringDecoder;

public class ELM327 implements SendHolder, OBDDecoder.HeaderController {

    private static final String TAG = ELM327.class.getSimpleName();

    /**
     * Uppercase hex digits indexed by nibble value, used by hexToString.
     */
    private static final char[] CHARS = new char[]{
            '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
    };
    /**
     * Commands waiting to go out; a concurrent queue, so send and doSend may be called from
     * different threads.
     */
    private Queue<Object> toSendList = new ConcurrentLinkedQueue<>();
    private Bootstrap bootstrap;
    private String  mac;

    /**
     * Last line written to the adapter, set through setSendContent and compared by EchoDecoder
     * with incoming lines.
     */
    private String sendContent = null;

    /**
     * Cleared by onSent once a command is written and set again by goSendNext.
     */
    private boolean waitSend = true;

    /**
     * Set by setEventListener; the error code handler and the connect failure path check it for
     * null.
     */
    private Event eventListener = null;

    private HandlerThread handlerThread;

    private Handler handler;

    /**
     * Last reported link state, so the listener hears onConnected and onDisConnected only when the
     * state changes.
     */
    private boolean isConnected=false;


    /**
     * Starts its own HandlerThread, so connect and disconnect run there rather than on the
     * caller's thread. disconnect ends it, so an instance connects once.
     */
    public ELM327(String mac){
        this.mac = mac;
        init();
        handlerThread = new HandlerThread("ELM327");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void setEventListener(Event listener){
        this.eventListener = listener;

    }

    @Override
    public String getSendContent() {
        return sendContent;
    }

    @Override
    public void setSendContent(String line) {
        this.sendContent = line;
    }

    @Override
    public void goSendNext() {
        waitSend = true;
        if(!toSendList.isEmpty() && waitSend){
            doSend();
        }
    }

    /**
     * Always answers that headers are off.
     */
    @Override
    public boolean hasHeader() {
        return false;
    }


    /**
     * Runs on the handler thread, tries the MAC, then the MAC with /force appended, and posts
     * onDisConnected to the listener only if both attempts fail.
     */
    public void connect(){
        handler.post(() -> {
            if(!bootstrap.connect(mac) && !bootstrap.connect(mac + "/force")){
                handler.post(() -> {
                    if(eventListener != null){
                        eventListener.onDisConnected();
                    }
                });
            }
        });
    }

    /**
     * quitSafely lets posts that are already due run first and drops later ones, so connect does
     * nothing after this.
     */
    public void disconnect(){
        handler.post(()->{
            bootstrap.disconnect();
            handlerThread.quitSafely();
        });
    }

    /**
     * Formats bytes as uppercase hex pairs split by spaces, e.g. {0x43, (byte) 0xFA} gives "43
     * FA"; masking with 0xFF keeps negative bytes in 0..255.
     */
    private String hexToString(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (byte aByte : bytes) {
            if (!first) {
                stringBuilder.append(' ');
            }
            first = false;
            int h = (aByte & 0xFF) / 0x10;
            int l = (aByte & 0xFF) % 0x10;
            stringBuilder.append(CHARS[h]);
            stringBuilder.append(CHARS[l]);
        }
        return stringBuilder.toString();
    }

    /**
     * Wires the pipeline: SPP I/O with a 10000 connect timeout, ELM327Splitter framing, the
     * decoders with the generic StringDecoder last, the command encoders, and then handlers for
     * logging, error code lists and input.
     */
    private void init() {
        bootstrap = new Bootstrap().ioClass(BluetoothSppIO.class)
                .connTimeout(10000).
                splitter(new ELM327Splitter()).
                decoders(new EmptyDecoder(), new InputDecoder(), new EchoDecoder(this),
                        new ErrorCodeListDecoder(this),
                        new StringDecoder(StandardCharsets.UTF_8)).
                encoders(new AllResetEncoder(this),
                        new HeaderOnOffEncoder(this),
                        new SetProtocolEncoder(this),
                        new SpaceOnOffEncoder(this),
                        new EchoOnOffEncoder(this),
                        new ErrorQueryEncoder(this)).
                handlers(new LogHandler("Recv"), new AbstractHandler<ErrorCodeList>(){
                        @Override
                        public boolean handle(ErrorCodeList msg) {

                            if(eventListener != null){
                                eventListener.onNewErrorCodes(msg.getErrorCodes());
                            }
                            Log.e("BlueToothCon","handler处理中的错误码"+msg.toString());
                            return false;
                        }
                    }, new InputHandler(this)).

                onEvent(new Bootstrap.Event() {
                    @Override
                    public void onConnected() {
                        if(!isConnected)
                        {
                            Log.d("BlueToothCon","trans into Connected");
                            eventListener.onConnected();
                            isConnected=true;
                        }

                    }
                    @Override
                    public void onDisconnected() {
                        Log.d(TAG,"DisConnected");
                        if(isConnected)
                        {
                            Log.d(TAG,"trans into DisConnected");
                            eventListener.onDisConnected();
                            isConnected=false;
                        }
                    }
                    @Override
                    public void onSent() {
                        Log.v(TAG,"onSent");
                        // Marks the current command as written; the next one waits until
                        // goSendNext.
                        waitSend = false;
                    }
                    @Override
                    public void onReceived() {
                        Log.v(TAG,"onReceived");
                    }
                }).
                exceptionHandler(new Bootstrap.ExceptionHandler() {
                    @Override
                    public void onExceptionTriggered(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }
    // ELM327的初始化+错误码读取指令
    public void readObdData() {
        // Queues echo off, headers off and the error query in that order but sends only the first;
        // the rest go out through goSendNext.
        send(new EchoOnOff(false));
        send(new HeaderOnOff(false));
        send(new ErrorQuery());
        doSend();
    }

    /**
     * Only enqueues; nothing is written until doSend runs.
     */
    public void send(Object o) {
        toSendList.offer(o);
    }

    /**
     * Sends at most one queued item per call; an empty queue is a no-op.
     */
    private void doSend(){
        Object o = toSendList.poll();
        if(o != null){
            bootstrap.send(o);
        }
    }

}
