/*
 * Wraps one Apache DefaultHttpClient so callers can send GET, POST or DELETE requests and save
 * response bodies to files. The constructor builds the client once, with a pooled thread-safe
 * connection manager, a gzip response interceptor, its own cookie store and a logging cookie spec.
 * Each request goes through createURI, then one of the createMethod overloads (form pairs or a raw
 * string body), then setupHTTPConnectionParams, which adds per-request timeouts, the shared retry
 * handler, fixed headers and a hand-built Cookie header. The response is either wrapped in
 * Response for the caller to read, or streamed to disk by download with progress reported to a
 * ProgressDownLoadListener. Every call on an instance shares its cookie store, and disconnect
 * shuts down its connection pool.
 */
package com.company.commlib.http;

import android.text.TextUtils;
import android.util.Log;

import com.company.commlib.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * đơn giản hococ lập cơ bản của API
 * 
 */
public class HttpClient
{
    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Result codes that download passes to ProgressDownLoadListener.onFinish and onError.
     */
    public static final int RESP_SUCCESS_CODE = 1;
    public static final int RESP_ERROR_CODE = -1;
    /**
     * requestRetryHandler retries only while executionCount is below this value, so with 3 a
     * failure after the first or second execution may be retried and one after the third is not,
     * giving at most three executions.
     */
    public static final int RETRIED_TIME = 3; 
    public static final int RETRIEVE_LIMIT = 20;

    public static final String SERVER_HOST = "http://";
    public static final String SERVER_HOST_BUILD = "http://";
    public static final String URL_LOGIN = SERVER_HOST_BUILD;

    /**
     * Read timeout, set on the shared params and again on each request in
     * setupHTTPConnectionParams.
     */
    private static final int SOCKET_TIMEOUT_MS = 20000;
    /**
     * Used both as the TCP connect timeout and, through ConnManagerParams.setTimeout, as the
     * longest wait for a free pooled connection.
     */
    private static final int CONNECTION_TIMEOUT_MS = 60000;
    /**
     * Serves as both the pool's total cap and the default per-route cap, so requests to a single
     * host may take the whole pool.
     */
    private static final int MAX_TOTAL_CONNECTIONS = 100;

    private BasicHttpContext localcontext;
    /**
     * Created in the constructor and used by every request; its cookie store carries cookies from
     * one call to the next.
     */
    private DefaultHttpClient mClient;

    /**
     * Registered on mClient, so it sees every response before the caller does; only a
     * Content-Encoding that lists a gzip element gets the entity replaced, and any other encoding
     * passes through unchanged.
     */
    private static HttpResponseInterceptor gzipResponseIntercepter = new HttpResponseInterceptor()
    {
        public void process(HttpResponse response, HttpContext context) throws HttpException, IOException
        {
            HttpEntity entity = response.getEntity();
            // A response with no entity, such as a 204, has no encoding header to inspect and is
            // left alone.
            Header ceheader = entity != null ? entity.getContentEncoding() : null;
            if (ceheader != null)
            {
                HeaderElement[] codecs = ceheader.getElements();

                // Return after the first gzip element so the entity is wrapped only once, even if
                // gzip is listed twice.
                for (int i = 0; i < codecs.length; i++)
                {
                    if (codecs[i].getName().equalsIgnoreCase("gzip"))
                    {
                        response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                        return;
                    }
                }

            }
        }
    };

    public HttpClient()
    {
        prepareHttpClient();
    }

    /**
     * Shuts down the pool that every request of this instance draws from.
     */
    public void disconnect()
    {
        mClient.getConnectionManager().shutdown();
    }

