/*
 * Sends JSON-RPC 2.0 POST requests to one endpoint, and GET requests for raw audio bytes, through
 * one shared Volley queue. Results come back by posting events on the default EventBus, not as
 * return values. Callers get the shared object through getInstance, which creates the queue on
 * first use. Each request method builds a body with jsonrpc, method, params and id, enqueues it
 * and returns at once, and the response later arrives in a listener that wraps it in an event.
 * Several calls also attach the brand and language strings from resources and the stored purchases
 * as android_transactions.
 */
package lv.zenvafen.sbrulv.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.BinaryRequest;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.ApiAudioResponseEvent;
import lv.zenvafen.sbrulv.events.ApiForgotPasswordSuccess;
import lv.zenvafen.sbrulv.events.ApiLoginError;
import lv.zenvafen.sbrulv.events.ApiLoginSuccess;
import lv.zenvafen.sbrulv.events.ApiModuleActivityError;
import lv.zenvafen.sbrulv.events.ApiRegisterSuccess;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.MyPurchase;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success and failure of every call reach the rest of the app only as EventBus events, so callers
 * must subscribe to the matching event types before calling.
 */
public class RestApi {
    public final String ROOT_PATH = "https://lessons-api.example/!/";
    /**
     * Created once, on the first getInstance call, and reused after that.
     */
    private static RestApi mInstance;
    /**
     * Set only inside getInstance, right after construction, so an instance made with new directly
     * has a null queue and throws NullPointerException at the first add.
     */
    private RequestQueue mRequestQueue;

    public static RestApi getInstance() {
        if (mInstance == null) {
            mInstance = new RestApi();
            // The queue is built with the application object from App.getInstance(), so it is tied
            // to the application rather than to any activity, and App must already exist.
            mInstance.mRequestQueue = Volley.newRequestQueue(App.getInstance());
        }
        return mInstance;
    }

    /**
     * Both arrays must be non-null: a null array throws NullPointerException out of this method,
     * since only JSONException is caught. For example, dictionaryIds {3, 7} and an empty
     * divisionIds send "dictionaries":[3,7] and "divisions":[].
     */
    public void updateItemList(String sessionId, Integer[] dictionaryIds, Integer[] divisionIds) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject params = new JSONObject();
        JSONArray apple_transactions = new JSONArray();
        JSONArray dictionariesArray = new JSONArray();
        JSONArray divisionsArray = new JSONArray();
        try {
            jsonRequest.put("jsonrpc", "2.0");
            jsonRequest.put("method", "UpdateItemList");
            for (int i = 0; i < dictionaryIds.length; i++) dictionariesArray.put(dictionaryIds[i]);
            for (int i = 0; i < divisionIds.length; i++) divisionsArray.put(divisionIds[i]);
            // With no session the auth key is left out entirely rather than sent as null, so the
            // call also works for a user who is not logged in.
            if (sessionId != null) {
                params.put("auth", sessionId);
            }
            params.put("brand", App.getInstance().getString(R.string.brand));
            params.put("lang_from", App.getInstance().getString(R.string.lang_from));
            params.put("lang_to", App.getInstance().getString(R.string.lang_to));
            // Always sent as an empty array from this client.
            params.put("apple_transactions", apple_transactions);
            params.put("systemNameShort", "android");
            params.put("dictionaries", dictionariesArray);
            params.put("divisions", divisionsArray);

            // Every stored purchase is read again on each call. toJson is called twice per
            // purchase, and any purchase whose toJson returns null is skipped. For example, three
            // stored purchases where one yields null give a two-element array.
            List<MyPurchase> myPurchaseList = MyPurchase.listAll(MyPurchase.class);
            JSONArray android_transactions = new JSONArray();
            if (myPurchaseList.size() != 0) {
                for (MyPurchase myPurchase : myPurchaseList) {
                    if (myPurchase.toJson() != null) {
                        android_transactions.put(myPurchase.toJson());
                    }
                }
            }
            // Sent even when no purchases exist, as an empty array.
            params.put("android_transactions", android_transactions);

            jsonRequest.put("params", params);
            // The id is the same fixed value on every call of this kind. Responses are not matched
            // by id, because each request carries its own listener.
            jsonRequest.put("id", "123");
            // The request body holds the session token, so it is not logged
            Log.i("JsonUser", "UpdateItemList request prepared");
        } catch (JSONException e) {
            // Returning here means nothing is enqueued, so neither a success nor an error event is
            // posted for this call.
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ROOT_PATH, jsonRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The JSON is passed on unparsed. Volley calls this for any successful HTTP reply
                // with a JSON body, so a JSON-RPC error object inside such a reply also arrives
                // here.
                EventBus.getDefault().post(new ApiUpdateItemListSuccess(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                // The second argument names the call, so one shared error subscriber can tell
                // which request failed.
                EventBus.getDefault().post(new VolleyErrorBase(error, "updateItemList"));
            }
        });

