/*
 * Base event holding a JSON response; subclasses add only a distinct type or extra fields.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiSuccessEvent {

    private JSONObject response;

    public ApiSuccessEvent(JSONObject response) {
        this.response = response;
    }

    public JSONObject getResponse() {
        return response;
    }
}
