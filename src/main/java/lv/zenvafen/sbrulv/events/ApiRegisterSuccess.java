/*
 * An ApiSuccessEvent that pairs the JSON response with an email string set once at construction.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiRegisterSuccess extends ApiSuccessEvent {

    private String mEmail;

    public ApiRegisterSuccess(JSONObject response, String email) {
        super(response);
        this.mEmail = email;
    }

    public String getEmail() {
        return this.mEmail;
    }
}
