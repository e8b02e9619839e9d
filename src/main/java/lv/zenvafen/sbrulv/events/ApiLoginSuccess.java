/*
 * An ApiSuccessEvent that carries an email string along with the JSON response.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiLoginSuccess extends ApiSuccessEvent {

    private String mEmail;

    public ApiLoginSuccess(JSONObject response, String email) {
        super(response);
        this.mEmail = email;
    }

    public String getEmail() {
        return this.mEmail;
    }
}