    /**
     * Builds the shared params first because both the connection manager and the client read them
     * at construction.
     */
    private void prepareHttpClient()
    {

        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT_MS);

        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // With stale checking off, a pooled connection the server has already closed is not tested
        // before reuse; the NoHttpResponseException that can follow is a case requestRetryHandler
        // retries.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
        // A negative linger leaves SO_LINGER at the socket default.
        HttpConnectionParams.setLinger(params, -1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // These ports are the defaults when a URI gives none; setupHTTPConnectionParams resolves
        // ports through this same registry when it matches cookies.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets one instance serve requests from several threads, within
        // the pool limits set above.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        mClient = new DefaultHttpClient(cm, params);

        mClient.addResponseInterceptor(gzipResponseIntercepter);
        // Each instance gets its own store, so cookies are not shared between HttpClient
        // instances.
        CookieStore mCookieStore = new BasicCookieStore();
        mClient.setCookieStore(mCookieStore);

        // The browser-compatible spec registered here under "CookieSpecs" adds only a debug log to
        // validation; super.validate runs first, so a cookie it rejects throws before being logged
        // and is not stored.
        CookieSpecFactory csf = new CookieSpecFactory()
        {
            public CookieSpec newInstance(HttpParams params)
            {
                return new BrowserCompatSpec()
                {
                    @Override
                    public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException
                    {
                        super.validate(cookie, origin);
                        DebugLog.d(TAG, "cookies~~~" + cookie.getName() + ":" + cookie.getValue());
                    }
                };
            }
        };
        mClient.getCookieSpecs().register("CookieSpecs", csf);
        // Selects the spec registered just above as the cookie policy; setupHTTPConnectionParams
        // looks it up again by the same name.
        mClient.getParams().setParameter("http.protocol.cookie-policy", "CookieSpecs");
        // Asks the spec to put all matching cookies into a single Cookie header instead of one
        // header per cookie.
        mClient.getParams().setParameter("http.protocol.single-cookie-header", true);
    }

    public List<Cookie> getAllCookies()
    {
        return mClient.getCookieStore().getCookies();
    }

    public void clearAllCookies()
    {
        mClient.getCookieStore().clear();
    }

    /**
     * Stores a cookie made from just these three values: no path, no expiry, no port list, not
     * secure, so it stays in the store until clearAllCookies and is sent with any request that the
     * spec matches against domain.
     */
    public void addCookies(String name, String value, String domain)
    {
        final String _name = name;
        final String _value = value;
        final String _domain = domain;
        mClient.getCookieStore().addCookie(new Cookie()
        {

            @Override
            public boolean isSecure()
            {
                return false;
            }

            @Override
            public boolean isPersistent()
            {
                return false;
            }

            // Always false, so the expiry filter in setupHTTPConnectionParams never drops this
            // cookie.
            @Override
            public boolean isExpired(Date date)
            {
                return false;
            }

            @Override
            public int getVersion()
            {
                return 0;
            }

            @Override
            public String getValue()
            {
                return _value;
            }

            @Override
            public int[] getPorts()
            {
                return null;
            }

            @Override
            public String getPath()
            {
                return null;
            }

            @Override
            public String getName()
            {
                return _name;
            }

            @Override
            public Date getExpiryDate()
            {
                return null;
            }

            @Override
            public String getDomain()
            {
                return _domain;
            }

            @Override
            public String getCommentURL()
            {
                return null;
            }

            @Override
            public String getComment()
            {
                return null;
            }
        });
    }

    /**
     * 
     * @param url
     * @return
     * @throws NetworkException
     */
    private URI createURI(String url) throws NetworkException
    {
        // A syntax error is logged and rethrown with a fixed message; a null url is not caught
        // here, because the URI constructor throws NullPointerException for it.
        URI uri = null;
        try
        {
            uri = new URI(url);
        }
        catch (URISyntaxException e)
        {
            Log.e(TAG, e.getMessage(), e);
            throw new NetworkException("Invalid URL.");
        }
        return uri;
    }

