package com.valvobex.candeiasandroid.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvobex.candeiasandroid.models.CpfFetchInfo;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network interface connection to remote server
 * to fetch CPF info.
 */
public class PostCpfFetchInfoRequest {

    private static final String LOG_TAG = PostCpfFetchInfoRequest.class.getCanonicalName();

    /**
     * Perform HTTP transaction to remote backed API server
     * to fetch for a CPF info.
     *
     * @param context   a Context object
     * @param cpf       the CPF
     * @param birthdate the birthdate
     * @return the CPF info
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static CpfFetchInfo queryForEntries(Context context, String cpf, String birthdate)
            throws Exception {
        // Defaults to not sending the "consulta_pessoas_fisicas" flag.
        return queryForEntries(context, cpf, birthdate, false);
    }

    /**
     * Perform HTTP transaction to remote backed API server
     * to fetch for a CPF info.
     *
     * @param context   a Context object
     * @param cpf       the CPF
     * @param birthdate the birthdate
     * @param searchPf  flag sent as "consulta_pessoas_fisicas" when set
     * @return the CPF info
     * @throws HTTPException
     * @throws IOException
     * @throws JSONException
     */
    public static CpfFetchInfo queryForEntries(Context context, String cpf, String birthdate, boolean searchPf)
            throws Exception {
        CpfFetchInfo result = null;
        try {
            JsonRequest request = new JsonRequest(Utility.getUserToken(context));
            JSONObject body = new JSONObject().put("birthdate", birthdate);
            // The flag is added only when it is set; it is never sent as false.
            if (searchPf) {
                body.put("consulta_pessoas_fisicas", true);
            }
            // The CPF goes into the path, while the birthdate is sent in the body; buildUrl
            // receives the birthdate but does not use it.
            JSONObject rawResult = request.post(buildUrl(cpf, birthdate), body);
            result = new CpfFetchInfo().buildFromJson(rawResult);
        } catch (HTTPException e) {
            Log.d(LOG_TAG, e.getMessage());
            Log.d(LOG_TAG, e.getData());
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            throw e;
        }
        return result;
    }

    // Builds the URL used to call the service.
    private static String buildUrl(String cpf, String birthdate) {
        String requestUrl = Utility.getServiceLocation(ServiceLocation.POST_CPF_FETCH_INFO);
        Map<String, String> params = new HashMap<>();
        // A null CPF becomes the text "null" in the path.
        params.put(":cpf", String.valueOf(cpf));
        return Uri.parse(NetUtils.setPathParams(requestUrl, params))
                .buildUpon().build().toString();
    }

}
