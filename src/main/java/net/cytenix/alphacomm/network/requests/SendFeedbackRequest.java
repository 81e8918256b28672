/*
 * Posts a rating and a message under "feedback.rating". The session is passed in explicitly and
 * written as "session", because the class extends BaseRequest rather than SessionRequest.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.SendFeedbackResponse;

public class SendFeedbackRequest extends BaseRequest<SendFeedbackResponse> {
    public static final String JSON_FEEDBACK_SESSION = "session";
    public static final String JSON_FEEDBACK_RATING = "rating";
    public static final String JSON_FEEDBACK_MESSAGE = "message";

    private final String mSession;
    /**
     * Not range-checked here, so any int the caller passes is sent.
     */
    private final int mRating;
    private final String mMessage;

    public SendFeedbackRequest(@NonNull String session,
                               int rating,
                               @NonNull String message) {
        mSession = session;
        mRating = rating;
        mMessage = message;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_FEEDBACK_SESSION, mSession);
        // Converted to a JSON string rather than a number, so a rating of 4 is sent as "4".
        // GetOrdersRequest, by contrast, sends its ints as numbers.
        params.addProperty(JSON_FEEDBACK_RATING, String.valueOf(mRating));
        params.addProperty(JSON_FEEDBACK_MESSAGE, mMessage);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "feedback.rating";
    }
}
