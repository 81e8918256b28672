package net.cytenix.alphacomm.network.dto;

/**
 * Holds a single result value
 *
 * @param <E> the type of the result
 */
@SuppressWarnings("unused")
public class WrappedResultDto<E> {

    /**
     * Null when the response has no result.
     */
    private E mResult;

    public E getResult() {
        return mResult;
    }
}
