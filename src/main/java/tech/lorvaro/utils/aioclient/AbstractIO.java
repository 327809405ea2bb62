package tech.lorvaro.utils.aioclient;

import java.io.IOException;

/**
 * The byte channel that Bootstrap drives; Bootstrap creates it from the class given to ioClass.
 */
public abstract class AbstractIO {
    public abstract void connect(String address, int timeout) throws IOException;

    /**
     * Blocks until bytes arrive; gives -1 once the channel is closed.
     */
    public abstract int read(byte[] buffer) throws IOException;

    public abstract void write(byte[] data) throws IOException;

    public abstract void close();
}
