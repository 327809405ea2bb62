package tech.lorvaro.utils.aioclient;

/**
 * Turns a message of its type into the bytes to write.
 */
public abstract class AbstractEncoder<T> {
    public abstract byte[] encode(T msg);
}
