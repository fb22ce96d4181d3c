package dtt.doulaLaborCoach.Activities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request that hands the raw body of the response, such as a zip file, to its listener.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    private final Map<String, String> mParams;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        // A large file is fetched once; a retry would start it all over again.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    /**
     * Sent as the form body for methods that carry one.
     */
    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this on the main thread by default.
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The whole body is held in memory as one byte array. The cache headers are parsed, but
        // with caching off no cache entry is kept.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
