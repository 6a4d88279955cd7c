/*
 * Sends backup data to the share-code service and fetches it back over HTTP. Each call runs on its
 * own new thread, and post routes every result to the caller's callback on the main looper. A
 * non-null result means success; otherwise onError gets the status. The nested Response holds a
 * status and body from request. toJson and fromJson convert between BackupData maps and org.json
 * objects.
 */
package x8;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalririx.app.scheduler.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.model.BackupData;
import w8.ResultCallback;

/**
 * Client of the share-code service. uploadData sends BackupData.toMap() as JSON and gets back a
 * 7-character code; fetchData reads the JSON stored under a code back into a BackupData, with
 * whole numbers as Long as the map constructors expect. Requests run on a background thread and
 * the callback runs on the main thread. Errors report the HTTP status (404 = unknown code), or 0
 * when the service can't be reached or answers something unreadable.
 * The address is the string resource exchange_server_url.
 */
public class ExchangeClient
{
    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExchangeClient(Context context)
    {
        String url = context.getString(R.string.exchange_server_url);
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public void uploadData(BackupData data, ResultCallback<String> callback)
    {
        // Serialised on the calling thread, so an IllegalArgumentException from toJson reaches the
        // caller directly and not the callback.
        final String body = toJson(data.toMap()).toString();
        new Thread(() ->
        {
            try
            {
                Response response = request("POST", baseUrl + "/codes", body);
                // Any status other than 200, including other 2xx, counts as an error and reaches
                // onError unchanged.
                if (response.status != 200)
                {
                    post(callback, null, response.status);
                    return;
                }
                // getString throws when "code" is missing, so a 200 answer without a code ends in
                // the catch and reports 0.
                post(callback, new JSONObject(response.body).getString("code"), 0);
            }
            catch (IOException | JSONException e)
            {
                post(callback, null, 0);
            }
        }).start();
    }

    public void fetchData(String code, ResultCallback<BackupData> callback)
    {
        new Thread(() ->
        {
            try
            {
                // The code is trimmed before encoding, so " ABC1234 " asks for "ABC1234"; encoding
                // keeps characters such as '/' from changing the path.
                Response response = request("GET", baseUrl + "/codes/" + URLEncoder.encode(code.trim(), "UTF-8"), null);
                if (response.status != 200)
                {
                    post(callback, null, response.status);
                    return;
                }
                post(callback, new BackupData(fromJson(new JSONObject(response.body))), 0);
            }
            catch (IOException | RuntimeException | JSONException e)
            {
                // A body that does not make a BackupData counts as an unreadable answer.
                post(callback, null, 0);
            }
        }).start();
    }

    /**
     * Success or failure is decided only by whether result is null; status is used only for
     * onError.
     */
    private <T> void post(ResultCallback<T> callback, T result, int status)
    {
        mainHandler.post(() ->
        {
            if (result != null)
                callback.onSuccess(result);
            else
                callback.onError(status);
        });
    }

    private static class Response
    {
        int status;
        String body;
    }

    private static Response request(String method, String url, String body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod(method);
            // Each timeout is 15 seconds; going past either one throws an IOException, which the
            // callers report as status 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null)
            {
                // The body is written only when there is one, so GET requests never open the
                // output stream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            Response response = new Response();
            response.status = connection.getResponseCode();
            // Statuses of 400 and above keep their body in the error stream, which can be null; in
            // that case the body is "".
            InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = in == null ? "" : readAll(in);
            return response;
        }
        finally
        {
            // Runs after a failure too, so the connection is released however the request ends.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; the 8192-byte buffer is never empty, so a
            // return of 0 does not occur.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // The bytes are decoded only once they are all collected, so a multi-byte UTF-8
            // character split across reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        finally
        {
            in.close();
        }
    }

    /** Maps and lists of toMap() as JSON; null values are left out. */
    public static Object toJson(Object value)
    {
        try
        {
            // Map entries with a null value are left out of the object, while null list items
            // become JSONObject.NULL so later items keep their positions.
            if (value instanceof Map)
            {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                {
                    if (entry.getValue() != null)
                        object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof List)
            {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value)
                    array.put(item == null ? JSONObject.NULL : toJson(item));
                return array;
            }
            // Anything that is neither a map nor a list is passed through as it is; JSONObject.put
            // decides whether it is allowed.
            return value;
        }
        catch (JSONException e)
        {
            // A JSONException, such as one from a NaN double, becomes unchecked so that toJson
            // needs no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    /** JSON back to maps and lists, whole numbers as Long. */
    public static HashMap<String, Object> fromJson(JSONObject object) throws JSONException
    {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // A JSON null becomes a key with a null value, so the key is kept in the map.
            map.put(key, fromJsonValue(object.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException
    {
        if (value instanceof JSONObject)
            return fromJson((JSONObject) value);
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(fromJsonValue(array.get(i)));
            return list;
        }
        if (value == JSONObject.NULL)
            return null;
        // org.json parses small whole numbers as Integer, so 45 becomes 45L; doubles and other
        // types stay as they are.
        if (value instanceof Integer || value instanceof Long)
            return ((Number) value).longValue();
        return value;
    }
}
