/*
 * Declares an abstract split over a byte array and a Callback interface with three newFrame
 * overloads for reporting frames.
 */
package tech.lorvaro.utils.aioclient;

public abstract class AbstractSplitter {
    /**
     * Not assigned anywhere in this class.
     */
    protected Callback callback;

    public abstract void split(final byte[] src);

    public interface Callback {
        void newFrame(int offset, int length);
        void newFrame(int length);
        void newFrame(int offset, int length, int priority);
    }
}
