/*
 * Fetches menu trees, guide preview lists and full guides from one HTTP endpoint whose base URL
 * comes from a string resource. A "cid" query parameter selects the request, and an optional
 * "var1" parameter carries an id. Each public fetch opens an HttpURLConnection, rejects any status
 * other than 200 by throwing an IOException, and parses the body into a map with parseToDic. It
 * builds model objects only when that map's "status" value is "ok". A bad status, an I/O error, an
 * unparseable body or a non-ok status is logged and returned as null, so callers test for null
 * instead of catching exceptions. The connection is disconnected in a finally block whichever way
 * the fetch ends.
 */
package com.valtano.android.BaseClass.tasks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.Menu.FamilyMenuElement;
import com.valtano.android.BaseClass.Menu.TopSelectionMenuElement;
import com.valtano.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ValtanoApi {
    private static final String TAG = "VALTANO_API";

    /**
     * Reads one JSON object from the stream into a map of string keys to Jackson's untyped values,
     * with nested objects as maps and arrays as lists. Read or parse errors are printed and
     * swallowed, so the result is then null. Every caller checks for that null before reading the
     * "status" key.
     */
    private static HashMap<String,Object> parseToDic(InputStream inputStream){
        JsonFactory jsonFactory = new JsonFactory();
        ObjectMapper objectMapper = new ObjectMapper(jsonFactory);
        // The anonymous subclass keeps the generic type at runtime, so Jackson is told to build a
        // HashMap of String to Object.
        TypeReference<HashMap<String,Object>> typeRef= new TypeReference<HashMap<String,Object>>() {};
        HashMap<String, Object> dict=null;
        try {
            dict=objectMapper.readValue(inputStream, typeRef);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dict;
    }

    /**
     * Requests the top-guides cid and turns each object in the response's "data" array into a
     * TopSelectionMenuElement, in server order. Every logged failure returns null. A successful
     * response whose "data" is an empty array returns an empty list, not null.
     */
    public static ArrayList<TopSelectionMenuElement> getTopSelectionMenuTree(Context applicationContext) {
        ArrayList<TopSelectionMenuElement> res;
        // buildUpon keeps any path and query the base URL resource already has.
        // appendQueryParameter adds cid after them and percent-encodes its value.
        Uri.Builder uriBuilder= Uri.parse(applicationContext.getString(R.string.VALTANO_API_URL)).buildUpon();
        uriBuilder.appendQueryParameter("cid", applicationContext.getString(R.string.VALTANO_API_TOP_GUIDES));

        Log.i(TAG,"Fetching top menu tree...");

        HttpURLConnection connection=null;
        try {
            URL url = new URL(uriBuilder.build().toString());

            connection=(HttpURLConnection) url.openConnection();
            // getResponseCode sends the request and waits for the status line. It is read before
            // the body, so non-200 responses are rejected without being parsed.
            int responseCode=connection.getResponseCode();

            Log.i(TAG,"getTopSelectionMenuTree returned : "+responseCode+" calling "+url);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                HashMap<String,Object> json = parseToDic(connection.getInputStream());
                // The null test comes first because parseToDic returns null for malformed bodies,
                // and the && short-circuit keeps the status lookup from running on null.
                if(json!=null&&((String) json.get("status")).equals("ok")){
                    res=new ArrayList<TopSelectionMenuElement>();

                    // The unchecked cast relies on Jackson mapping a JSON array of objects to a
                    // list of maps.
                    for (HashMap<String,Object> jsonChild : (List<HashMap<String,Object>>) json.get("data") ) {
                        res.add(new TopSelectionMenuElement(jsonChild));
                    }
                }else{
                    Log.i(TAG,"Error in reponse : "+json);
                    res=null;
                }
            } else {
                // Throwing here sends a non-200 status into the same catch as network errors, so
                // both are logged and give null.
                throw new IOException("invalid http status : " + responseCode);
            }
        }  catch (IOException e) {
            Log.i(TAG,"getMenuTree error:"+e);
            res=null;
        } finally {
            // connection stays null when building the URL or opening the connection throws, hence
            // the check before disconnecting.
            if (connection!=null) {
                connection.disconnect();
            }
        }
        return res;
    }


    /**
     * Same request, status and parsing flow as getTopSelectionMenuTree, but with the get-menu cid,
     * and each "data" entry becomes a FamilyMenuElement.
     */
    public static ArrayList<FamilyMenuElement> getMenuTree(Context applicationContext) {
        ArrayList<FamilyMenuElement> res;
        Uri.Builder uriBuilder= Uri.parse(applicationContext.getString(R.string.VALTANO_API_URL)).buildUpon();
        uriBuilder.appendQueryParameter("cid", applicationContext.getString(R.string.VALTANO_API_GET_MENU));

        Log.i(TAG,"Fetching menu tree...");

        HttpURLConnection connection=null;
        try {
            URL url = new URL(uriBuilder.build().toString());

            connection=(HttpURLConnection) url.openConnection();
            int responseCode=connection.getResponseCode();

            Log.i(TAG,"getMenuTree returned : "+responseCode+" calling "+url);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                HashMap<String,Object> json = parseToDic(connection.getInputStream());
                if(json!=null&&((String) json.get("status")).equals("ok")){
                    res=new ArrayList<FamilyMenuElement>();

                    for (HashMap<String,Object> jsonChild : (List<HashMap<String,Object>>) json.get("data") ) {
                        res.add(new FamilyMenuElement(jsonChild));
                    }
                }else{
                    Log.i(TAG,"Error in reponse : "+json);
                    res=null;
                }
            } else {
                throw new IOException("invalid http status : " + responseCode);
            }
        }  catch (IOException e) {
            Log.i(TAG,"getMenuTree error:"+e);
            res=null;
        } finally {
            if (connection!=null) {
                connection.disconnect();
            }
        }
        return res;
    }

    /**
     * Passes the device id as var1 to the guide-previews cid through the generic preview fetch.
     */
    public static ArrayList<GuidePreview> getGuidesPreviewsForDeviceId(Context applicationContext,String deviceId) {
        return getGuidePreviewListAtEndpointWithParam(applicationContext, applicationContext.getString(R.string.VALTANO_API_GUIDES_PREVIEWS), deviceId);
    }

    /**
     * The endpoint string becomes the cid value, and param becomes var1 only when it is non-null;
     * with a null param the query carries cid alone. A missing or null "data" value still yields
     * an empty list, so null here always means a logged failure.
     */
    public static ArrayList<GuidePreview> getGuidePreviewListAtEndpointWithParam(Context applicationContext,String endpoint,String param) {
        ArrayList<GuidePreview> res;
        Uri.Builder uriBuilder= Uri.parse(applicationContext.getString(R.string.VALTANO_API_URL)).buildUpon();
        uriBuilder.appendQueryParameter("cid", endpoint);
        if(param!=null){
            uriBuilder.appendQueryParameter("var1", param);
        }

        HttpURLConnection connection=null;
        try {
            URL url = new URL(uriBuilder.build().toString());

            connection=(HttpURLConnection) url.openConnection();
            int responseCode=connection.getResponseCode();

            Log.i(TAG,"fetchGuidesPreviewsForDeviceId returned : "+responseCode+" calling "+url);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                HashMap<String,Object> json = parseToDic(connection.getInputStream());
                if(json!=null&&((String) json.get("status")).equals("ok")){
                    res=new ArrayList<GuidePreview>();
                    List<HashMap<String,Object>> dataJson= (List<HashMap<String,Object>>) json.get("data");

                    if (dataJson!=null) {
                        for (HashMap<String,Object>  jsonChild : dataJson) {
                            res.add(new GuidePreview(jsonChild));
                        }
                    }
                }else{
                    Log.i(TAG,"Error in reponse : "+json);
                    res=null;
                }
            } else {
                throw new IOException("invalid http status : " + responseCode);
            }
        }  catch (IOException e) {
            Log.i(TAG,"fetchGuidesPreviewsForDeviceId error:"+e);
            res=null;
        } finally {
            if (connection!=null) {
                connection.disconnect();
            }
        }
        return res;
    }

    /**
     * Fetches the full guide for preview.guideId, passed as var1, so preview must be non-null; its
     * id is read while the URL is built, before any request.
     */
    public static Guide fetchGuideFromPreview(Context applicationContext, GuidePreview preview) {
        Guide res;
        Uri.Builder uriBuilder= Uri.parse(applicationContext.getString(R.string.VALTANO_API_URL)).buildUpon();
        uriBuilder.appendQueryParameter("cid", applicationContext.getString(R.string.VALTANO_API_GUIDE_PAGES));
        uriBuilder.appendQueryParameter("var1", preview.guideId);

        Log.i(TAG,"Fetching guide for guide id "+preview.guideId);

        HttpURLConnection connection=null;
        try {
            URL url = new URL(uriBuilder.build().toString());

            connection=(HttpURLConnection) url.openConnection();
            int responseCode=connection.getResponseCode();

            Log.i(TAG,"fetchGuideWithId returned : "+responseCode+" calling "+url);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                HashMap<String,Object> json = parseToDic(connection.getInputStream());
                if(json!=null&&((String) json.get("status")).equals("ok")){
                    // Here "data" is a single object, not an array, so it is cast to a map and
                    // passed with the preview to the Guide constructor.
                    res=new Guide(preview,(HashMap<String,Object>)json.get("data"));
                }else{
                    Log.i(TAG,"Error in reponse : "+json);
                    res=null;
                }
            } else {
                throw new IOException("invalid http status : " + responseCode);
            }
        }  catch (IOException e) {
            Log.i(TAG,"fetchGuidesPreviewsForDeviceId error:"+e);
            res=null;
        } finally {
            if (connection!=null) {
                connection.disconnect();
            }
        }
        return res;
    }
}
