/*
 * Sends GET, POST, PUT, DELETE and multipart upload requests through one shared OkHttpClient and
 * reports results through a ResponseCallback. The asynchronous methods call onStart on the
 * caller's thread and enqueue the call. CallbackWrapper then posts onErrorMessage, followed by
 * onSuccess or onFailure, to the main thread. postCallWithDispatch runs the same sequence
 * synchronously through dispatchResponse. The ...ByApi methods turn a name from ApiConfig into a
 * full URL before delegating. An interceptor sets response caching from the request's data-expires
 * header, or forces cached data when offline. Ids from get are kept in requestTags so that
 * cancelAll can cancel them.
 */
package com.solvelix.trainee.helper;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.os.Handler;
import android.os.Looper;

import com.mivolia.base.utils.HttpParams;
import com.mivolia.base.utils.NetworkUtils;
import com.solvelix.trainee.api.SessionCookies;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.ph.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ApiClient {

    /**
     * Created lazily by getInstance. The interceptor and CallbackWrapper reach the Handler and the
     * tag list through it, so all requests share one client, cache and cookie jar.
     */
    private static ApiClient instance = null;
    private OkHttpClient client = null;
    private Handler mHandler = null;
    /**
     * Ids of in-flight requests made through get without data-remove-tag. Each id is added before
     * enqueue and removed by CallbackWrapper when the call finishes in either way. Vector
     * synchronizes each add and remove, and cancelAll holds the same monitor while it iterates.
     */
    private Vector<Long> requestTags = null;
    /**
     * Source of the ids used by get. incrementAndGet makes the first id 1, so 0 stays free to mean
     * untracked in CallbackWrapper.
     */
    private AtomicLong requestIdCounter = new AtomicLong(0);
    private ApiClient() {
        // Timeouts are 5 s to connect, 8 s per write and 10 s per read. The disk cache holds up to
        // 30*1024*1024 = 31,457,280 bytes. The cookie jar comes from SessionCookies, so every
        // request from this client carries its cookies.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5,TimeUnit.SECONDS)
                .writeTimeout(8,TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .addInterceptor(cacheInterceptor)
                .cache(new Cache(new File(StoragePaths.getHttpCacheDir()), 30*1024*1024))
                .cookieJar(SessionCookies.getInstance().getCookieJar());

        client = builder.build();

        // Bound to the main looper, so posted callbacks and toasts run on the UI thread whichever
        // worker thread posts them.
        mHandler = new Handler(Looper.getMainLooper());
        requestTags = new Vector<>();
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {

            instance = new ApiClient();
        }

        return instance;
    }

    /**
     * Static, so it already exists when the constructor adds it to the builder. It calls
     * getInstance only while handling a call, by which time the singleton is built.
     */
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            
            // Sampled once per call, and the same answer drives both the request rewrite and the
            // response rewrite below.
            final boolean networkConnected = NetworkUtils.isNetworkAvailable(StoragePaths.getContext());
            //在无网络的情况下读取缓存
            if (!networkConnected) {
                // FORCE_CACHE makes OkHttp answer only from the disk cache. If nothing is cached,
                // OkHttp returns an unsuccessful 504 response instead of going to the network.
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();

                ApiClient.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorToastHelper.showWarningToast(StoragePaths.getContext().getString(R.string.kb_no_network_label));
                    }
                });
            }

            Response originalResponse = chain.proceed(request);
            
            if (networkConnected) {
                //有网络时按请求头data-expires设置缓存时长
                try {
                    int maxAge = Integer.parseInt(request.header("data-expires"));
                    return originalResponse.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader("Pragma")
                            .build();
                }
                catch (Exception e) {

                }
            } else {
                //无网络时，设置超时为4周缓存
                int maxStale = 60 * 60 * 24 * 28; 
                // maxStale is 60*60*24*28 = 2,419,200 seconds.
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }

            return originalResponse;
        }
    };

    /**
     * Content type of the JSON bodies built by postCall, put and postCallWithDispatch.
     */
    public final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * 清除所有缓存请求
     */
    public void clearCache() {
        try {
            // Deletes every stored response in the shared disk cache. An IOException is ignored,
            // so a failed eviction goes unreported.
            client.cache().evictAll();
        }
        catch (IOException e) {

        }
    }

    private Handler getHandler() {
        return mHandler;
    }

    /**
     * 添加请求标记
     * @param requestId 请求Id
     */
    public void addRequestTag(long requestId) {
        requestTags.add(requestId);
    }

    /**
     * 移除请求标记
     * @param requestId 请求Id
     */
    public void removeRequestTag(long requestId) {
        // A long cannot narrow to int, so this call resolves to Vector.remove(Object) with a boxed
        // Long. It removes the id by value, not by index.
        requestTags.remove(requestId);
    }

    /**
     * 根据请求Id取消请求
     * @param requestId 请求Id
     */
    public void cancelByTag(Object requestId) {
        // Matching uses equals against each request tag, so the argument must be a Long like the
        // tags set by get, postCall, put and delete. An Integer with the same number never
        // matches.
        if (requestId == null) {
            return;
        }

        // Holding the dispatcher's lock keeps its queued and running calls steady while both are
        // walked.
        synchronized (client.dispatcher()) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (requestId.equals(call.request().tag())) {

                    call.cancel();
                }
            }

            for (Call call : client.dispatcher().runningCalls()) {
                if (requestId.equals(call.request().tag())) {

                    call.cancel();
                }
            }
        }
    }

    /**
     * 取消所有异步请求
     */
    public void cancelAll() {
        // Holding the Vector's own monitor stops tags from being added or removed mid-loop.
        // Because the list is cleared here, the later removeRequestTag from a cancelled call finds
        // nothing to remove.
        synchronized (requestTags) {
            for (long requestId : requestTags) {
                cancelByTag(requestId);
            }

            requestTags.clear();
        }
    }

    private long nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    /**
     * 分发响应数据
     * @param call
     * @param callback
     * @param <T>
     */
    private <T> void dispatchResponse(Call call, final ResponseCallback<T> callback) {
        // Executes the call on the current thread and invokes each callback method directly on it.
        // onErrorMessage comes first, then onSuccess or onFailure, each guarded so a throwing
        // callback doesn't stop the next. The code is the server's status when a response is read,
        // 417 when reading or parsing fails, and 503 with empty headers when execute throws.
        ResponseBody body = null;
        try {
            Response response = call.execute();
            body = response.body();

            if (callback != null) {
                final Map<String, List<String>> headers = response.headers().toMultimap();
                final int code = response.code();
                try {
                    boolean success = response.isSuccessful();

                    String bodyString = body.string();
                    if (success) {
                        // parseResponse runs before either notification, so if it throws, both are
                        // skipped and the 417 branch runs. On success onErrorMessage receives the
                        // raw body.
                        final T data = callback.parseResponse(success, code, headers, bodyString);

                        try {
                            callback.onErrorMessage(success, code, headers, bodyString);
                        }
                        catch (Exception ex) {

                        }

                        try {
                            callback.onSuccess(code, headers, data);
                        }
                        catch (Exception ex) {

                        }
                    }
                    else {
                        // Non-2xx bodies are decoded by Gson as a JSON string, so the body "\"Bad
                        // token\"" becomes Bad token. A body Gson cannot read as a String, such as
                        // a JSON object, throws and lands in the 417 branch.
                        String message = new com.google.gson.Gson().fromJson(bodyString, String.class);

                        try {
                            callback.onErrorMessage(success, code, headers, message);
                        }
                        catch (Exception ex) {

                        }

                        try {
                            callback.onFailure(code, headers, message);
                        }
                        catch (Exception ex) {

                        }
                    }
                }
                catch (Exception e) {
                    String message = e.getMessage();

                    try {
                        // Both receive 417, as on the asynchronous path.
                        callback.onErrorMessage(false, 417, headers, message);
                    }
                    catch (Exception ex) {

                    }

                    try {
                        callback.onFailure(417, headers, message);
                    }
                    catch (Exception ex) {

                    }
                }
            }
        }
        catch (Exception e) {
            // Reached when execute throws, for example on a timeout. The 503 is hard-coded and was
            // not sent by a server.
            if (callback != null) {
                String message = e.getMessage();
                final Map<String, List<String>> headers = new HashMap<>();
                try {
                    callback.onErrorMessage(false, 503, headers, message);
                }
                catch (Exception ex) {

                }

                try {
                    callback.onFailure(503, headers, message);
                }
                catch (Exception ex) {

                }
            }
        }
        finally {
            // Closed even when callback is null, so every executed response is released.
            if (body != null) {
                try {
                    body.close();
                }
                catch (Exception e) {

                }
            }
        }
    }

    public <T> long get(String uri,Map<String,String> params, Map<String, String> headers, final ResponseCallback<T> callback) {
        // Set to false by a data-remove-tag header. The call is then neither recorded in
        // requestTags nor reachable by cancelAll.
        boolean addTag = true;
        if (params != null && params.size() > 0) {

            HttpParams.Builder formBodyBuilder = new HttpParams.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }

            // The first character of toQueryString's result is dropped, and the rest is appended
            // after a "?".
            String paramters = formBodyBuilder.toQueryString().substring(1);
            uri += ("?" + paramters);
        }

        long requestId = nextRequestId();
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            // Connectivity is checked here and again in the interceptor. When offline,
            // data-refresh gets no special handling and is sent as an ordinary header.
            boolean networkConnected = NetworkUtils.isNetworkAvailable(StoragePaths.getContext());

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (networkConnected && "data-refresh".equalsIgnoreCase(entry.getKey())) {
                    //有网络且要求刷新时，重新设置缓存策略
                    builder.cacheControl(new CacheControl
                            .Builder()
                            .noCache()
                            .build());
                    // Both control headers, data-refresh and data-remove-tag, are consumed here
                    // and never reach the server. Every other caller header is copied, including
                    // data-expires, which the interceptor reads.
                    continue;
                }

                if ("data-remove-tag".equalsIgnoreCase(entry.getKey())) {
                    //若不将此请求加至请求标记列表中，防止被中途取消掉
                    //无法执行callback，而onStart没有匹配的onFailure
                    addTag = false;
                    continue;
                }

                // builder.header replaces rather than adds, so the fixed Charset, Content-type and
                // client-info headers below override caller values of the same name.
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        builder.header("Charset", "utf-8");
        builder.header("Content-type", "application/json");
        builder.header("client-info", StoragePaths.getDeviceInfo());
        builder.url(uri);
        // The tag is a boxed Long, the type cancelByTag compares against.
        builder.tag(requestId);
        Request request = builder.build();

        // onStart runs synchronously on the caller's thread before enqueue, so it always comes
        // before any result callback.
        if (callback != null) {
            try {
                callback.onStart();
            }
            catch (Exception e) {
            }
        }

        // Recorded before enqueue, so a cancelAll issued right after get returns still finds it.
        if (addTag) {
            ApiClient.getInstance().addRequestTag(requestId);
        }

        // Passing 0 tells CallbackWrapper not to touch requestTags for an untracked call.
        client.newCall(request).enqueue(new CallbackWrapper<>(addTag ? requestId : 0, callback));
        return requestId;
    }

    public <T> long getByApi(String apiName,Map<String,String> params, Map<String, String> headers, final ResponseCallback<T> callback) {
        // Unknown api names return -1 and nothing is sent. A caller-supplied headers map is
        // modified in place: Charset, Content-type and data-expires (from info.getE()) are put
        // into it. get then copies data-expires onto the request for the interceptor.
        ApiInfoEntity info = ApiConfig.getApiInfo(apiName);
        String fullUri = null;
        if (info != null) {
            fullUri = ApiConfig.getCommonBaseUrl() + info.getP();

            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.put("Charset", "utf-8");
            headers.put("Content-type", "application/json");
            headers.put("data-expires", String.valueOf(info.getE()));
        }
        if (fullUri == null) {
            return -1;
        }
        return get(fullUri,params,headers,callback);
    }

    public <T> long getByApiRefresh(boolean refresh,String apiName,Map<String,String> params, Map<String, String> headers, final ResponseCallback<T> callback) {
        // Works like getByApi, and also adds data-refresh when refresh is true; get turns that
        // into a no-cache request while online. A data-refresh key already in the caller's map is
        // kept even when refresh is false.
        ApiInfoEntity info = ApiConfig.getApiInfo(apiName);
        String fullUri = null;
        if (info != null) {
            fullUri = ApiConfig.getCommonBaseUrl() + info.getP();

            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.put("Charset", "utf-8");
            headers.put("Content-type", "application/json");
            headers.put("data-expires", String.valueOf(info.getE()));

            if(refresh){
                headers.put("data-refresh", "1");
            }
        }
        if (fullUri == null) {
            return -1;
        }
        return get(fullUri,params,headers,callback);
    }


    /**
     * 基于RESTFull POST方式提交数据
     *
     * @param uri 数据发送地址Url
     * @param headers 数据头部对象
     * @param params 数据请求参数，经Json序列化后作为请求体
     * @param callback 请求回调
     */
    public <T> long postCall(String uri, Map<String, String> params,Map<String, String> headers, final ResponseCallback<T> callback) {

        // The nanoTime value is both the return value and the request tag, so cancelByTag with it
        // can cancel this call. It is never added to requestTags, so cancelAll skips it.
        long requestId = System.nanoTime();

        Request.Builder builder = new Request.Builder();

        if (params == null) {
            params = new HashMap<>();
        }

        // params are serialised as a JSON object, and null becomes an empty map, giving the body
        // {}. Values are strings, so {age=3} is sent as {"age":"3"}.
        String paramString = new com.google.gson.Gson().toJson(params);
        RequestBody requestBody = RequestBody.create(jsonMediaType, paramString);
        builder.post(requestBody);
        // Caller headers are copied as given. data-refresh and data-remove-tag have no special
        // meaning here.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        builder.header("client-info", StoragePaths.getDeviceInfo());

        builder.url(uri);
        builder.tag(requestId);
        Request request = builder.build();

        if (callback != null) {
            try {
                callback.onStart();
            }
            catch (Exception e) {
            }
        }

        client.newCall(request).enqueue(new CallbackWrapper<>(0, callback));

        return requestId;
    }

    public <T> long postByApi(String apiName,Map<String,String> params, Map<String, String> headers, final ResponseCallback<T> callback) {
        // No data-expires header is added here, unlike getByApi, so the online interceptor leaves
        // the server's caching headers as they are.
        ApiInfoEntity info = ApiConfig.getApiInfo(apiName);
        String fullUri = null;
        if (info != null) {
            fullUri = ApiConfig.getCommonBaseUrl() + info.getP();
        }
        if (fullUri == null) {
            return -1;
        }
        return postCall(fullUri,params,headers,callback);
    }

    /**
     * 基于RESTFull PUT方式提交数据
     * @param uri 数据发送地址Url
     * @param headers 数据头部对象
     * @param params 数据请求参数，经Json序列化后作为请求体
     * @param callback 请求回调
     */
    public <T> long put(String uri, Map<String, String> params,Map<String, String> headers, final ResponseCallback<T> callback) {

        // Same flow as postCall but with PUT: the nanoTime value is the tag, and the call stays
        // out of requestTags.
        long requestId = System.nanoTime();

        Request.Builder builder = new Request.Builder();

        if (params == null) {
            params = new HashMap<>();
        }

        String paramString = new com.google.gson.Gson().toJson(params);
        RequestBody requestBody = RequestBody.create(jsonMediaType, paramString);
        builder.put(requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        builder.header("client-info", StoragePaths.getDeviceInfo());

        builder.url(uri);
        builder.tag(requestId);
        Request request = builder.build();

        if (callback != null) {
            try {
                callback.onStart();
            }
            catch (Exception e) {
            }
        }

        client.newCall(request).enqueue(new CallbackWrapper<>(0, callback));

        return requestId;
    }

    public <T> long putByApi(String apiName, Map<String, String> params,Map<String, String> headers,  final ResponseCallback<T> callback) {
        // Returns -1 for unknown names. Headers are passed on unchanged.
        ApiInfoEntity info = ApiConfig.getApiInfo(apiName);
        String fullUri = null;
        if (info != null) {
            fullUri = ApiConfig.getCommonBaseUrl() + info.getP();
        }
        if (fullUri == null) {
            return -1;
        }
        return put(fullUri,params,headers,callback);
    }

    //同步阻塞执行，回调在当前线程执行
    public <T> Call postCallWithDispatch(String uri , Map<String, String> params,Map<String, String> headers, final ResponseCallback<T> callback) {

        // No tag is set. The call runs inside this method, so it blocks the calling thread until a
        // response arrives or a timeout occurs.
        Request.Builder builder = new Request.Builder();

        if (params == null) {
            params = new HashMap<>();
        }

        String paramString = new com.google.gson.Gson().toJson(params);
        RequestBody requestBody = RequestBody.create(jsonMediaType, paramString);
        builder.post(requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        builder.header("client-info", StoragePaths.getDeviceInfo());

        builder.url(uri);
        Request request = builder.build();

        if (callback != null) {
            try {
                callback.onStart();
            }
            catch (Exception e) {
            }
        }

        Call call = client.newCall(request);

        dispatchResponse(call, callback);

        // The returned Call has already been executed. Calling execute on it again makes OkHttp
        // throw IllegalStateException.
        return call;
    }



    public <T> Call postCallByApi(String apiName, Map<String, String> params,Map<String, String> headers, final ResponseCallback<T> callback) {
        // Returns null instead of a Call for unknown names.
        ApiInfoEntity info = ApiConfig.getApiInfo(apiName);
        String fullUri = null;
        if (info != null) {
            fullUri = ApiConfig.getCommonBaseUrl() + info.getP();
        }
        if (fullUri == null) {
            return null;
        }
        return postCallWithDispatch(fullUri, params,headers, callback);
    }


    /**
     * 基于RESTFull方式提交无请求体的请求
     *
     * @param uri 数据发送地址Url
     * @param headers 数据头部对象
     * @param callback 请求回调
     */
    public <T> long delete(String uri, Map<String, String> headers, final ResponseCallback<T> callback) {

        // The nanoTime value becomes the tag, so cancelByTag can reach this call. builder.delete()
        // with no argument sends an empty body. The fixed Charset and Content-type headers are set
        // after the caller's, so they replace any of the same name.
        long requestId = System.nanoTime();

        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }

        }
        builder.header("Charset", "utf-8");
        builder.header("Content-type", "application/json");
        builder.header("client-info", StoragePaths.getDeviceInfo());

        builder.url(uri);
        builder.tag(requestId);
        builder.delete();

        Request request = builder.build();

        if (callback != null) {
            try {
                callback.onStart();
            }
            catch (Exception e) {
            }
        }

        client.newCall(request).enqueue(new CallbackWrapper<>(0, callback));

        return requestId;
    }

    /**
     * 基于RESTFull POST方式提交附件
     * @param uri 数据发送地址Url
     * @param name 文件字段名
     * @param file 上传的文件绝对路径
     * @param data 附带的表单字段
     */
    public <T> long uploadFile(String uri,String name, String file, Map<String, String> data,Map<String, String> headers, final ResponseCallback<T> callback) {
        // The returned nanoTime value is not set as the request tag. cancelByTag cannot match this
        // call, and it is not in requestTags.
        long requestId = System.nanoTime();

        Request.Builder builder = new Request.Builder();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        multipartBuilder.setType(MultipartBody.FORM);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Each form field becomes its own part with no content type, and its key is placed
                // inside the quotes as given.
                multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""), RequestBody.create(null, entry.getValue()));
            }
        }

        File f = new File(file);
        // OkHttp opens the file only when it writes the body. A missing path therefore shows up
        // later as an IOException in CallbackWrapper.onFailure with code 503.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), f);
        multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + name + "\";filename=\"" + f.getName() + "\""), fileBody);

        MultipartBody multipartBody = multipartBuilder.build();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        builder.header("client-info", StoragePaths.getDeviceInfo());
        builder.url(uri);
        builder.post(multipartBody);
        Request request = builder.build();

        if (callback != null) {
            try {
                callback.onStart();
            }
            catch (Exception e) {
            }
        }

        client.newCall(request).enqueue(new CallbackWrapper<>(0, callback));

        return requestId;
    }

    /**
     * Adapts OkHttp's Callback to ResponseCallback. On the worker thread it untracks the id and
     * reads the body, then posts each listener call to the main-thread Handler, where the calls
     * run in posting order.
     */
    private static class CallbackWrapper<T> implements Callback {

        /**
         * 0 means the call was never put in requestTags.
         */
        private long requestId = 0;
        private com.solvelix.trainee.callback.ResponseCallback<T> listener = null;

        public CallbackWrapper(long requestId,com.solvelix.trainee.callback.ResponseCallback<T> listener) {

            this.requestId = requestId;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // Untracked first, so the list shrinks even when there is no listener.
            if (requestId > 0) {
                ApiClient.getInstance().removeRequestTag(requestId);
            }

            if (listener != null) {
                String message = e.getMessage();
                final Map<String, List<String>> headers = new HashMap<>();
                // onErrorMessage is posted for every failure with a hard-coded 503 and empty
                // headers. onFailure is skipped when the message is null, "Socket closed" or
                // "Canceled", messages a cancelled call produces. A cancelled call can therefore
                // yield an error message but no onFailure.
                notifyListener(false, 503, headers, message);

                if (message != null
                        && !message.equalsIgnoreCase("Socket closed")
                        && !message.equalsIgnoreCase("Canceled")) {

                    ApiClient.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onFailure(503, new HashMap<String, List<String>>(), message);
                            }
                            catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (requestId > 0) {
                ApiClient.getInstance().removeRequestTag(requestId);
            }

            ResponseBody body = null;
            try {
                body = response.body();

                if (listener != null) {
                    final Map<String, List<String>> headers = response.headers().toMultimap();
                    final int code = response.code();
                    try {
                        boolean success = response.isSuccessful();
                        // The body is read fully here on the worker thread. The posted runnables
                        // hold only the string or the parsed data, so closing the body in finally
                        // does not affect them.
                        final String bodyString = body.string();
                        if (success) {
                            // parseResponse runs on the worker thread, not the main thread. If it
                            // throws, no success notification is posted and the 417 branch runs
                            // instead.
                            final T data = listener.parseResponse(success, code, headers, bodyString);

                            notifyListener(success, code, headers, bodyString);

                            // Posted after notifyListener's runnable on the same Handler, so
                            // onErrorMessage runs before onSuccess.
                            ApiClient.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onSuccess(code, headers, data);
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            });
                        }
                        else {
                            // Decoded as in dispatchResponse. A body that is not a JSON string
                            // throws and is reported as 417.
                            final String message = new com.google.gson.Gson().fromJson(bodyString, String.class);

                            notifyListener(success, code, headers, message);
                            
                            ApiClient.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onFailure(code, headers, message);
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        // 417 is hard-coded and marks a response that arrived but could not be
                        // read or parsed.
                        final String message = e.getMessage();
                        notifyListener(false, 417, headers, message);

                        ApiClient.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onFailure(417, headers, message);
                                }
                                catch (Exception e) {

                                }
                            }
                        });
                    }
                }
            }
            finally {
                if (body != null) {
                    try {
                        body.close();
                    }
                    catch (Exception e) {

                    }
                }
            }
        }

        /**
         * Posts onErrorMessage to the main thread. The listener is not null-checked here because
         * every caller has already checked it.
         */
        private void notifyListener(final boolean isSuccess,final int code,final Map<String, List<String>> headers,final String message) {
            ApiClient.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onErrorMessage(isSuccess, code, headers, message);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
