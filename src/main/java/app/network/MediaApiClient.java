/*
 * Performs the app's HTTP traffic over OkHttp: JSON API calls, image loading into views, and
 * multipart uploads of images, video and audio. The constructor builds two clients with a
 * 60-second timeout. One never follows redirects and serves sendRequest; the other follows them
 * and runs AuthInterceptor for downloads and uploads. The constructor also collects the app and
 * device values that sendRequest sends as headers. sendRequest fills the caller's response object
 * and returns it. The upload methods write a temporary file, post it with an Authorization header,
 * and share one counter that limits retries after 401 or 403 replies.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.exceptions.MultiMediaException;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.util.LogHelper;
import com.gartabex.util.ServerClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.api.ApiConnection;
import app.auth.AuthListenerRegistry;
import app.auth.BaseAuthProvider;
import callbacks.ImageCallback;
import app.elretec.api.ImageLoadListener;
import app.media.ImageCache;
import app.settings.SettingsStore;
import app.ads4.AppInfo;
import app.ads4.FileCipher;
import app.ads4.MediaUtils;
import app.ads4.PackageInfoUtils;
import app.ads4.SessionConfig;

public final class MediaApiClient implements ApiConnection
{
    public static final String TAG = MediaApiClient.class.getSimpleName();
    /**
     * Bound to the main looper, so a cached bitmap posted from another thread is shown on the UI
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OkHttpClient client;
    public final OkHttpClient interceptingClient;
    /**
     * Carries the ContactMethod adapter and is used by sendRequest and buildRequestBody. The
     * upload methods parse their replies with a plain new Gson instead.
     */
    public final Gson gson;
    public final Context context;
    public final SettingsStore sessionStore;
    public AuthListenerRegistry authProvider;
    public final UrlHelper urlHelper;
    public final String platform;
    public final String appVersion;
    public final String deviceModel;
    public final String deviceId;
    public final String sku;
    public final String market;
    public final String network;
    public final String carrier;
    /**
     * Shared by uploadVideo, uploadImage and uploadAudio across threads, so concurrent uploads
     * draw on one budget. Each 401 or 403 reply increments it. The upload methods reset it to 0 on
     * success or when they give up.
     */
    public final AtomicInteger authRetryCount = new AtomicInteger(0);
    /**
     * Read by the constructor for the connect, read and write timeouts of both clients. A later
     * change does not reach the clients already built, only what getTimeout returns.
     */
    public int timeoutMs = 60000;

    /**
     * Builds ContactMethodImpl objects from JSON objects with the keys address, contactMethodType
     * (an integer code) and jid. It writes the private fields by reflection instead of going
     * through a constructor or setters.
     */
    public static final class ContactMethodAdapter implements JsonDeserializer
    {
        /**
         * Maps the wire code to a type: 0 is EMAIL, 1 is PSTN_MOBILE and 2 is TPTN. Any other
         * value, such as 3 or -1, becomes JID rather than failing.
         */
        public final ContactMethod.ContactMethodType toContactMethodType(int ndx) {
            switch (ndx) {
                case 0:
                    return ContactMethod.ContactMethodType.EMAIL;
                case 1:
                    return ContactMethod.ContactMethodType.PSTN_MOBILE;
                case 2:
                    return ContactMethod.ContactMethodType.TPTN;
                default:
                    // anything else defaults to JID
                    return ContactMethod.ContactMethodType.JID;
            }
        }

        @Override
        public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                // The element is cast straight to JsonObject, so a JSON array or primitive in a
                // ContactMethod position ends in a ClassCastException, which is not one of the
                // caught types.
                JsonObject jsonObject = (JsonObject) json;
                // Class.newInstance needs an accessible no-argument constructor. The field names
                // below must match ContactMethodImpl's own declared fields exactly, because
                // getDeclaredField does not search superclasses.
                ContactMethodImpl contactData = ContactMethodImpl.class.newInstance();

                Field field = contactData.getClass().getDeclaredField("address");
                field.setAccessible(true);
                field.set(contactData, jsonObject.get("address").getAsString());

                field = contactData.getClass().getDeclaredField("contactMethodType");
                field.setAccessible(true);
                field.set(contactData, toContactMethodType(jsonObject.get("contactMethodType").getAsInt()));

                field = contactData.getClass().getDeclaredField("jid");
                field.setAccessible(true);
                field.set(contactData, jsonObject.get("jid").getAsString());

                return contactData;
            } catch (InstantiationException e) {
                e.getMessage();
                LogHelper.logInfo();
                return null;
            } catch (IllegalAccessException e) {
                e.getMessage();
                LogHelper.logInfo();
                return null;
            } catch (NoSuchFieldException e) {
                e.getMessage();
                LogHelper.logInfo();
                return null;
            }
        }
    }

    @Override
    public final void destroy() {
        // nothing
    }

    /**
     * Builds the JSON mapper and both HTTP clients before reading app and device values. It then
     * loads the stored tokens through the registry, which must be a BaseAuthProvider because it is
     * cast to one. Last, it installs a new SessionConfig as the ServerClock source.
     */
    public MediaApiClient(
            final Context context,
            final SettingsStore sessionStore,
            final AuthListenerRegistry authProvider,
            final UrlHelper urlHelper)
    {
        this.context = context;
        this.urlHelper = urlHelper;
        this.sessionStore = sessionStore;
        this.authProvider = authProvider;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ContactMethod.class, new ContactMethodAdapter());
        gson = gsonBuilder.create();

        // Redirects are off here so sendRequest sees a 302 itself and can decide whether the
        // Authorization header may go to the new host.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.followRedirects(false);
        clientBuilder.followSslRedirects(false);
        client = clientBuilder.build();

        // client which follows redirects for image download
        OkHttpClient.Builder downloadClientBuilder = new OkHttpClient().newBuilder();
        downloadClientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        downloadClientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        downloadClientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        downloadClientBuilder.retryOnConnectionFailure(true);
        downloadClientBuilder.followRedirects(true);
        downloadClientBuilder.followSslRedirects(true);
        // AuthInterceptor gets the same urlHelper and registry. Requests on this client therefore
        // gain an Authorization header for API URLs when none was set.
        downloadClientBuilder.addInterceptor(new AuthInterceptor(this.urlHelper, authProvider));
        interceptingClient = downloadClientBuilder.build();

        // Both values come from the manifest meta-data and are sent by sendRequest as the platform
        // and market headers.
        platform = PackageInfoUtils.getMetaDataString(context, "platform");
        market = PackageInfoUtils.getMetaDataString(context, "market");
        int versionCode;
        try {
            // An unknown package leaves versionCode at 0, which still produces a usable appversion
            // header.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        String versionCodeString = String.valueOf(versionCode);

        StringBuilder appVersionStringBuilder = new StringBuilder();
        // Keeps only the last five digits of the version code. A versionCode of 1234567 gives the
        // version name plus ".34567". A versionCode of 42 gives ".42", because Math.max clamps the
        // start index at 0.
        appVersionStringBuilder.append(AppInfo.getAppVersion(context)).append(".").append(versionCodeString.substring(Math.max(0, versionCodeString.length() - 5)));
        appVersion = appVersionStringBuilder.toString();
        deviceModel = android.os.Build.MODEL;
        // okhttp refuses a null header value, so a missing ANDROID_ID goes out as an empty udid.
        deviceId = Objects.toString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
        sku = PackageInfoUtils.getPackageNameSafe(context);

        ((BaseAuthProvider) authProvider).loadStoredTokens();
        network = "examplechat";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmpCarrier = tm.getNetworkOperatorName();
        // if there is no carrier information, send "none" instead of an empty value
        carrier = tmpCarrier.isEmpty() ? "none" : tmpCarrier;

        // The assignment is made while holding the ServerClock class lock, pairing with other code
        // that synchronizes on that class. Each new client replaces the previous source.
        SessionConfig serverTimeSource = new SessionConfig();
        synchronized (ServerClock.class) {
            ServerClock.source = serverTimeSource;
        }
    }


    public final synchronized void ensureReady() {
    }


    public final synchronized int getTimeout() {
        return timeoutMs;
    }

    /**
     * Sends one API call synchronously and returns the same response object passed in, filled with
     * code, message, server time, body and, for 2xx, headers. Nothing is thrown. If all three
     * attempts fail with exceptions other than JSON syntax errors, the object may come back
     * unfilled or partly filled.
     */
    @Override
    public final <T extends GartabexRequest, U extends com.gartabex.network.responses.Response>
    U sendRequest(final T requestData, final U requestListener)
    {
        ensureReady();
        int maxRetries = 3;
        getTimeout();

        // Only a thrown exception leads to another attempt. A completed HTTP exchange, whatever
        // its status code, ends the loop through the break below, and so does a JSON syntax error.
        for(int retry=0; retry<maxRetries; retry++) {
            try {
                String api = requestData.getUrl();

                Request.Builder requestBuilder = new Request.Builder()
                        .url(api);

                requestData.getRequestBody();
                // Caller-supplied headers, such as Authorization, are copied unchanged. This
                // client has no interceptor, so they are the only source of that header here.
                for (final GartabexRequest.Header header : (List<GartabexRequest.Header>) requestData.getHeaders()) {
                   requestBuilder.addHeader(header.getKey(), header.getValue());
                }

                // The comparison is case-sensitive. Only "GET" gets a bodiless request; every
                // other method string is sent with the body from buildRequestBody, so a DELETE
                // also carries a JSON body.
                if (requestData.getMethod().equals("GET")) {
                    requestBuilder.get();
                } else {
                    requestBuilder.method(requestData.getMethod(), buildRequestBody(requestData));
                }

                // some global session configuration headers
                requestBuilder.addHeader("platform", this.platform);
                requestBuilder.addHeader("market", this.market);
                requestBuilder.addHeader("appversion", this.appVersion);
                requestBuilder.addHeader("udid", this.deviceId);
                requestBuilder.addHeader("device", this.deviceModel);
                requestBuilder.addHeader("sku", this.sku);
                requestBuilder.addHeader("network", this.network);
                requestBuilder.addHeader("carrier", this.carrier);

                // The session headers above are appended with addHeader after the request's own
                // headers. A request that already sets one of these names therefore sends both
                // values.
                Request request = requestBuilder.build();
                requestData.getUrl();
                LogHelper.logDebug();
                requestData.getMethod();
                LogHelper.logDebug();
                Objects.toString(requestData.getRequestBody());
                LogHelper.logDebug();
                gson.toJson(requestData.getRequestBody());
                LogHelper.logDebug();
                Arrays.toString(requestData.getHeaders().toArray());
                LogHelper.logDebug();

                // execute blocks the calling thread until the reply arrives or the 60-second
                // timeouts expire.
                Response response = client.newCall(request).execute();
                // The body is read fully into a UTF-8 string here and cannot be read from the
                // response again, so every branch below works from this string.
                String stringBodyRespond = new String(response.body().bytes(), StandardCharsets.UTF_8);

                // follow a temporary redirect manually, keeping the request headers
                if (response.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    LogHelper.logDebug();
                    //debugging code
                    response.code();
                    response.message();
                    LogHelper.logDebug();

                    String newUrl = response.headers().get("Location");
                    //debugging code
                    LogHelper.logDebug();

                    // Reusing the original builder keeps the method, body and all headers, so a
                    // redirected POST is sent again as a POST with the same JSON.
                    Request redirectRequest = requestBuilder.url(newUrl).build();
                    if (!urlHelper.isApiUrl(redirectRequest.url().toString())) {
                        // the Authorization header is only sent to the app's servers
                        redirectRequest = redirectRequest.newBuilder()
                                .removeHeader("Authorization")
                                .build();
                    }

                    // Only one 302 is followed. If the redirect target answers with another 302,
                    // that reply falls through to the non-2xx branch with its own body.
                    response = client.newCall(redirectRequest).execute();
                    stringBodyRespond = new String(response.body().bytes(), StandardCharsets.UTF_8);
                }

                //debugging code
                requestData.getUrl();
                LogHelper.logDebug();
                requestData.getUrl();
                response.code();
                response.message();
                LogHelper.logDebug();

                // Code and message are set before any parsing, so they survive a later
                // JsonSyntaxException.
                requestListener.setResponseCode(response.code());
                requestListener.setResponseMessage(response.message());

                //server time stamps are returned to the client in the response headers
                final long serverTimeStamp = parseHttpDate(response.headers().get("Date"));
                // A missing or unparseable Date header yields -1, which is passed on unchanged to
                // ServerClock and to the response object.
                ServerClock.setServerTime(serverTimeStamp);
                requestListener.setServerTimeStamp(serverTimeStamp);

                // 2xx means 200 through 299; HTTP_MULT_CHOICE is 300 and is excluded.
                if (response.code() >= HttpURLConnection.HTTP_OK && response.code() < HttpURLConnection.HTTP_MULT_CHOICE) {
                    // only deal with responses that are not an empty JSON object
                    if (!stringBodyRespond.equalsIgnoreCase("{ }")) {
                        // A body equal to "{ }", compared ignoring case, leaves the response body
                        // unset. Otherwise plain-text requests get the raw string as the body.
                        // JSON requests get both the raw string and an object of
                        // getResponseBodyClass, parsed with the adapter-aware gson.
                        if (!requestData.isResponsePlainText()) {
                            requestListener.setRawResponseBody(stringBodyRespond);
                            requestListener.setResponseBody(gson.fromJson(stringBodyRespond,
                                    requestListener.getResponseBodyClass()));
                        } else {
                            requestListener.setResponseBody(stringBodyRespond);
                        }
                    }

                    // Headers are copied only for 2xx replies: the full multimap, plus the
                    // Location and ETag values, each null when the header is absent.
                    if (response.headers() != null) {
                        requestListener.setResponseHeaders(response.headers().toMultimap());
                        requestListener.setHeaderLocation(response.headers().get("Location"));
                        requestListener.setHeaderETag(response.headers().get("ETag"));

                        //debugging code
                        response.headers().get("Location");
                        LogHelper.logDebug();
                        response.headers().get("ETag");
                        LogHelper.logDebug();
                        response.headers().get("Set-Cookie");
                        LogHelper.logDebug();
                    }
                } else if (response.code() == HttpURLConnection.HTTP_CONFLICT) {
                    // A 409 gets the same body handling as a 2xx, but its headers are not copied.
                    if (!stringBodyRespond.equalsIgnoreCase("{ }")) {
                        if (!requestData.isResponsePlainText()) {
                            requestListener.setRawResponseBody(stringBodyRespond);
                            requestListener.setResponseBody(gson.fromJson(stringBodyRespond,
                                    requestListener.getResponseBodyClass()));
                        } else {
                            requestListener.setResponseBody(stringBodyRespond);
                        }
                    }
                } else {
                    // Every other status code parses the body without the "{ }" check. A body Gson
                    // cannot parse raises JsonSyntaxException, which ends the loop with only code,
                    // message and server time set.
                    if (!requestData.isResponsePlainText()) {
                        requestListener.setRawResponseBody(stringBodyRespond);
                        requestListener.setResponseBody(gson.fromJson(stringBodyRespond,
                                requestListener.getResponseBodyClass()));
                    } else {
                        requestListener.setResponseBody(stringBodyRespond);
                    }
                }
                break;
            } catch(JsonSyntaxException e) {
                // A JSON syntax error is not retried, since resending would return the same body.
                // The response object keeps whatever was set before parsing.
                requestData.getUrl();
                e.toString();
                LogHelper.logInfo();
                break;
            } catch(IllegalStateException e) {
                // Network errors and other exceptions go straight to the next attempt without
                // delay. The request is rebuilt from requestData each time.
                LogHelper.logError();
            } catch(Exception e) {
                LogHelper.logError();
            }
        }

        // Callers get back the very object they passed in, so only its response code tells a
        // success from a failure that was just logged.
        return requestListener;
    }


    /**
     * Shows the image for url in target, trying in order: the in-memory bitmap from cache, a local
     * path that cache resolves for the url, a download keyed by a non-blank mediaKey, and finally
     * Glide or a network download. context must be a Context and target an ImageView. callback
     * must be an ImageCallback or null, and cache an ImageCache, or the casts fail.
     */
    public final void loadImage(final Object context, final String url, final Object target,
                          final String mediaKey, final Object callback, final ImageLoadListener cache) {

        // The whole lookup runs under this object's lock, so concurrent calls queue here.
        // Downloads are only enqueued inside it and finish on OkHttp's threads.
        synchronized (this) {
            if (!(context instanceof Context) || !(target instanceof ImageView)) {
                throw new IllegalArgumentException("{retrieveImageMediaMessage} The parameters are not correct.");
            }

            Context cntxt = (Context) context;
            ImageView imageView = (ImageView) target;
            // The callback is held weakly so a pending download does not keep it alive.
            WeakReference<ImageCallback> imageCallbackRef = new WeakReference<>((ImageCallback) callback);
            Bitmap result = ((ImageCache) cache).getCachedBitmap(url);
            if (result == null) {
                //check if we have a local uri for this url
                String localUri = ((ImageCache) cache).resolvePath(url);
                // A local path wins over the network: the cache loads that file into the view,
                // with the callback passed along.
                if (!TextUtils.isEmpty(localUri)) {
                    final ImageCallback callbackResp = (ImageCallback) callback;
                    if (target != null)
                        ((ImageCache) cache).loadImage(url, localUri, imageView, callbackResp, null);
                } else if (mediaKey != null && mediaKey.trim().length() > 0) {
                    // A whitespace-only mediaKey counts as absent. In this branch the view is
                    // first cleared to a transparent placeholder, since ColorDrawable(0) has zero
                    // alpha, before the download starts.
                    final WeakReference<ImageView> imageViewreference = new WeakReference<ImageView>(imageView);
                    final ColorDrawable defaultDrawable = new ColorDrawable(0);
                    //just checking if we have a cache key(mediaKey)
                    //then proceed with regular download
                    imageView.setImageDrawable(defaultDrawable);

                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url);
                    // The header is set here only for API URLs. Because it is then already
                    // present, AuthInterceptor leaves the request as it is.
                    if (urlHelper.isApiUrl(url)) {
                        requestBuilder.addHeader("Authorization", authProvider.getTokenStore().getAuthorizationHeader());
                    }
                    Request request = requestBuilder.build();
                    // enqueue returns at once. The view is held weakly so the pending download
                    // does not keep the ImageView alive.
                    interceptingClient.newCall(request).enqueue(new ImageFetchCallback(imageCallbackRef, (ImageCache) cache, url, mediaKey, defaultDrawable, imageViewreference));
                }
                //---------------------------------- Load Image when render time -------------------------------------------
                else{
                    final WeakReference<ImageView> imageViewreference = new WeakReference<ImageView>(imageView);
                    final ColorDrawable defaultDrawable = new ColorDrawable(0);
                    if (url.startsWith("content://") || url.startsWith("file://")) {
                        Glide.with(cntxt).load(url).fitCenter().into(imageView);
                    } else {
                        Request.Builder builder = new Request.Builder()
                                .url(url);

                        if (urlHelper.isApiUrl(url)) {
                            builder.addHeader("Authorization", authProvider.getTokenStore().getAuthorizationHeader());
                        }

                        Request request = builder.build();
                        interceptingClient.newCall(request).enqueue(new ImageFetchCallbackInline(imageCallbackRef, (ImageCache) cache, url, mediaKey, defaultDrawable, imageViewreference));
                    }
                }
                //---------------------------------- Load Image when render time -------------------------------------------
            } else {
                // On the main thread, a cached bitmap is applied at once and onSuccess is called
                // if a callback was given. From any other thread it is posted to mainHandler as a
                // BitmapDisplayTask.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    imageView.setImageBitmap(result);
                    if (callback != null)
                        ((ImageCallback) callback).onSuccess();
                } else {
                    mainHandler.post(new BitmapDisplayTask(imageView, result, callback));
                }
            }
        }
    }


    /**
     * Passes a null mediaKey, so an uncached url without a local path always takes the render-time
     * branch of loadImage.
     */
    public final void loadImageWithoutSize(final Object context, final String url, final Object target, final Object callback, final ImageLoadListener cache) {
        loadImage(context, url, target, null, callback, cache);
    }

    /**
     * Encrypts the video into a new file, posts it as multipart form data to url and returns the
     * parsed ImageUpload. It blocks on the network and throws on failures other than 401 or 403.
     * On those two codes it fetches a new ticket and calls itself again.
     */
    public final ImageUpload uploadVideo(String url, String inputVideoPath, ImageLoaderService.MultiMediaAssetType multimediaType, String mimeType, String cipherKey, String thread, String toJid, String fromJid) throws Exception {
        ImageUpload imageUpload;
        String path = Uri.parse(inputVideoPath).getPath();
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("File doesn't exist");
        }
        StringBuilder suffixBuilder = new StringBuilder();
        suffixBuilder.append(MediaUtils.getFileUri(context, "exampleChat_video_" + System.currentTimeMillis(), "Videos").getPath());
        // mimeType must contain a slash. Its subtype becomes the extension, so "video/mp4" yields
        // a name ending in ".mp4".
        suffixBuilder.append(".").append(mimeType.split("/")[1]);
        File cipherVideo = new File(suffixBuilder.toString());
        try {
            // Any failure while encrypting, including an Error, is rethrown as
            // MultiMediaException.
            FileCipher.encryptFile(file, cipherVideo, cipherKey);
        } catch (Throwable e) {
            throw new MultiMediaException(e);
        }
        long pathLength = file.length();
        int noneFlag = MediaUtils.NONE;
        // The size check uses the source file: 1048576 bytes (1 MiB) or more is rejected with
        // MultiMediaException.
        if (pathLength >= 1048576L) {
            throw new MultiMediaException();
        }
        cipherVideo.getName();
        LogHelper.logDebug();
        // raw is "true" only for a non-null, non-empty cipherKey, and the key itself is sent
        // alongside the file.
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mediaFile", cipherVideo.getName(),
                        RequestBody.create(MediaType.parse(mimeType), cipherVideo)).addFormDataPart("mimeType", mimeType)
                .addFormDataPart("assetType", multimediaType.toString())
                .addFormDataPart("raw", cipherKey != null && cipherKey.length() > 0 ? String.valueOf(true) : String.valueOf(false))
                .addFormDataPart("cipherKey", cipherKey)
                .addFormDataPart("isSms", "true")
                .addFormDataPart("thread", thread)
                .addFormDataPart("toJid", toJid)
                .addFormDataPart("fromJid", fromJid)
                .addFormDataPart("network", network)
                .build();
        // The Authorization header is set for any url, not only API URLs, and AuthInterceptor then
        // leaves it in place.
        Request request = new Request.Builder()
                .addHeader("Authorization", authProvider.getTokenStore().getAuthorizationHeader())
                .url(url)
                .post(multipartBody)
                .build();

        Response response = interceptingClient.newCall(request).execute();

        if (response.code() == 403
                || response.code() == 401) {
            LogHelper.logDebug();

            response.close();
            // First 401 or 403: the shared count becomes 1 and the call retries. Second: the count
            // becomes 2 and it retries again. Third: the count reaches 3, is reset to 0, and an
            // authorization exception is thrown. Each retry is a recursive call that fetches a new
            // ticket first and encrypts the source again.
            if (context != null && authRetryCount.addAndGet(1) < 3) {
                authProvider.fetchTicket();
                imageUpload = uploadVideo(url, inputVideoPath, multimediaType, mimeType, cipherKey, thread, toJid, fromJid);
            } else {
                authRetryCount.set(0);
                throw new GartabexAuthorizationException("");
            }
        } else {
            authRetryCount.set(0);
            // The encrypted temporary file is deleted once a non-auth reply arrives, whether or
            // not the upload succeeded.
            cipherVideo.delete();
            if (!response.isSuccessful()) {
                response.close();
                throw new Exception("assetUpload Failed: " + response.toString());
            }
            // The reply is parsed with a plain Gson, without the ContactMethod adapter.
            String jsonResponse = response.body().string();
            LogHelper.logDebug();
            Gson gson = new Gson();
            imageUpload = gson.fromJson(jsonResponse, ImageUpload.class);
        }
        return imageUpload;
    }


    /**
     * Loads the picture from a content URI, a /storage path, a file URI or a web URL. It shrinks
     * the picture to fit 720 by 1080 when it is larger, and writes it to a new file, encrypted
     * when cipherKey is non-empty. It then posts that file as multipart form data, using the same
     * shared 401/403 retry rule as the other uploads.
     */
    public final ImageUpload uploadImage(String url, String inputImageAssetUrl, ImageLoaderService.MultiMediaAssetType multimediaType, String mimeType, String cipherKey, String thread, String toJid, String fromJid) throws Exception {
        ImageUpload imageUpload;
        OkHttpClient httpclient;
        Response response;
        File imageFile;
        byte[] imageByteArray;
        int requestedImageWidth = 720;
        int requestedImageHeight = 1080;
        Context mContext = context;
        int noneFlag = MediaUtils.NONE;
        OutputStream output = null;
        try {
            // A fresh client with OkHttp defaults, no interceptor and no custom timeouts, used
            // only to fetch web URLs.
            httpclient = new OkHttpClient();

            if (inputImageAssetUrl.startsWith("content://")) {
                Bitmap bm = Glide.with(mContext).asBitmap().load(inputImageAssetUrl).submit().get();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                imageByteArray = bytes.toByteArray();
                bytes.close();
            } else if (inputImageAssetUrl.startsWith("/storage")) {
                Bitmap bm = Glide.with(mContext).asBitmap().load(inputImageAssetUrl).submit().get();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                imageByteArray = bytes.toByteArray();
            } else if (inputImageAssetUrl.startsWith("file://")) {
                Bitmap bm = Glide.with(mContext).asBitmap().load(inputImageAssetUrl).submit().get();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                imageByteArray = bytes.toByteArray();
            } else {
                // Any other string is fetched as a URL, and the raw response bytes are used as the
                // image.
                Request request = new Request.Builder().url(inputImageAssetUrl).build();
                Response httpResponse = httpclient.newCall(request).execute();
                imageByteArray = httpResponse.body().bytes();
            }
            StringBuilder suffixBuilder = new StringBuilder();
            // The file goes under the app's Images location with a timestamped name and the mime
            // subtype as its extension, so "image/jpeg" gives ".jpeg".
            suffixBuilder.append(MediaUtils.getFileUri(mContext, "exampleChat_picture_" + System.currentTimeMillis(), "Images").getPath());
            suffixBuilder.append(".").append(mimeType.split("/")[1]);
            imageFile = new File(suffixBuilder.toString());
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            OutputStream outputStream;
            output = new FileOutputStream(imageFile);
            outputStream = output;
            // With a non-empty key, every write below goes through the cipher stream that wraps
            // the file stream.
            if (cipherKey != null && cipherKey.length() > 0) {
                outputStream = FileCipher.wrapStream(cipherKey, output);
            }

            // GIFs and both sticker types are stored byte for byte, so GIF frames are not lost to
            // a single-bitmap decode. Everything else is decoded and possibly resized.
            if (mimeType.equalsIgnoreCase("image/gif") || multimediaType.equals(ImageLoaderService.MultiMediaAssetType.StickersLol) || multimediaType.equals(ImageLoaderService.MultiMediaAssetType.Stickers)) {
                // copy to file
                outputStream.write(imageByteArray, 0, imageByteArray.length);
                outputStream.close();
            } else {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;

                // Decode dimensions without loading the full bitmap
                BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, bitmapOptions);
                int outWidth = bitmapOptions.outWidth;
                int outHeight = bitmapOptions.outHeight;
                int newWidth;
                int newHeight;
                // BitmapFactory reports bytes it cannot decode as non-positive bounds, which
                // become a MultiMediaException.
                if (outWidth <= 0 || outHeight <= 0) {
                    throw new MultiMediaException();
                } else if (outWidth > requestedImageWidth || outHeight > requestedImageHeight) {

                    // The longer side drives the target size. 4000x3000 gives 720 wide and
                    // 3000*720/4000 = 540 high, while 3000x4000 gives 1080 high and 3000*1080/4000
                    // = 810 wide. Equal sides take the height branch, so 2000x2000 becomes
                    // 1080x1080.
                    if (outWidth > outHeight) {
                        newWidth = requestedImageWidth;
                        newHeight = (outHeight * newWidth) / outWidth;
                    } else {
                        newHeight = requestedImageHeight;
                        newWidth = (outWidth * newHeight) / outHeight;
                    }

                    // Sub-sampling to reduce memory usage
                    bitmapOptions.inSampleSize = 1;
                    // Both halved sides must stay at or above the target. For 4000x3000 with
                    // target 720x540: 2000x1500 fits, sample 2; 1000x750 fits, sample 4; 500 is
                    // below 720, so decoding uses inSampleSize 4 and yields about 1000x750.
                    while ((outWidth >>= 1) >= newWidth && (outHeight >>= 1) >= newHeight) {
                        // keep dividing by 2 until we find the resolution that is closet to
                        // but not smaller than the new size
                        bitmapOptions.inSampleSize <<= 1;
                    }
                    bitmapOptions.inJustDecodeBounds = false;
                    Matrix mutationMatrix = new Matrix();

                    Bitmap originalBitmap = null;
                    // Up to four decode attempts. Each OutOfMemoryError requests a GC and doubles
                    // the sample size, and the fourth failure is rethrown, becoming
                    // MultiMediaException below.
                    for (int i = 0; i < 4; i++) {
                        try {
                            originalBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, bitmapOptions);
                            break;
                        } catch (OutOfMemoryError ex) {
                            if (i == 3) {
                                throw ex;
                            }
                            System.gc();
                            bitmapOptions.inSampleSize <<= 1;
                        }
                    }

                    // The matrix scales the decoded bitmap to the target size; in the 1000x750
                    // example both factors are 720/1000 = 540/750 = 0.72. If sampling already
                    // reached the target, the matrix stays identity and no copy is made.
                    if (newWidth < originalBitmap.getWidth() || newHeight < originalBitmap.getHeight()) {
                        float widthScale = newWidth / (float) originalBitmap.getWidth();
                        float heightScale = newHeight / (float) originalBitmap.getHeight();
                        mutationMatrix.preScale(widthScale, heightScale);
                    }
                    Bitmap finalBitmap = originalBitmap;

                    if (!mutationMatrix.isIdentity()) {
                        // fall back to the unscaled bitmap when scaling runs out of memory
                        try {
                            finalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                                    originalBitmap.getHeight(), mutationMatrix, true);
                        } catch (OutOfMemoryError ex) {
                            //continue with original bitmap
                        }
                    }
                    // The decoded bitmap is recycled only when a scaled copy replaced it, so the
                    // bitmap to be compressed is never recycled before use.
                    if (originalBitmap != finalBitmap) {
                        originalBitmap.recycle();
                    }

                    // PNG is written lossless at quality 100. Every other type is written as JPEG
                    // at quality 75, while the file extension still follows mimeType.
                    if (mimeType.equalsIgnoreCase("image/png")) {
                        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } else {
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                    }
                    outputStream.close();
                    finalBitmap.recycle();
                } else {
                    // Images already within 720 by 1080 are written from the bytes obtained above,
                    // without decoding.
                    outputStream.write(imageByteArray, 0, imageByteArray.length);
                    outputStream.close();
                }
            }
        } catch (OutOfMemoryError e) {
            // Any OutOfMemoryError, including the one rethrown after four decode attempts, is
            // reported as MultiMediaException.
            throw new MultiMediaException(e);
        } catch (Exception e) {
            // MultiMediaException passes through unchanged, and any other exception is logged and
            // wrapped. Callers therefore only see MultiMediaException from the preparation stage.
            if (e instanceof MultiMediaException) {
                throw (MultiMediaException) e;
            }
            LogHelper.logError();
            throw new MultiMediaException(e);
        } finally {
            // Closes the file stream whatever happened. A second close after outputStream.close
            // has no effect on a FileOutputStream.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
        imageFile.getName();
        LogHelper.logDebug();
        // Carries the same form fields as the video and audio uploads; the builder does not care
        // that setType comes after the first part.
        RequestBody multipartBody = new MultipartBody.Builder()
                .addFormDataPart("mediaFile", imageFile.getName(),
                        RequestBody.create(MediaType.parse(mimeType), imageFile))
                .setType(MultipartBody.FORM)
                .addFormDataPart("mimeType", mimeType)
                .addFormDataPart("assetType", multimediaType.toString())
                .addFormDataPart("raw", cipherKey != null && cipherKey.length() > 0 ? String.valueOf(true) : String.valueOf(false))
                .addFormDataPart("cipherKey", cipherKey)
                .addFormDataPart("isSms", "true")
                .addFormDataPart("thread", thread)
                .addFormDataPart("toJid", toJid)
                .addFormDataPart("fromJid", fromJid)
                .addFormDataPart("network", network)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", authProvider.getTokenStore().getAuthorizationHeader())
                .url(url)
                .post(multipartBody)
                .build();
        // On success the counter is reset and the JSON reply is parsed with a plain Gson. A 401 or
        // 403 retries through a recursive call that rebuilds and rewrites the image from the
        // source. Any other failure throws without resetting the counter.
        response = interceptingClient.newCall(request).execute();
        if (response.isSuccessful()) {
            authRetryCount.set(0);
            String jsonResponse = response.body().string();
            Gson gson = new Gson();
            imageUpload = gson.fromJson(jsonResponse, ImageUpload.class);

        } else {
            response.close();
            if (response.code() == 403
                    || response.code() == 401) {
                LogHelper.logDebug();

                if (context != null && authRetryCount.addAndGet(1) < 3) {
                    authProvider.fetchTicket();
                    imageUpload = uploadImage(url, inputImageAssetUrl, multimediaType, mimeType, cipherKey, thread, toJid, fromJid);
                } else {
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            } else {
                throw new Exception("assetUpload Failed: " + response.toString());
            }
        }
        return imageUpload;
    }


    /**
     * Follows the same flow as uploadVideo, with the temporary copy placed under Audio. It
     * encrypts the source and rejects sources of 1048576 bytes or more. It then posts the copy and
     * retries on 401/403 through the shared counter. On any other reply it deletes the copy and
     * parses the ImageUpload.
     */
    public final ImageUpload uploadAudio(String url, String inputVoiceAssetUrl, ImageLoaderService.MultiMediaAssetType multimediaType, String mimeType, String cipherKey, String thread, String toJid, String fromJid) throws Exception {
        ImageUpload imageUpload;
        String path = Uri.parse(inputVoiceAssetUrl).getPath();
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("File doesn't exist");
        }
        StringBuilder suffixBuilder = new StringBuilder();
        suffixBuilder.append(MediaUtils.getFileUri(context, "exampleChat_audio_" + System.currentTimeMillis(), "Audio").getPath());
        suffixBuilder.append(".").append(mimeType.split("/")[1]);
        File cipherVideo = new File(suffixBuilder.toString());
        try {
            FileCipher.encryptFile(file, cipherVideo, cipherKey);
        } catch (Throwable e) {
            throw new MultiMediaException(e);
        }
        long pathLength = file.length();
        int noneFlag = MediaUtils.NONE;
        if (pathLength >= 1048576L) {
            throw new MultiMediaException();
        }
        cipherVideo.getName();
        LogHelper.logDebug();
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mediaFile", cipherVideo.getName(),
                        RequestBody.create(MediaType.parse(mimeType), cipherVideo)).addFormDataPart("mimeType", mimeType)
                .addFormDataPart("assetType", multimediaType.toString())
                .addFormDataPart("raw", cipherKey != null && cipherKey.length() > 0 ? String.valueOf(true) : String.valueOf(false))
                .addFormDataPart("cipherKey", cipherKey)
                .addFormDataPart("isSms", "true")
                .addFormDataPart("thread", thread)
                .addFormDataPart("toJid", toJid)
                .addFormDataPart("fromJid", fromJid)
                .addFormDataPart("network", network)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", authProvider.getTokenStore().getAuthorizationHeader())
                .url(url)
                .post(multipartBody)
                .build();

        Response response = interceptingClient.newCall(request).execute();

        if (response.code() == 403
                || response.code() == 401) {
            LogHelper.logDebug();

            response.close();
            if (context != null && authRetryCount.addAndGet(1) < 3) {
                authProvider.fetchTicket();
                imageUpload = uploadAudio(url, inputVoiceAssetUrl, multimediaType, mimeType, cipherKey, thread, toJid, fromJid);
            } else {
                authRetryCount.set(0);
                throw new GartabexAuthorizationException("");
            }
        } else {
            authRetryCount.set(0);
            cipherVideo.delete();
            if (!response.isSuccessful()) {
                response.close();
                throw new Exception("assetUpload Failed: " + response.toString());
            }
            String jsonResponse = response.body().string();
            LogHelper.logDebug();
            Gson gson = new Gson();
            imageUpload = gson.fromJson(jsonResponse, ImageUpload.class);
        }
        return imageUpload;
    }


    /**
     * Parses an HTTP Date header into epoch milliseconds and returns -1 for a null, empty or
     * unparseable value. On a parse failure it also prints the stack trace.
     */
    public final long parseHttpDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return -1;
        }

        // A new formatter per call avoids sharing a SimpleDateFormat between threads. Locale.US
        // keeps day and month names in English, and the three-letter year pattern still parses a
        // four-digit year.
        SimpleDateFormat serverFormatter = new SimpleDateFormat("EEE, dd MMM yyy HH:mm:ss zzz", Locale.US);
        try {
            Date date = serverFormatter.parse(dateStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A String body is sent as-is with the application/json type, so it must already be JSON. Any
     * other object is serialized with the adapter-aware gson, and a null body is written as the
     * text null.
     */
    public final <T extends GartabexRequest> RequestBody buildRequestBody(T requestData) {
        RequestBody requestBody;

        if(requestData.getRequestBody() instanceof String) {
            String data = (String) requestData.getRequestBody();
            requestBody = RequestBody.create(MediaType.parse("application/json"), data);
        } else {
            String data = gson.toJson(requestData.getRequestBody());
            requestBody = RequestBody.create(MediaType.parse("application/json"), data);
        }

        return requestBody;
    }

}
