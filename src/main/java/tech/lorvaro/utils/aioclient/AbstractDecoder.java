package tech.lorvaro.utils.aioclient;

/**
 * Turns one frame into a message, or gives null when the frame is not of its type.
 */
public abstract class AbstractDecoder<T> {
    public abstract T decode(byte[] byteBuffer);
}
