package net.cytenix.alphacomm.view;

/**
 * Extra text set beside a value, such as a currency symbol. Only the side is used so far.
 */
public class AdditionalTextSpan {

    /**
     * Side of the value on which the additional text goes.
     */
    public enum Position {
        /**
         * LEFT puts the text before the value, RIGHT after it.
         */
        LEFT,
        RIGHT
    }
}