    /**
     * Thực hiện yêu cầu từ máy chủ theo kiểu chung đăng nhập
     * 
     * @return kết quả phản hồi từ máy chủ
     * @throws NetworkException
     */
    public Response httpRequest(String url, ArrayList<BasicNameValuePair> postParams, String httpMethod) throws NetworkException
    {

        // The URI is built first and headers are set after createMethod because, for GET,
        // createMethod builds a new URI with the pairs as its query, and the cookie matching in
        // setupHTTPConnectionParams must use that final URI.
        URI uri = null;
        HttpUriRequest mRequest;
        HttpResponse mResponse;
        Response res;

        uri = createURI(url);

        mRequest = createMethod(httpMethod, uri, postParams);
        setupHTTPConnectionParams(mRequest);

        DebugLog.d(TAG, "Sending " + mRequest.getMethod() + " request to " + mRequest.getURI());
        DebugLog.d(TAG, "postParams:" + getPostParamsString(postParams));
        try
        {
            DebugLog.d(TAG, "-------Request Headers--------");
            for (Header header : mRequest.getAllHeaders())
            {
                DebugLog.d(TAG, header.getName() + ":" + header.getValue());
            }
            // Retries follow requestRetryHandler; the body is not read here, so the caller must
            // consume it through Response to release the pooled connection.
            mResponse = mClient.execute(mRequest, localcontext);
            res = new Response(mResponse);

            DebugLog.d(TAG, "---------Response Headers--------");
            DebugLog.d(TAG, String.valueOf(mResponse.getStatusLine()));
            for (Header header : mResponse.getAllHeaders())
            {
                DebugLog.d(TAG, header.getName() + ":" + header.getValue());
            }
        }
        catch (ClientProtocolException e)
        {
            Log.e(TAG, e.getMessage(), e);
            throw new NetworkException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
        if (mResponse != null)
        {
            mResponse.getStatusLine().getStatusCode();
        }
        else
        {
            Log.e(TAG, "response is null");
        }
        return res;
    }

    /**
     * Thực hiện yêu cầu từ máy chủ theo kiểu mới
     * 
     * @return kết quả phản hồi từ máy chủ
     * @throws NetworkException
     */
    public Response httpRequest(String url, String value, String httpMethod) throws NetworkException
    {

        // Same flow as the pair-based overload, except that the body is a raw string and the
        // string createMethod tells only POST apart, turning any other method name into a bodyless
        // GET.
        URI uri = null;
        HttpUriRequest mRequest;
        HttpResponse mResponse;
        Response res;

        uri = createURI(url);

        mRequest = createMethod(httpMethod, uri, value);
        setupHTTPConnectionParams(mRequest);

        DebugLog.d(TAG, "Sending " + mRequest.getMethod() + " request to " + mRequest.getURI());
        DebugLog.d(TAG, "postParams:" + value);
        try
        {
            DebugLog.d(TAG, "Request Headers:");
            for (Header header : mRequest.getAllHeaders())
            {
                DebugLog.d(TAG, header.getName() + ":" + header.getValue());
            }
            mResponse = mClient.execute(mRequest, localcontext);
            res = new Response(mResponse);

            DebugLog.d(TAG, "Response Headers:");
            DebugLog.d(TAG, String.valueOf(mResponse.getStatusLine()));
            for (Header header : mResponse.getAllHeaders())
            {
                DebugLog.d(TAG, header.getName() + ":" + header.getValue());

                // A Set-Cookie value such as "RMKEY=12345; Path=/" yields the digits 12345, stored
                // under the request host; the regex requires digits followed by a semicolon, so a
                // value ending in "RMKEY=12345" with nothing after it is not picked up.
                if (header.getName().equalsIgnoreCase("Set-Cookie") && header.getValue().contains("RMKEY="))
                {
                    Pattern pattern = Pattern.compile("RMKEY=(\\d+);", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(header.getValue());

                    String valueRMKEY = "";
                    if (matcher.find())
                    {
                        valueRMKEY = matcher.group(1);
                        for (Cookie item : getAllCookies())
                        {
                            if (item.getName().equals("RMKEY"))
                            {
                                break;
                            }
                        }
                        // Added with no path or expiry, so setupHTTPConnectionParams sends it on
                        // later requests to this host until the cookies are cleared.
                        addCookies("RMKEY", valueRMKEY, uri.getHost());
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            Log.e(TAG, e.getMessage(), e);
            throw new NetworkException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
        if (mResponse == null)
        {
            Log.e(TAG, "response is null");
        }
        return res;
    }

    public void download(String url, String value, String httpMethod, ProgressDownLoadListener listener, String path) throws NetworkException
    {

        // Streams the response body to path; a status of 300 or more and any IO failure both end
        // in the IOException handler, so the listener gets onError and the caller gets a
        // NetworkException.
        URI uri = null;
        HttpUriRequest mRequest;
        HttpResponse mResponse;
        FileOutputStream fos = null;
        InputStream is = null;

        uri = createURI(url);
        DebugLog.d(TAG, "download:  start download url = " + url);

        mRequest = createMethod(httpMethod, uri, value);
        setupHTTPConnectionParams(mRequest);

        DebugLog.d(TAG, "Sending " + mRequest.getMethod() + " request to " + mRequest.getURI());
        DebugLog.d(TAG, "postParams:" + value);
        try
        {

            DebugLog.d(TAG, "Request Headers:");
            for (Header header : mRequest.getAllHeaders())
            {
                DebugLog.d(TAG, header.getName() + ":" + header.getValue());
            }

            mResponse = mClient.execute(mRequest, localcontext);
            if (mResponse.getStatusLine().getStatusCode() >= 300)
            {
                // Consuming the error body frees the connection before the status line is thrown
                // as an IOException.
                mResponse.getEntity().consumeContent();
                throw new IOException(String.valueOf(mResponse.getStatusLine()));
            }
            // If the file exists it is deleted, and FileOutputStream recreates it, so old contents
            // never survive; a missing parent directory makes createNewFile throw, which goes to
            // the error path.
            File f = new File(path);
            if (!f.exists())
            {
                f.createNewFile();
            }
            else
            {
                f.delete();
            }
            fos = new FileOutputStream(f);

            HttpEntity httpEntity = mResponse.getEntity();
            // This is -1 when the server sends no length, and for any gzip response, because
            // GzipDecompressingEntity reports -1; onStart then receives -1.
            long length = httpEntity.getContentLength();

            if (listener != null)
            {
                listener.onStart(length);
            }

            DebugLog.d(TAG, "download:  length = " + length);

            is = httpEntity.getContent();
            // update receives a running total, so reads of 1024, 1024 and 452 bytes give
            // update(1024), update(2048) and update(2500); it is called before each chunk is
            // written, so it counts bytes received rather than bytes on disk.
            byte[] buffer = new byte[1024];

            int count = 0;
            long total = 0;
            while ((count = is.read(buffer)) != -1)
            {
                total += count;
                if (listener != null)
                {
                    listener.update(total);
                }
                fos.write(buffer, 0, count);
            }
            if (listener != null)
            {
                // The url is passed as the id that identifies this download to the listener.
                listener.onFinish(RESP_SUCCESS_CODE, url, path);
            }
            DebugLog.d(TAG, "download:  finish url = " + url);
            if (is != null)
            {
                is.close();
            }
            if (fos != null)
            {
                fos.close();
            }
        }
        catch (ClientProtocolException e)
        {
            Log.e(TAG, e.getMessage(), e);
            if (listener != null)
            {
                listener.onError(RESP_ERROR_CODE, url, e.getMessage());
            }
            throw new NetworkException(e.getMessage(), e);
        }
        catch (IOException ioe)
        {
            // Network, status and file errors end here; the output stream is closed quietly and
            // the partly written file stays at path.
            Log.e(TAG, ioe.getMessage(), ioe);
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException ignore)
            {
            }
            // releases the response stream and its connection without reading the rest of the body
            mRequest.abort();
            if (listener != null)
            {
                listener.onError(RESP_ERROR_CODE, url, ioe.getMessage());
            }
            throw new NetworkException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Phương thức này POST yêu cầu cho mô hình chuẩn
     * 
     * @param url
     * @param params
     * @return
     * @throws NetworkException
     */
    public Response post(String url, ArrayList<BasicNameValuePair> params) throws NetworkException
    {
        // The pairs become a UTF-8 form-encoded body.
        return httpRequest(url, params, "POST");
    }

    /**
     * Phương thức này POST yêu cầu cho kiểu phương thức
     * 
     * @param url
     * @param value
     * @return
     * @throws NetworkException
     */
    public Response post(String url, String value) throws NetworkException
    {
        // The string is sent as the body with a text/xml content type.
        return httpRequest(url, value, "POST");
    }

    /**
     * Phương thức download file
     * 
     * @param url
     * @param value
     * @param listener
     * @param path
     * @throws NetworkException
     */
    public void postDownload(String url, String value, ProgressDownLoadListener listener, String path)
            throws NetworkException
    {
        // Sends value as the POST body; progress and results go to listener.
        download(url, value, "POST", listener, path);
    }

    public void getDownload(String url, String value, ProgressDownLoadListener listener, String path)
            throws NetworkException
    {
        // The string createMethod builds a GET without using value, so value only shows up in the
        // debug log.
        download(url, value, "GET", listener, path);
    }

    /**
     * Phương pháp để có được các yêu cầu thường xuyên
     * 
     * @param url
     * @param params
     * @return
     * @throws NetworkException
     */
    public Response get(String url, ArrayList<BasicNameValuePair> params) throws NetworkException
    {
        // The pairs are encoded into the query string by createMethod.
        return httpRequest(url, params, "GET");
    }

    /**
     * Thiết lập kết nối.
     */
    private void setupHTTPConnectionParams(HttpUriRequest method)
    {
        // Per-request timeouts, equal to the client defaults set in prepareHTTPClient.
        HttpConnectionParams.setConnectionTimeout(method.getParams(), CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(method.getParams(), SOCKET_TIMEOUT_MS);

        // The same static handler is set on the shared client on every call.
        mClient.setHttpRequestRetryHandler(requestRetryHandler);

        method.addHeader("Accept-Encoding", "gzip, deflate");
        method.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
        method.addHeader("Connection", "Keep-Alive");

        // The Cookie header is built by hand: each stored cookie that is not expired and that the
        // "CookieSpecs" spec matches against this request's host, port, path and https flag is
        // appended as "name=value; ", and the last "; " is cut off, so cookies a=1 and b=2 give
        // "a=1; b=2".
        if (mClient.getCookieStore() != null && mClient.getCookieStore().getCookies().size() > 0)
        {
            URI uri = method.getURI();
            CookieSpec spec = mClient.getCookieSpecs().getCookieSpec("CookieSpecs", mClient.getParams());
            // resolvePort turns a missing port (-1) into the scheme default, 80 or 443, which the
            // spec uses for matching.
            CookieOrigin origin = new CookieOrigin(uri.getHost(), mClient.getConnectionManager().getSchemeRegistry()
                    .getScheme(uri.getScheme()).resolvePort(uri.getPort()), uri.getPath(), "https".equalsIgnoreCase(uri.getScheme()));
            Date now = new Date();
            StringBuilder s = new StringBuilder();
            for (Cookie item : mClient.getCookieStore().getCookies())
            {
                if (item.isExpired(now) || !spec.match(item, origin))
                {
                    continue;
                }
                DebugLog.d(TAG, item.getName() + ":" + item.getValue());
                s.append(new Formatter().format("%s=%s; ", item.getName(), item.getValue()).toString());
            }
            // If no cookie matched, no Cookie header is added.
            if (!TextUtils.isEmpty(s.toString())){
                method.addHeader("Cookie", "" + s.toString().substring(0, s.toString().lastIndexOf("; ")));
            }
        }
    }

    /**
     * phương pháp loại sựnhận
     * 
     * @param httpMethod
     *            phương pháp
     * @param uri
     * @param postParams
     *            tham số
     * @return phương thức
     * @throws NetworkException
     */
    private HttpUriRequest createMethod(String httpMethod, URI uri, ArrayList<BasicNameValuePair> postParams)
            throws NetworkException
    {
        // POST gets a UTF-8 form body, or no body when postParams is null; DELETE ignores the
        // pairs; any other method name, unknown ones included, becomes a GET.
        HttpUriRequest method = null;
        if (httpMethod.equalsIgnoreCase("POST"))
        {
            HttpPost post = new HttpPost(uri);
            // Turning off Expect: 100-continue sends the body at once, without waiting for an
            // interim reply from the server.
            post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
            HttpEntity entity = null;
            try
            {
                if (postParams != null)
                {
                    entity = new UrlEncodedFormEntity(postParams, "UTF-8");
                }
                post.setEntity(entity);
            }
            catch (IOException ioe)
            {
                throw new NetworkException(ioe.getMessage(), ioe);
            }
            method = post;
        }
        else if (httpMethod.equalsIgnoreCase("DELETE"))
        {
            method = new HttpDelete(uri);
        }
        else
        {
            if (postParams != null && postParams.size() > 0)
            {
                try
                {
                    uri = URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath(),
                            URLEncodedUtils.format(postParams, "UTF-8"), uri.getFragment());
                }
                catch (Exception e)
                {
                    throw new NetworkException(e.getMessage(), e);
                }
            }
            method = new HttpGet(uri);
        }
        return method;
    }

    /**
     * phương pháp loại sựnhận
     * 
     * @param httpMethod
     *            phương pháp
     * @param uri
     * @param postParams
     *            tham số
     * @return phương thức
     * @throws NetworkException
     */
    private HttpUriRequest createMethod(String httpMethod, URI uri, String postParams) throws NetworkException
    {
        // Only POST is told apart here; any other method name, DELETE included, becomes a GET that
        // does not use postParams.
        HttpUriRequest method = null;
        if (httpMethod.equalsIgnoreCase("POST"))
        {
            HttpPost post = new HttpPost(uri);
            post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
            StringEntity entity = null;
            try
            {
                if (postParams != null)
                {
                    entity = new StringEntity(postParams, "UTF-8");
                    entity.setContentType("text/xml charset=utf-8");

                }
                post.setEntity(entity);
            }
            catch (IOException ioe)
            {
                throw new NetworkException(ioe.getMessage(), ioe);
            }
            method = post;
        }
        else
        {
            method = new HttpGet(uri);
        }
        return method;
    }

    /**
     * Mã hóa URL giá trị theo UTF-8
     * 
     * @param value
     * @return
     * @throws NetworkException
     */
    public static String encode(String value) throws NetworkException
    {
        try
        {
            // URLEncoder encodes a space as "+", so "a b" becomes "a+b".
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException ignore)
        {
            throw new NetworkException(ignore.getMessage(), ignore);
        }
    }

    /**
     * Joins the pairs as name=value with "&", each part URL-encoded in UTF-8, so (q, "a b") and
     * (n, "1") give "q=a+b&n=1"; an empty list gives "", and a null name or value makes URLEncoder
     * throw NullPointerException.
     */
    public static String encodeParameters(ArrayList<BasicNameValuePair> params) throws NetworkException
    {
        StringBuffer buf = new StringBuffer();
        for (int j = 0; j < params.size(); j++)
        {
            if (j != 0)
            {
                buf.append("&");
            }
            try
            {
                buf.append(URLEncoder.encode(params.get(j).getName(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(params.get(j).getValue(), "UTF-8"));
            }
            catch (java.io.UnsupportedEncodingException neverHappen)
            {
                throw new NetworkException(neverHappen.getMessage(), neverHappen);
            }
        }
        return buf.toString();
    }

    /**
     * Builds a log string: each pair adds ",name:value" and the leading comma is then dropped, so
     * (a, 1) and (b, 2) give "a:1,b:2"; a null or empty list gives "".
     */
    public String getPostParamsString(List<BasicNameValuePair> postParams)
    {
        String s = "";
        if (postParams != null)
        {
            for (BasicNameValuePair item : postParams)
            {
                s = s + "," + item.getName() + ":" + item.getValue();
            }
        }

        return !TextUtils.isEmpty(s) ? s.substring(1) : "";
    }

    /**
     * Installed by gzipResponseIntercepter in place of the original entity, so every reader gets
     * decompressed bytes.
     */
    static class GzipDecompressingEntity extends HttpEntityWrapper
    {
        public GzipDecompressingEntity(final HttpEntity entity)
        {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException
        {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            // GZIPInputStream reads the gzip header when it is constructed, so a body that is not
            // really gzip fails here with an IOException.
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength()
        {
            // length of ungzipped content is not known
            return -1;
        }
    }

    /**
     * After a failed execution, a retry is allowed only below RETRIED_TIME executions, and then
     * either for NoHttpResponseException, or for any other IOException except an SSL handshake
     * failure when the request has no body; HttpPost always encloses an entity, so for example a
     * socket timeout on a first GET is retried but on a first POST it is not.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler()
    {
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
        {

            boolean retry = false;
            if (executionCount < RETRIED_TIME)
            {

                if (exception instanceof NoHttpResponseException)
                {
                    retry = true;
                }
                else if (exception instanceof SSLHandshakeException)
                {
                    retry = false;
                }
                else
                {
                    // The execution context holds the request being sent under "http.request".
                    HttpRequest request = (HttpRequest) context.getAttribute("http.request");
                    boolean enclosesEntity = (request instanceof HttpEntityEnclosingRequest);
                    if (!enclosesEntity)
                    {
                        retry = true;
                    }
                }
            }
            return retry;
        }
    };

}
