/*
 * Its own ApiSuccessEvent subtype, holding the JSON response unchanged.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiUpdateItemListSuccess extends ApiSuccessEvent {

    public ApiUpdateItemListSuccess(JSONObject response) {
        super(response);
    }
}
