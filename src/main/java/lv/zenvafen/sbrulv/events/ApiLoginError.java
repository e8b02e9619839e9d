/*
 * A separate VolleyErrorBase type carrying a Volley error and message.
 */
package lv.zenvafen.sbrulv.events;

import com.android.volley.VolleyError;

public class ApiLoginError extends VolleyErrorBase {

    public ApiLoginError(VolleyError error, String message) {
        super(error, message);
    }
}
