/*
 * Stores a mutable long id, zero until setId runs, to satisfy Identifiable, and leaves payload and
 * error access to subclasses.
 */
package net.cytenix.alphacomm.network.responses.basic;

public abstract class IdResponse<E>
        implements Identifiable, IResponse<E> {

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }
}
