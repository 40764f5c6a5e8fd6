/*
 * Sends the app's HTTP requests through one AsyncHttpClient, built in initHttpClient with a
 * 15-second timeout and client-wide headers (QAuthor, Version, GEO, Platform). Callback-based GET
 * and POST go through the async client and take full URLs. httpGet and httpPostJson block the
 * caller and resolve relative paths against Constants.host.server. The async methods reset QAuthor
 * and GEO before each request, since those values can change after the client is built, and the
 * new values then reach every later request. Helpers also report the active network's extra info
 * and unwrap gzip response bodies.
 */
package com.talbevel.inshare.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    /**
     * Milliseconds, passed to setTimeout as the client's connect and socket timeout.
     */
    private static final int TIME_OUT = 15000;
    private static HttpHelper instance = null;
    private Proxy mProxy = null;
    private HttpClient httpClient;
    private String lastUrl;
    private AsyncHttpClient asyncHttpClient;

    @SuppressWarnings("deprecation")
    public HttpHelper() {
        initHttpClient();
    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                instance = new HttpHelper();
            }
        }
        return instance;
    }

    private String getURL(String uri) {
        if (!uri.startsWith("http://")) {
            return getHost() + uri;
        }
        return uri;
    }

    @SuppressWarnings("deprecation")
    public void detectProxy() {
        String ipAddress = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (ipAddress != null) {
            InetSocketAddress address = new InetSocketAddress(ipAddress, port);
            mProxy = new Proxy(Proxy.Type.HTTP, address);
        }
    }



    public void getCookie(HttpResponse httpResponse) {
    }

    public void setCookie(HttpUriRequest httpRequest) {
    }

    public String getHost() {
        return Constants.host.server;
    }



    public String getNetworkType(Context context) {

        String strNetworkType = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With an active network, the network's extra info is returned, or a fixed message when
        // that is null. With no active network a different message is returned, so the result is
        // never null.
        if (networkInfo != null) {
            strNetworkType = networkInfo.getExtraInfo();

            if (strNetworkType == null) {
                strNetworkType = "取不到移动网络信息";
            }
        } else {
            strNetworkType = "取不到网络信息";
        }

        return strNetworkType;
    }

    public static class APNNet {

        public static String CMWAP = "cmwap";
        public static String CMNET = "cmnet";

        public static String GWAP_3 = "3gwap";
        public static String GNET_3 = "3gnet";
        public static String UNIWAP = "uniwap";
        public static String UNINET = "uninet";
    }

    public String httpExecute(HttpUriRequest request)
            throws ClientProtocolException, IOException {

        // Runs on the calling thread and blocks until a response arrives or the timeout expires.
        // The status code is only logged, so an error response's body is returned just like a
        // success body.
        HttpResponse response = httpClient.execute(request);
        LogUtil.d("status code = " + response.getStatusLine().getStatusCode());
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }

        // UTF-8 is used only when the response names no charset in its Content-Type.
        return EntityUtils.toString(entity, "UTF-8");
    }

    public String httpGet(String url) throws ClientProtocolException,
            IOException {

        HttpUriRequest request = new HttpGet(getURL(url));
        return httpExecute(request);
    }

    /**
     * 重新设置QAuthor header，userid未使用
     *
     * @param userid
     */
    public void asyncHttpSetUserid(int userid) {
        // Recomputes the header from Constants.QAuthor(); addHeader replaces the earlier value
        // under the same name.
        asyncHttpClient.addHeader("QAuthor",
                Constants.QAuthor());
    }

    public void asyncHttpPost(String url, RequestParams params,
                              AsyncHttpResponseHandler responseHandler) {
        asyncHttpClient.addHeader("QAuthor",
                Constants.QAuthor());
        asyncHttpClient.addHeader("GEO", Constants.UserAgent.latitude + ","
                + Constants.UserAgent.longitude);
        // The url goes out unchanged, not through getURL, so callers must give a full address. GEO
        // is "latitude,longitude" as read at call time, and the result arrives later on
        // responseHandler.
        asyncHttpClient.post(url, params, responseHandler);
    }

    public void asyncHttpGet(String url, RequestParams params,
                             AsyncHttpResponseHandler responseHandler) {
        asyncHttpClient.addHeader("QAuthor",
                Constants.QAuthor());
        asyncHttpClient.addHeader("GEO", Constants.UserAgent.latitude + ","
                + Constants.UserAgent.longitude);
        asyncHttpClient.get(url, params, responseHandler);
    }

    public String httpPostJson(String url, String json)
            throws ClientProtocolException, IOException {
        HttpPost post = new HttpPost(getURL(url));
        post.setEntity(new StringEntity(json, "UTF-8"));
        post.addHeader("content-type", "application/json");
        return httpExecute(post);
    }

    /**
     * 使用PersistentCookieStore来保存Cookie
     */
    public void UsePersistentCookie(Context c) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(c);
        // The store is also set on the wrapped client, because httpExecute calls execute without
        // the async client's HttpContext and so uses only the client's own cookie store.
        asyncHttpClient.setCookieStore(myCookieStore);
        ((AbstractHttpClient) asyncHttpClient.getHttpClient()).setCookieStore(myCookieStore);
    }

    public void initHttpClient(){
        asyncHttpClient = new AsyncHttpClient() {
            // 每个请求用自己的context (共享的为父): httpclient 4.5 keeps the request's connection in
            // the context, which requests running at the same time must not share
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                        responseHandler, context);
            }
        };
        asyncHttpClient.setTimeout(TIME_OUT);
        // httpGet and httpPostJson run on the same client, with its timeout and headers.
        httpClient = asyncHttpClient.getHttpClient();

        // These headers go on every request, async or blocking. GEO here holds whatever
        // coordinates Constants.UserAgent has at construction, until an async call resets it.
        asyncHttpClient.addHeader("QAuthor", Constants.QAuthor());
        asyncHttpClient.addHeader("Version", "1.20");
        asyncHttpClient.addHeader("GEO", Constants.UserAgent.latitude + ","
                + Constants.UserAgent.longitude);
        asyncHttpClient.addHeader("Platform", "Android");
    }

    static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            // Each call wraps a fresh stream from the wrapped entity. The GZIPInputStream
            // constructor reads the gzip header at once and throws IOException if the body is not
            // gzip.
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }
    }

}