        // Enqueuing is asynchronous, and the method returns before any network work is done.
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the module array before the try, since putting ints cannot throw. For example,
     * moduleIds {5, 9} becomes "modules":[5,9]. Unlike the item and module list calls, this body
     * has no brand, language or apple_transactions fields.
     */
    public void updateDictionaryList(String sessionId, int[] moduleIds) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject params = new JSONObject();
        JSONArray modules = new JSONArray();
        for (int i = 0; i < moduleIds.length; i++) {
            modules.put(moduleIds[i]);
        }
        try {
            jsonRequest.put("jsonrpc", "2.0");
            jsonRequest.put("method", "UpdateDictionaryList");
            if (sessionId != null) {
                params.put("auth", sessionId);
            }
            params.put("modules", modules);
            List<MyPurchase> myPurchaseList = MyPurchase.listAll(MyPurchase.class);
            JSONArray android_transactions = new JSONArray();
            if (myPurchaseList.size() != 0) {
                for (MyPurchase myPurchase : myPurchaseList) {
                    if (myPurchase.toJson() != null) {
                        android_transactions.put(myPurchase.toJson());
                    }
                }
            }
            params.put("android_transactions", android_transactions);
            jsonRequest.put("params", params);
            jsonRequest.put("id", "123");
            // The request body holds the session token, so it is not logged
            Log.i("GrammarDialogFragment", "UpdateDictionaryList request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ROOT_PATH, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Subscribers of ApiUpdateDictionaryList receive the raw response object.
                EventBus.getDefault().post(new ApiUpdateDictionaryList(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                // The error is tagged with the method name, in the same way as the other list
                // calls.
                EventBus.getDefault().post(new VolleyErrorBase(error, "updateDictionaryList"));
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends the same base fields as updateItemList, without the dictionaries and divisions arrays.
     */
    public void updateModuleList(String sessionId) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject params = new JSONObject();
        JSONArray apple_transactions = new JSONArray();
        try {
            jsonRequest.put("jsonrpc", "2.0");
            jsonRequest.put("method", "UpdateModuleList");
            if (sessionId != null) {
                params.put("auth", sessionId);
            }
            params.put("brand", App.getInstance().getString(R.string.brand));
            params.put("lang_from", App.getInstance().getString(R.string.lang_from));
            params.put("lang_to", App.getInstance().getString(R.string.lang_to));
            params.put("apple_transactions", apple_transactions);
            params.put("systemNameShort", "android");

            List<MyPurchase> myPurchaseList = MyPurchase.listAll(MyPurchase.class);
            JSONArray android_transactions = new JSONArray();
            if (myPurchaseList.size() != 0) {
                for (MyPurchase myPurchase : myPurchaseList) {
                    if (myPurchase.toJson() != null) {
                        android_transactions.put(myPurchase.toJson());
                    }
                }
            }
            params.put("android_transactions", android_transactions);

            jsonRequest.put("params", params);
            jsonRequest.put("id", "123");
            // The request body holds the session token, so it is not logged
            Log.i("JsonRequest", "UpdateModuleList request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ROOT_PATH, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The raw response is handed to ApiUpdateModuleList subscribers.
                EventBus.getDefault().post(new ApiUpdateModuleList(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                EventBus.getDefault().post(new VolleyErrorBase(error, "updateModuleList"));
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Needs no session and sends no purchases, only the brand, the languages and the email
     * address.
     */
    public void forgotPassword(String mail) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            jsonRequest.put("jsonrpc", "2.0");
            jsonRequest.put("method", "Forgot");
            params.put("brand", App.getInstance().getString(R.string.brand));
            params.put("lang_from", App.getInstance().getString(R.string.lang_from));
            params.put("lang_to", App.getInstance().getString(R.string.lang_to));
            params.put("email", mail);
            jsonRequest.put("params", params);
            jsonRequest.put("id", "123");
            Log.i("JsonUser", jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ROOT_PATH, jsonRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i("ForgotPasswordResponse", response.toString());
                EventBus.getDefault().post(new ApiForgotPasswordSuccess(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("ForgotPasswordError", error.toString());
                // Failure is reported as ApiModuleActivityError with a fixed message instead of
                // VolleyErrorBase, so it reaches a different set of subscribers.
                EventBus.getDefault().post(new ApiModuleActivityError(error,
                        "Ошибка восстановления пароля"));
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * email is final so the success listener can pass it on inside ApiRegisterSuccess.
     */
    public void registerNewUser(String username, final String email, String password) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            jsonRequest.put("jsonrpc", "2.0");
            jsonRequest.put("method", "Register");
            params.put("name", username);
            params.put("email", email);
            params.put("password", password);
            params.put("brand", App.getInstance().getString(R.string.brand));
            params.put("lang_from", App.getInstance().getString(R.string.lang_from));
            params.put("lang_to", App.getInstance().getString(R.string.lang_to));
            jsonRequest.put("params", params);
            jsonRequest.put("id", "123");
            // The request body holds the password, so it is not logged
            Log.i("JsonUser", "Register request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ROOT_PATH, jsonRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response holds the session token, so it is not logged
                Log.i("RegisterResponse", "Register response received");
                // The event carries the email next to the response, because the response alone is
                // not relied on to identify the account.
                EventBus.getDefault().post(new ApiRegisterSuccess(response, email));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("RegisterError", error.toString());
                // Here the second argument is a message, not the method name used by the list
                // calls.
                EventBus.getDefault().post(new VolleyErrorBase(error, "Ошибка регистрации"));
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * email is final so it can be attached to ApiLoginSuccess. The password travels only inside
     * the request body.
     */
    public void logIn(final String email, String password) {
        JSONObject request = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            request.put("jsonrpc", "2.0");
            request.put("method", "Login");
            params.put("fbAccessToken", "");
            params.put("email", email);
            params.put("brand", App.getInstance().getString(R.string.brand));
            params.put("lang_from", App.getInstance().getString(R.string.lang_from));
            params.put("lang_to", App.getInstance().getString(R.string.lang_to));
            params.put("password", password);
            request.put("params", params);
            // Login uses its own fixed id, unlike the other JSON-RPC calls.
            request.put("id", "156");
            // The request body holds the password, so it is not logged
            Log.i("JSONRequestLogin", "Login request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ROOT_PATH, request, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Subscribers get both the server reply and the email that was used to log in.
                EventBus.getDefault().post(new ApiLoginSuccess(response, email));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                // Failures go to ApiLoginError, a separate event type from VolleyErrorBase,
                // together with a fixed message.
                EventBus.getDefault().post(new ApiLoginError(error, "Ошибка Авторизации"));
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches raw bytes with BinaryRequest from getWordURL(word). The caller's id is carried back
     * in ApiAudioResponseEvent so the subscriber can match the bytes to the item that asked for
     * them. A failure posts no event.
     */
    public void getAudioList(String word, final int id) {
        BinaryRequest binaryRequest = new BinaryRequest(Request.Method.GET, getWordURL(word), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.i("AudioResponse", response.toString());
                EventBus.getDefault().post(new ApiAudioResponseEvent(response, id));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {

            }
        });
        mRequestQueue.add(binaryRequest);
    }

    /**
     * Same flow as getAudioList but with the dialogs URL and a long id. A failure is reported as
     * VolleyErrorBase tagged "getDialogList".
     */
    public void getDialogList(String word, final long id) {
        BinaryRequest binaryRequest = new BinaryRequest(Request.Method.GET, getDialogURL(word), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.i("AudioResponse", response.toString());
                // This posts the same event type as the word and alphabet requests, so subscribers
                // tell them apart only by id.
                EventBus.getDefault().post(new ApiAudioResponseEvent(response, id));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                EventBus.getDefault().post(new VolleyErrorBase(volleyError, "getDialogList"));
            }
        });
        mRequestQueue.add(binaryRequest);
    }

    /**
     * Builds the URL from both word and wordGroup. As in getAudioList, a failed request posts no
     * event.
     */
    public void getAlphabetAudio(String word, int wordGroup, final long id) {
        BinaryRequest binaryRequest = new BinaryRequest(Request.Method.GET, getAlphabetAudioURL(word, wordGroup), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.i("AudioResponse", response.toString());
                EventBus.getDefault().post(new ApiAudioResponseEvent(response, id));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {

            }
        });
        mRequestQueue.add(binaryRequest);
    }

    /**
     * The word is appended as it is, with no URL encoding, and ".mp3" is added after it. For
     * example, "cat" becomes the final path segment cat.mp3.
     */
    public static String getWordURL(String word) {
        return "http://lessons-api.example/files/audio/words/" + word + ".mp3";
    }

    /**
     * Follows the same pattern as getWordURL, under the dialogs folder.
     */
    public static String getDialogURL(String word) {
        return "http://lessons-api.example/files/audio/dialogs/" + word + ".mp3";
    }

    /**
     * wordGroup becomes a folder number and word is used with no extension added, so the caller
     * supplies the full file name. For example, group 2 and word "a.mp3" end in help/2/snd/a.mp3.
     */
    public static String getAlphabetAudioURL(String word, int wordGroup){
        return "http://lessons-api.example/files/audio/help/" + wordGroup + "/snd/" + word;
    }

}
