/*
 * ApiSuccessEvent subtype that subscribers can tell apart by class.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiUpdateModuleList extends ApiSuccessEvent {

    public ApiUpdateModuleList(JSONObject response) {
        super(response);
    }
}
