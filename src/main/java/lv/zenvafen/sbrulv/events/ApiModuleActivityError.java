/*
 * A separate VolleyErrorBase type, so subscribers can receive these errors on their own.
 */
package lv.zenvafen.sbrulv.events;

import com.android.volley.VolleyError;

public class ApiModuleActivityError extends VolleyErrorBase {

    public ApiModuleActivityError(VolleyError error, String message) {
        super(error, message);
    }
}
