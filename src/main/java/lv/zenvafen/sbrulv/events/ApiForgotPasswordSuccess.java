/*
 * A distinct ApiSuccessEvent type carrying a JSON response for its own subscribers.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiForgotPasswordSuccess extends ApiSuccessEvent {

    public ApiForgotPasswordSuccess(JSONObject response) {
        super(response);
    }
}
