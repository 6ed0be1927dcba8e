/*
 * Sends HTTP GET and POST requests through short-lived Apache HttpClient instances and builds the
 * query URIs those requests use. A ParamsBuilder fills its parameter list with device, locale and
 * network values on construction, callers add request-specific pairs, and getUri encodes the list
 * into an http URI. fetchResult passes that URI to httpGet, which decodes a gzip body into a UTF-8
 * string through readStream before the client is shut down. httpPost instead hands back the
 * still-open response stream, so the caller reads and closes it. Every failure ends in a null
 * result rather than an exception.
 */
package com.ixvotec.gamebox.ui.request;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.gamebox.base.netimageloader.Response;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.gaid.GaidManager;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.util.DebugConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.base.util.system.LocaleInfo;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;
import com.ixvotec.gamebox.base.netimageloader.RequestExecutor;

/**
 * Holds no per-instance state: the request methods work only on their arguments and on clients
 * made by createClient, so the single instance and the static methods share nothing between calls.
 */
public class HttpHelper {
    /**
     * Every Log.e call in the request methods sits behind this flag, so with it false failures
     * leave no log output apart from the printed stack traces on the IOException paths.
     */
    public final static boolean LOG_ENABLED = false;
    public static final boolean DEBUG_ENABLED = false;

    public final static int RETRY_LIMIT = 13;


    private static HttpHelper INSTANCE = new HttpHelper();


    private HttpHelper() {

    }

    public static HttpHelper getInstance(){
        return INSTANCE;
    }

    /**
     * Returns null when the URI is null, when the GET fails or returns a status other than 200, or
     * whatever AdListResult.parse yields for the body; a fresh client is made for each call
     * because null is passed as the client.
     */
    public AdListResult fetchResult(String posId,URI uri) {
        AdListResult result = null;

        if (uri != null) {
            // toASCIIString percent-encodes any non-ASCII characters, so the string handed to
            // HttpGet is always a valid URL.
            String jsonData = httpGet(null, uri.toASCIIString(), true);
            if (jsonData != null) {
                result = AdListResult.parse(posId, jsonData);
            }
        }
        return result;
    }


