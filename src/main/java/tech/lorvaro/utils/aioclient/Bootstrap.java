/*
 * Runs a client over an AbstractIO made from the class given to ioClass. connect() opens it and
 * starts a daemon reader thread. The reader appends each chunk to pending and has the splitter
 * report frames through the callback installed by splitter(), and each frame then goes to frame()
 * for decoding and dispatch. ioClass() and splitter() must be called before connect(), since
 * neither is null-checked on use. The volatile io field is shared by send(), disconnect() and the
 * reader, and close() clears it before closing the channel, so each connection raises
 * onDisconnected at most once.
 */
package tech.lorvaro.utils.aioclient;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects an AbstractIO and runs the pipeline: received bytes go through the splitter, each frame
 * to the decoders in order, and the first non-null message to the handlers whose type fits it.
 * send() encodes a message with the encoder whose type fits it.
 */
public class Bootstrap {

    public interface Event {
        void onConnected();

        void onDisconnected();

        void onSent();

        void onReceived();
    }

    public interface ExceptionHandler {
        void onExceptionTriggered(Throwable t);
    }

    private Class<? extends AbstractIO> ioClass;
    private int connTimeout;
    private AbstractSplitter splitter;
    private final List<AbstractDecoder<?>> decoders = new ArrayList<>();
    /**
     * Maps each encoder to the class bound to its type parameter. The LinkedHashMap keeps
     * registration order, and that order picks the winner when several types fit one message.
     */
    private final Map<AbstractEncoder<?>, Class<?>> encoders = new LinkedHashMap<>();
    private final Map<AbstractHandler<?>, Class<?>> handlers = new LinkedHashMap<>();
    private Event event;
    private ExceptionHandler exceptionHandler;
    /**
     * The current connection, or null while disconnected. It is read from the caller's thread and
     * from the reader, hence volatile.
     */
    private volatile AbstractIO io;
    /** Received bytes that no frame has taken yet; the splitter's offsets count from its start. */
    private byte[] pending = new byte[0];
    /**
     * The end of the furthest frame reported during the current split() pass; read() drops the
     * bytes before it from pending afterwards.
     */
    private int consumed;

    public Bootstrap ioClass(Class<? extends AbstractIO> ioClass) {
        this.ioClass = ioClass;
        return this;
    }

