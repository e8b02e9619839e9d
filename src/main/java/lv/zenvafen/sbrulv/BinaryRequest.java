package lv.zenvafen.sbrulv;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request that delivers the raw response body, used for the mp3 downloads.
 */
public class BinaryRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;

    public BinaryRequest(int method, String url, Response.Listener<byte[]> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
