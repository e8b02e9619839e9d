/*
 * A distinct ApiSuccessEvent type that only wraps a JSON response.
 */
package lv.zenvafen.sbrulv.events;

import org.json.JSONObject;

public class ApiUpdateDictionaryList extends ApiSuccessEvent{
    public ApiUpdateDictionaryList(JSONObject response) {
        super(response);
    }
}
