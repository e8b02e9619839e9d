/*
 * Base for error events, pairing a VolleyError with a message string; the fields are protected so
 * subclasses can read them directly.
 */
package lv.zenvafen.sbrulv.events;

import com.android.volley.VolleyError;

public class VolleyErrorBase {

    protected VolleyError error;
    protected String message;

    public VolleyErrorBase(VolleyError error, String message) {
        this.error = error;
        this.message = message;
    }

    public VolleyError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