    /**
     * Returns the whole response body only for status 200 and null for any other status or any
     * caught exception. The finally block shuts down the connection manager of the client in every
     * case, including a client passed in by the caller, so that client cannot be used for another
     * request afterwards.
     */
    public static String httpGet(HttpClient client, String urlString, boolean enableAcceptEncode){
        String data = null;
        if(client == null){
            client = createClient();
        }
        HttpGet httpGet = null;

        InputStream inputStream = null;
        Response resp = new Response();
        try {
            httpGet = new HttpGet(urlString);
            // Asking for gzip only allows the server to compress; the body is decoded below only
            // if the response says it was compressed.
            if (enableAcceptEncode) {
                httpGet.setHeader("Accept-Encoding", "gzip");
            }
            HttpResponse httpResponse = client.execute(httpGet);
            int sc = httpResponse.getStatusLine().getStatusCode();
            resp.setHttpResponse(httpResponse);
            // A 3xx, 4xx or 5xx status skips the read, so data stays null and the caller cannot
            // tell a bad status from a network failure.
            if (sc == 200) {
                inputStream = httpResponse.getEntity().getContent();

                // The header value is compared ignoring case, so "GZIP" and "gzip" are both
                // decoded; a missing header or any other encoding reads the raw stream as is.
                Header contentEncode = httpResponse.getFirstHeader("Content-Encoding");
                if(contentEncode != null && contentEncode.getValue().equalsIgnoreCase("gzip")){
                    inputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
                }
                // The body is read in full here, before the finally block shuts down the
                // connection manager; reading it after the shutdown would fail because the
                // connection is already closed.
                data = readStream(inputStream);
            }
        }  catch(ClientProtocolException  ce){
            resp.setResponseCode(Response.ResponseCode.ParamError);
            if(LOG_ENABLED){
                Log.e("http", ce.getLocalizedMessage()+"("+Response.ResponseCode.ParamError+")");
            }
            httpGet = null;
         }catch (SocketTimeoutException ste) {
            resp.setResponseCode(Response.ResponseCode.Timeout);
            if(LOG_ENABLED){
                Log.e("http",ste.getLocalizedMessage() + "(" + Response.ResponseCode.Timeout + ")");
            }
            httpGet = null;
        }catch (ConnectException e) {
            resp.setResponseCode(Response.ResponseCode.NetworkError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+Response.ResponseCode.NetworkError+")");
            }
            httpGet = null;
        }catch (SocketException se) {
            resp.setResponseCode(Response.ResponseCode.NetworkError);
            if(LOG_ENABLED){
                Log.e("http",se.getLocalizedMessage() + "(" + Response.ResponseCode.NetworkError + ")");
            }
            httpGet=null;
        }catch (MalformedURLException e) {
            resp.setResponseCode(Response.ResponseCode.ParamError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+Response.ResponseCode.ParamError+")");
                httpGet=null;
            }
        }catch (ConnectionPoolTimeoutException te) {
            resp.setResponseCode(Response.ResponseCode.Timeout);
            if(LOG_ENABLED){
                Log.e("http", te.getLocalizedMessage()+"("+Response.ResponseCode.Timeout+")");
            }
            httpGet=null;
        }catch (ConnectTimeoutException e) {
            resp.setResponseCode(Response.ResponseCode.Timeout);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+Response.ResponseCode.Timeout+")");
            }
            httpGet = null;
        }catch (NoHttpResponseException nhr){
            resp.setResponseCode(Response.ResponseCode.NeedReRequst);
            if(LOG_ENABLED){
                Log.e("http",nhr.getLocalizedMessage()+"("+Response.ResponseCode.NeedReRequst+")");
            }
            httpGet = null;
        }catch (NullPointerException npe) {
            if(LOG_ENABLED){
                Log.e("http", npe.getLocalizedMessage()+"("+"NPE"+")");
            }
            resp.setResponseCode(Response.ResponseCode.NeedReRequst);
            httpGet = null;
        }catch (IOException e) {
            resp.setResponseCode(Response.ResponseCode.IOError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+"IO"+")");
            }
            httpGet.abort();
            e.printStackTrace();
            httpGet = null;
        }catch (Exception e) {
            resp.setResponseCode(Response.ResponseCode.NetworkError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+"UNKNOW"+")");
            }
            httpGet = null;
        }finally{
            // After execute has returned, the client can only be null if the caller passed null
            // and createClient returned null, so in practice the shutdown runs on every path.
            if(client != null){
                client.getConnectionManager().shutdown();
            }
        }

        return data;
    }


    /**
     * Unlike httpGet, this returns the open, possibly gzip-decoding body stream for status 200 and
     * leaves the connection alive, so the caller must read and close it. The result is null for
     * any other status or failure.
     */
    public InputStream httpPost(HttpClient client, String urlString,HttpEntity entity,boolean enableAcceptEncode){
        // A client made here is shut down unless its answer is handed on.
        final boolean ownClient = client == null;
        if(client == null){
            client = createClient();
        }
        HttpPost httpPost = new HttpPost(urlString);
        // The entity is always labelled as JSON, whatever the caller put into it.
        httpPost.setHeader("Content-type", "application/json");
        if(enableAcceptEncode){
            httpPost.setHeader("Accept-Encoding","gzip");
        }

        // Asking the server to close the connection after the response keeps the one-connection
        // pool from createClient from holding a kept-alive connection.
        httpPost.setHeader("Connection", "close");
        InputStream inputStream = null;
        Response resp = new Response();
        try {
            if(entity!=null){
                httpPost.setEntity(entity);
            }
            // When the entity is null the POST is sent with an empty body, because setEntity is
            // skipped.
            HttpResponse httpResponse = client.execute(httpPost);
            int sc = httpResponse.getStatusLine().getStatusCode();
            resp.setHttpResponse(httpResponse);
            if (sc == 200) {
                inputStream = httpResponse.getEntity().getContent();
                Header contentEncode = httpResponse.getFirstHeader("Content-Encoding");
                if(contentEncode != null && contentEncode.getValue().equalsIgnoreCase("gzip")){
                    inputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
                }
                // inputStream is non-null when this return runs, so the finally check below leaves
                // an owned client open for the caller to finish reading.
                return inputStream;
            }
        }  catch(ClientProtocolException  ce){
            resp.setResponseCode(Response.ResponseCode.ParamError);
            if(LOG_ENABLED){
                Log.e("http", ce.getLocalizedMessage()+"("+Response.ResponseCode.ParamError+")");
            }
            return null;
        }catch (SocketTimeoutException ste) {
            resp.setResponseCode(Response.ResponseCode.Timeout);
            if(LOG_ENABLED){
                Log.e("http",ste.getLocalizedMessage() + "(" + Response.ResponseCode.Timeout + ")");
            }

            return null;
        }catch (ConnectException e) {
            resp.setResponseCode(Response.ResponseCode.NetworkError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+Response.ResponseCode.NetworkError+")");
            }

            return null;
        }catch (SocketException se) {
            resp.setResponseCode(Response.ResponseCode.NetworkError);
            if(LOG_ENABLED){
                Log.e("http",se.getLocalizedMessage() + "(" + Response.ResponseCode.NetworkError + ")");
            }
            return null;
        }catch (MalformedURLException e) {
            resp.setResponseCode(Response.ResponseCode.ParamError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+Response.ResponseCode.ParamError+")");
                return null;
            }
        }catch (ConnectionPoolTimeoutException te) {
            resp.setResponseCode(Response.ResponseCode.Timeout);
            if(LOG_ENABLED){
                Log.e("http", te.getLocalizedMessage()+"("+Response.ResponseCode.Timeout+")");
            }
            return null;
        }catch (ConnectTimeoutException e) {
            resp.setResponseCode(Response.ResponseCode.Timeout);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+Response.ResponseCode.Timeout+")");
            }
            return null;
        }catch (NoHttpResponseException nhr){
            resp.setResponseCode(Response.ResponseCode.NeedReRequst);
            if(LOG_ENABLED){
                Log.e("http",nhr.getLocalizedMessage()+"("+Response.ResponseCode.NeedReRequst+")");
            }
            return null;
        }catch (NullPointerException npe) {
            if(LOG_ENABLED){
                Log.e("http", npe.getLocalizedMessage()+"("+"NPE"+")");
            }
            resp.setResponseCode(Response.ResponseCode.NeedReRequst);
            return  null;
        }catch (IOException e) {
            httpPost.abort();
            e.printStackTrace();
            return null;
        }catch (Exception e) {
            resp.setResponseCode(Response.ResponseCode.NetworkError);
            if(LOG_ENABLED){
                Log.e("http", e.getLocalizedMessage()+"("+"UNKNOW"+")");
            }
        }finally{
            if (ownClient && inputStream == null) {
                client.getConnectionManager().shutdown();
            }
        }
        // Reached after a status other than 200 and after the catches that do not return; an owned
        // client has already been shut down by then.
        return null;
    }

    public static void logDebug(String msg){
        Log.d("IXVOTEC",msg);
    }


    /**
     * 新创建一个HttpClient实例
     */
    protected static HttpClient createClient() {
        // Each client allows one connection in total and waits up to 20000 ms for a pooled
        // connection, 20000 ms to connect and 20000 ms between reads on the socket, so a stalled
        // request fails after about 20 seconds at each stage.
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 1);
        ConnManagerParams.setTimeout(params, 20000L);
        HttpConnectionParams.setConnectionTimeout(params,
                20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        // The connection manager comes from RequestExecutor, so its socket scheme setup is shared
        // with that class; shutting down this client's manager affects only the manager made here.
        ClientConnectionManager realConnectionManager = RequestExecutor.createConnectionManager(params);
        HttpClient client = new DefaultHttpClient(realConnectionManager,
                params);
        // The user agent is set on the client's parameters, so every request sent through this
        // client carries it without the request code setting it again.
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                UserAgent.getUserAgent());

        return client;
    }



    /**
     * Decodes the stream as UTF-8 in chunks of 2048 chars. A 5000-char body is read as 2048, 2048
     * and 904 chars, then read returns -1 and the loop ends. Any failure while reading returns
     * null, and the reader is always closed, which also closes the stream passed in.
     */
    public static String readStream(InputStream inputStream) {
        Reader  reader = null;
        char[] buff = new char[2048];
        StringBuilder  json = new StringBuilder();
        int size;
        try {
            reader = new InputStreamReader(inputStream, "utf-8");
            size = reader.read(buff, 0, buff.length);
            // The loop stops on -1 at end of stream and also on a read of 0 chars.
            while (size > 0) {
                json.append(buff, 0, size);
                size = reader.read(buff);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Part of an answer is no answer.
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty body gives an empty string, not null, so callers can tell an empty 200 response
        // apart from a failure.
        return json.toString();
    }

    /**
     * Builds the query part of request URIs from the inherited params list and the inherited host
     * and port. Pairs are only appended, so adding the same key twice sends it twice; only mid and
     * posid have methods that replace their earlier pair.
     */
    public static class ParamsBuilder extends BaseParams {

        private static final int MODE_DEFAULT = 0;
        private static final int MODE_CUSTOM = 1;

        /**
         * These overrides let BaseParams callers set values through its own API, and each one
         * returns this builder after delegating to the matching add method.
         */
        @Override
        public BaseParams setClientVersion(int clientVersion) {
            return addCver(clientVersion);
        }

        @Override
        public BaseParams setMobileCountryCode(String mobileCountryCode) {
            return addMcc(mobileCountryCode);
        }

        @Override
        public BaseParams setResolutionValue(String resolution) {
            return addResolution(resolution);
        }

        @Override
        public BaseParams setOperatorName(String operatorName) {
            return addLanguage(operatorName);
        }


        // 自定义
        public static final String POS_ID_15000 = "15000";
        public static final String POS_ID_15001 = "15001";
        public static final String POS_ID_110101 = "110101";
        public static final String POS_ID_110104 = "110104";
        public static final String POS_ID_110105 = "110105";

        public static boolean isAvailable(String posId) {
            return true;
        }

        /**
         * Starts as the empty string, so the first setPosid call sees a different value and adds
         * its pair; calling setPosid again with the same id changes nothing.
         */
        public  String posId = "";

        /**
         * Used by getUri; buildUri callers can pass a different path without changing this field.
         */
        private  String path  = "/b/";

        public static ParamsBuilder create() {
            return new ParamsBuilder();
        }

        public ParamsBuilder self() {
            return this;
        }

        /**
         * Fills in the parameters every request carries, reading the app context from
         * GameBoxManager, so that manager must already have a context when a builder is made.
         * Pairs are added in this order, so they appear in this order at the start of the query.
         */
        public ParamsBuilder() {
            Context context = GameBoxManager.getAppContext();
            GameBoxPrefs gameBoxPrefs = GameBoxPrefs.getInstance(context);
            LocaleInfo localeInfo = gameBoxPrefs.getLocaleInfo(context);

            setMid(UserAgent.getMid());
            addSdkVersion(1);
            // With a language "en" and a country "US" this gives lan=en_US; Locale.US keeps the
            // formatting itself from depending on the device locale.
            addLanguage(String.format(Locale.US, "%s_%s", localeInfo.getLanguage(), localeInfo.getCountry()));
            // The fallback "unknow" is sent when the property cannot be read, so the brand and
            // model keys are always present.
            addBrand(getSystemProperty("ro.product.brand", "unknow"));
            addModel(getSystemProperty("ro.product.model", "unknow"));
            addAndroidId(DeviceInfo.getAndroidId());

            // The client version is fixed at 10100001 here; setClientVersion adds a second cver
            // pair rather than replacing this one.
            addCver(10100001);
            addMcc(DeviceInfo.getSimOperatorCode(context));
            addOv(Build.VERSION.SDK_INT);
            // nt is 1 on Wi-Fi and 2 for any other connection state, including no connection at
            // all.
            addNt(ConnectivityUtil.isWifiNetwork(context) ? 1 : 2);
            addResolution(DisplayUtils.getResolution(context));
            addDpi(DisplayUtils.getDpi(context));
            // The gaid pair is added only if GaidManager already holds a non-empty id when the
            // builder is made; calling addGaid again later can add it once the id is known.
            addGaid();

        }

        /**
         * 是否加上GaidId
         */
        public ParamsBuilder addGaid() {
            String gaid = GaidManager.getInstance().getGaid();
            if (!TextUtils.isEmpty(gaid)) {
                params.add(new BasicNameValuePair("gaid", gaid));
            }
            return self();
        }

        public ParamsBuilder addSspid(String value){
            params.add(new BasicNameValuePair("sspid",value));
            return self();
        }

        public ParamsBuilder addGameVersion(int value){
            params.add(new BasicNameValuePair("gv",String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addGameBoxVersion(int value){
            params.add(new BasicNameValuePair("gbv",String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addOtReddot(String value){
            params.add(new BasicNameValuePair("ot_reddot",value));
            return self();
        }

        public ParamsBuilder addIsOt(int value){
            params.add(new BasicNameValuePair("is_ot",String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addOtTz(String value){
            params.add(new BasicNameValuePair("ot_tz",value));
            return self();
        }

        public ParamsBuilder addOtIsUpdate(int value){
            params.add(new BasicNameValuePair("ot_is_update",String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addBoardId(String value){
            params.add(new BasicNameValuePair("board_id",value));
            return self();
        }

        public ParamsBuilder addOtLastTime(String value){
            params.add(new BasicNameValuePair("ot_last_time",value));
            return self();
        }

        public ParamsBuilder addRtype(int value){
            params.add(new BasicNameValuePair("rtype",String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addOtRc(String value){
            params.add(new BasicNameValuePair("ot_rc",value));
            return self();
        }

        public ParamsBuilder addMnc(String value){
            // A null mnc is sent as an empty value, so the key is always present in the query.
            params.add(new BasicNameValuePair("mnc",value==null?"":value));
            return self();
        }

        public ParamsBuilder addPl(){
            // Takes no argument and always sends pl=2.
            params.add(new BasicNameValuePair("pl","2"));
            return self();
        }

        public ParamsBuilder addOtFt(int value){
            params.add(new BasicNameValuePair("ot_ft",String.valueOf(value)));
            return self();
        }
        public ParamsBuilder addFrom(int value){
            params.add(new BasicNameValuePair("from",String.valueOf(value)));
            return self();
        }

        /**
         * Keeps the exact pair that was added, so replaceMid can remove it from params by
         * equality.
         */
        private BasicNameValuePair midPair;
        public ParamsBuilder setMid(int value) {
            midPair = new BasicNameValuePair("mid",String.valueOf(value));
            params.add(midPair);
            return self();
        }

        /**
         * Removes the previous mid pair, if it is still in the list, and appends the new one, so
         * the mid moves to the end of the query. A null value is sent as the text "null" because
         * of String.valueOf.
         */
        public ParamsBuilder replaceMid(String value) {
            if (midPair != null && params.contains(midPair)) {
                params.remove(midPair);
            }
            midPair = new BasicNameValuePair("mid",String.valueOf(value));
            params.add(midPair);
            return self();
        }

        public ParamsBuilder setPosid(String posId) {
            // Works because BasicNameValuePair compares by name and value: with posId "15000",
            // setPosid("15001") removes the pair posid=15000 and adds posid=15001. When the field
            // is null, String.valueOf turns it into "null", so the pair posid=null is the one
            // removed.
            if(this.posId == null || !this.posId.equals(posId)){
                params.remove(new BasicNameValuePair("posid", String.valueOf(this.posId)));
                this.posId = posId;
                params.add(new BasicNameValuePair("posid", String.valueOf(posId)));
            }
           return self();
        }

        public ParamsBuilder addAndroidId(String value) {
            // String.valueOf sends a null value as the text "null" instead of leaving it empty;
            // addBrand, addModel, addChannel, addLanguage and addResolution behave the same way.
            params.add(new BasicNameValuePair("androidid", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addCver(int value) {
            params.add(new BasicNameValuePair("cver", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addAdn(int value) {
            params.add(new BasicNameValuePair("adn", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addGPg(int value) {
            params.add(new BasicNameValuePair("g_pg", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addPg(int value) {
            params.add(new BasicNameValuePair("pg", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addWidth(int value) {
            params.add(new BasicNameValuePair("w", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addHeight(int value) {
            params.add(new BasicNameValuePair("h", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addOv(int value) {
            params.add(new BasicNameValuePair("ov", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addNt(int value) {
            params.add(new BasicNameValuePair("nt", String.valueOf(value)));
            return self();
        }

        /**
         * 添加移动国家代码
         */
        public ParamsBuilder addMcc(String value) {
            params.add(new BasicNameValuePair("mcc", value));
            return self();
        }

        public ParamsBuilder addQuery(String value) {
            params.add(new BasicNameValuePair("query", value));
            return self();
        }

        public ParamsBuilder addBrand(String value) {
            params.add(new BasicNameValuePair("brand", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addModel(String value) {
            params.add(new BasicNameValuePair("model", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addChannel(String value) {
            params.add(new BasicNameValuePair("ch", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addLanguage(String value) {
            params.add(new BasicNameValuePair("lan", String.valueOf(value)));
            return self();
        }

        /**
         * String.valueOf on a float always keeps a decimal point, so 2 is sent as dpi=2.0.
         */
        public ParamsBuilder addDpi(float value) {
            params.add(new BasicNameValuePair("dpi", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addResolution(String value) {
            params.add(new BasicNameValuePair("resolution",
                    String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addSdkVersion(int value) {
            params.add(new BasicNameValuePair("sdkt", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addOffset(int value) {
            params.add(new BasicNameValuePair("offset", String.valueOf(value)));
            return self();
        }

        public ParamsBuilder addSessionId(int value) {
            params.add(new BasicNameValuePair("sessionid", String.valueOf(value)));
            return self();
        }

        /**
         * Any value is turned into text with String.valueOf, so a null value is sent as "null" and
         * other objects are sent as their toString form.
         */
        public ParamsBuilder addParam(String key, Object value) {
            params.add(new BasicNameValuePair(key, String.valueOf(value)));
            return self();
        }

        /**
         * Takes effect on the next getUri or toString call, because the URI is built anew from the
         * current fields each time.
         */
        public void setPath(String path){
          this.path = path;
        }

        /**
         * Encodes the current params as a UTF-8 form query on an http URI; pairs from the debug
         * file are appended first when DebugConfig.DEBUG is set. Returns null if URIUtils rejects
         * the parts, so callers such as fetchResult must handle a null URI.
         */
        public URI buildUri(String host, int port, String path) {
            if(DebugConfig.DEBUG){
                loadDebugParams();
            }
            URI uri = null;
            try {
                uri = URIUtils.createURI("http", host, port, path,
                        URLEncodedUtils.format(params, "UTF-8"), null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return uri;
        }

        /**
         * Uses the host and port fields inherited from BaseParams together with this builder's
         * path.
         */
        @Override
        public URI getUri() {
            return buildUri(host, port, path);
        }

        /**
         * 从调试配置文件中拿到需要添加的参数
         */
        private void loadDebugParams(){
            // Expects a single line in the form key=value&key=value; null or empty content adds
            // nothing.
            String debugContent = readDebugFile();
            if(!TextUtils.isEmpty(debugContent)){
                String[] contents = debugContent.split("&");
                if(contents.length > 0){
                    for (String string : contents) {
                        String[] kv = string.split("=");
                        // Only pieces with exactly one "=" are kept: in "a=1&b=&c=x=y", a=1 is
                        // added, "b=" splits into one part and "c=x=y" into three, so both are
                        // dropped. Values are taken as written and encoded later by buildUri.
                        if(kv.length == 2){
                            params.add(new BasicNameValuePair(kv[0],kv[1]));
                        }
                    }
                }
            }
        }

        /**
         * Returns the first line of a fixed-name text file at the root of external storage, or
         * null when storage, the file or the read is missing or fails.
         */
        private String readDebugFile(){
            String content = null;
            File sdRoot = Environment.getExternalStorageDirectory();
            if(sdRoot != null && sdRoot.exists()){
                File debugFile = new File(sdRoot,"ksmobile.txt");
                if(debugFile.exists() && debugFile.isFile()){
                    FileInputStream fin = null;
                    BufferedReader br = null;
                    try {
                        fin = new FileInputStream(debugFile);
                        br = new BufferedReader(new InputStreamReader(fin));
                        // Only the first line is used, so any parameters on later lines of the
                        // file are ignored.
                        content = br.readLine();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        try{
                            if (br!=null) {
                                br.close();
                            }
                            if (fin!=null) {
                               fin.close();
                            }
                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            return content;
        }

        /**
         * Builds the URI anew on each call; when buildUri returns null the result is the text
         * "null".
         */
        @Override
        public String toString() {
            StringBuilder builder  = new StringBuilder();
            URI uri = getUri();
            builder.append(uri);
            return builder.toString();
        }
    }
}
