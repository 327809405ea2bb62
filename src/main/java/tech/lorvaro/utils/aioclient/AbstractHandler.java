package tech.lorvaro.utils.aioclient;

/**
 * Receives the decoded messages of its type. Returning true stops the later handlers.
 */
public abstract class AbstractHandler<T> {
    public abstract boolean handle(T msg);
}