    public Bootstrap connTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
        return this;
    }

    public Bootstrap splitter(AbstractSplitter splitter) {
        this.splitter = splitter;
        // The callback slices frames out of pending, which read() sets to the whole buffer being
        // split, so frames must be reported during split() itself.
        splitter.callback = new AbstractSplitter.Callback() {
            @Override
            public void newFrame(int offset, int length) {
                consumed = Math.max(consumed, offset + length);
                frame(Arrays.copyOfRange(pending, offset, offset + length));
            }

            @Override
            public void newFrame(int length) {
                // Frames given only by length are taken back to back. For a pending of 6 bytes,
                // newFrame(3) called twice gives offsets 0 and 3 and leaves consumed at 6.
                newFrame(consumed, length);
            }

            @Override
            public void newFrame(int offset, int length, int priority) {
                // The priority is ignored; the frame is handled as soon as it is reported.
                newFrame(offset, length);
            }
        };
        return this;
    }

    public Bootstrap decoders(AbstractDecoder<?>... decoders) {
        this.decoders.addAll(Arrays.asList(decoders));
        return this;
    }

    public Bootstrap encoders(AbstractEncoder<?>... encoders) {
        for (AbstractEncoder<?> encoder : encoders) {
            // The message class is worked out once, here. An anonymous AbstractEncoder<String>
            // gives String, while an unbound one gives Object, which fits any non-null message.
            this.encoders.put(encoder, typeArgument(encoder.getClass(), AbstractEncoder.class));
        }
        return this;
    }

    public Bootstrap handlers(AbstractHandler<?>... handlers) {
        for (AbstractHandler<?> handler : handlers) {
            this.handlers.put(handler, typeArgument(handler.getClass(), AbstractHandler.class));
        }
        return this;
    }

    public Bootstrap onEvent(Event event) {
        this.event = event;
        return this;
    }

    public Bootstrap exceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Blocks until connected or failed; on success reading starts and onConnected is raised.
     */
    public boolean connect(String address) {
        AbstractIO io;
        try {
            // A new instance is made on each call, through the no-argument constructor, so an IO
            // class needs one.
            io = ioClass.getDeclaredConstructor().newInstance();
            io.connect(address, connTimeout);
        } catch (Exception e) {
            // Any failure, a missing constructor included, goes to the exception handler and
            // becomes false instead of being thrown.
            trigger(e);
            return false;
        }
        // Set before the reader starts, so the reader's identity checks against this.io see this
        // connection.
        this.io = io;
        Thread reader = new Thread(() -> read(io), "Bootstrap-" + address);
        reader.setDaemon(true);
        reader.start();
        // Raised only after the reader has started, so onReceived can come before it.
        if (event != null) {
            event.onConnected();
        }
        return true;
    }

    public void disconnect() {
        close(io);
    }

    @SuppressWarnings("unchecked")
    public void send(Object msg) {
        // The first encoder in registration order whose type fits is used. A null message fits
        // none and ends in the no-encoder error.
        for (Map.Entry<AbstractEncoder<?>, Class<?>> entry : encoders.entrySet()) {
            if (entry.getValue().isInstance(msg)) {
                // Read once, so a concurrent disconnect cannot null the field between the check
                // and the write.
                AbstractIO io = this.io;
                try {
                    if (io == null) {
                        throw new IOException("not connected");
                    }
                    io.write(((AbstractEncoder<Object>) entry.getKey()).encode(msg));
                } catch (IOException e) {
                    // Write failures are reported rather than thrown, and onSent is skipped.
                    trigger(e);
                    return;
                }
                if (event != null) {
                    event.onSent();
                }
                return;
            }
        }
        trigger(new IllegalArgumentException("no encoder for " + msg));
    }

    private void read(AbstractIO io) {
        byte[] buffer = new byte[1024];
        try {
            int n;
            // A read of zero bytes just loops again; a negative result means the channel closed
            // and ends the loop.
            while ((n = io.read(buffer)) >= 0) {
                if (event != null) {
                    event.onReceived();
                }
                byte[] all = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buffer, 0, all, pending.length, n);
                pending = all;
                // Example: with 3 bytes left over and 7 new ones, split() sees 10 bytes. If its
                // frames end at offset 6, the last 4 bytes are kept for the next chunk; if it
                // reports no frame, all 10 are kept.
                consumed = 0;
                splitter.split(all);
                pending = Arrays.copyOfRange(all, consumed, all.length);
            }
        } catch (IOException e) {
            // An exception caused by disconnect() is not reported, because close() clears this.io
            // before it closes the channel.
            if (this.io == io) {
                trigger(e);
            }
        }
        // Also reached when the remote side ends the stream, so onDisconnected is raised in that
        // case too.
        close(io);
    }

    @SuppressWarnings("unchecked")
    private void frame(byte[] frame) {
        try {
            // Only the first non-null decoder result is dispatched, and a frame that every decoder
            // rejects is dropped silently.
            for (AbstractDecoder<?> decoder : decoders) {
                Object msg = decoder.decode(frame);
                if (msg != null) {
                    for (Map.Entry<AbstractHandler<?>, Class<?>> entry : handlers.entrySet()) {
                        // Handlers whose type fits run in registration order until one of them
                        // returns true.
                        if (entry.getValue().isInstance(msg) && ((AbstractHandler<Object>) entry.getKey()).handle(msg)) {
                            break;
                        }
                    }
                    return;
                }
            }
        } catch (RuntimeException e) {
            // A decoder or handler exception loses only this frame; the reader goes on.
            trigger(e);
        }
    }

    /**
     * Synchronized and guarded by the identity check, so a disconnect and the reader ending at
     * once raise onDisconnected only once. It also keeps the reader of a replaced connection from
     * closing the newer one.
     */
    private synchronized void close(AbstractIO io) {
        if (io == null || this.io != io) {
            return;
        }
        this.io = null;
        io.close();
        if (event != null) {
            event.onDisconnected();
        }
    }

    private void trigger(Throwable t) {
        // Without an exception handler, errors are dropped.
        if (exceptionHandler != null) {
            exceptionHandler.onExceptionTriggered(t);
        }
    }

    /**
     * The class that a subclass of base binds base's type parameter to, Object when unbound.
     */
    static Class<?> typeArgument(Class<?> cls, Class<?> base) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        // Walks up from cls to base, recording what each generic superclass binds its type
        // parameters to. An argument that is itself a variable bound lower down is replaced by
        // that binding. Example: B extends A<Integer> and A<X> extends AbstractHandler<X> give X
        // to Integer first, then T to Integer.
        for (Class<?> c = cls; c != null && c != base; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                ParameterizedType sup = (ParameterizedType) c.getGenericSuperclass();
                TypeVariable<?>[] params = ((Class<?>) sup.getRawType()).getTypeParameters();
                for (int i = 0; i < params.length; i++) {
                    Type arg = sup.getActualTypeArguments()[i];
                    bound.put(params[i], bound.getOrDefault(arg, arg));
                }
            }
        }
        // This is null when cls is base itself or nothing binds the parameter, and that case falls
        // through to Object.
        Type type = bound.get(base.getTypeParameters()[0]);
        if (type instanceof ParameterizedType) {
            // For a binding such as List<String>, only List is kept.
            type = ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }
}
