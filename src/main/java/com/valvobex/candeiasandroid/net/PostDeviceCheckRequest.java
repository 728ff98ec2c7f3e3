package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.DeviceCheck;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to check device app status.
 */
public class PostDeviceCheckRequest {

    private static final String LOG_TAG = PostDeviceCheckRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to post device info.
     *
     * @param context a Context object
     * @return the device check result
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static DeviceCheck queryForEntries(Context context) throws Exception {
        DeviceCheck result = null;
        try {
            JsonRequest request = new JsonRequest(
                    Utility.getUserToken(context));
            // The user id read from the context fills the path, and the device info is sent under
            // "request_infos".
            JSONObject rawResult = request.post(
                    buildUrl(Utility.getUserID(context)),
                    new JSONObject()
                            .put("request_infos",
                                    Utility.getDeviceInfo(context)));
            result = new DeviceCheck().buildFromJson(rawResult);
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            // The HTTP error body is logged in addition to the message.
            Log.d(LOG_TAG, e.getData());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the service
    private static String buildUrl(Integer userId) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_DEVICE_CHECK);
        Map<String, String> params = new HashMap<>();
        params.put(":user_id", String.valueOf(userId));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
