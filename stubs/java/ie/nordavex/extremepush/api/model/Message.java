// Stand-in for the push SDK's message model (the SDK is not served): not the real SDK. Only the
// public fields this app's code reads.
package ie.nordavex.extremepush.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A received push message; fields are read directly, as in the SDK.
 */
public class Message {

    /**
     * Also the notification id, so it must parse as an int.
     */
    public String id;
    public String text;
    /**
     * URL of the large icon, or null.
     */
    public String icon;
    /**
     * URL of the big picture, or null.
     */
    public String picture;
    /**
     * Extra key/value data of the push, e.g. "wearBackground" (an image URL).
     */
    public Map<String, String> data = new HashMap<>();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", picture='" + picture + '\'' +
                ", data=" + data +
                '}';
    }
}
