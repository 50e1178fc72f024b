/*
 * Sends the app's API requests as JSON over HTTP, uploads encrypted image, video and audio files
 * as multipart forms, and loads remote or local images into views. The constructor builds two HTTP
 * clients and collects device and app values once. The first client follows no redirects and
 * serves sendRequest, which adds those values as headers, handles a 302 itself, records server
 * time from the Date header and fills the caller's Response. The second follows redirects, runs an
 * AuthInterceptor, and serves the upload methods, image loading and the Picasso downloader. The
 * upload methods share authRetryCount: on 401 or 403 they fetch a fresh ticket and call themselves
 * again until the count runs out.
 */
package com.gartabex.android.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.exceptions.MultiMediaException;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.network.responses.Response;
import com.squareup.picasso.Picasso;

import core.client.android.cache.ImageCache;
import core.client.android.config.app.AppInfo;
import app.elretec.api.ImageLoadListener;
import core.client.android.network.AuthImageCallback;
import core.client.android.network.AuthInterceptor;
import core.client.android.network.BitmapDisplayRunnable;
import core.client.android.network.ImageCallback;
import core.client.android.network.UrlConfig;
import core.client.android.util.FileEncryptor;
import core.client.android.util.MediaFiles;
import core.client.android.util.TimeSyncListener;
import core.client.android.util.VersionUtils;
import core.client.component.app.AppComponent;
import core.client.image.ImageStore;
import core.client.network.NetworkService;
import core.client.network.auth.TicketProvider;
import core.client.storage.Storage;
import core.client.util.Log;
import core.client.util.TimeSync;
import d.u.b.G;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class IonNetwork implements NetworkService {

    /**
     * One main-thread Handler shared by every instance, so code running on a background thread can
     * hand bitmap display back to the UI thread.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static final String TAG = IonNetwork.class.getSimpleName();

    /**
     * Number of attempts sendRequest's loop makes; it is read through the synchronized getter.
     */
    public int retries = 3;

    /**
     * Registered with the ContactMethod deserializer, so any ContactMethod in a parsed response
     * body goes through the reflection-based reader below; the upload methods parse with a plain
     * Gson instead.
     */
    public Gson gson;
    public Context context;

    /**
     * These header values are computed once in the constructor and attached to every request
     * sendRequest builds.
     */
    public final String platform;
    public final String market;
    public final String version;
    public final String device;
    public final String udid;
    public final String sku;
    public final String network;
    public final String carrier;

    /**
     * Because this client never follows redirects, a 302 reaches sendRequest's own handling, which
     * rewrites the Location before following it.
     */
    public final OkHttpClient client;

    //Intercepting client
    public final OkHttpClient interceptingClient;

    //Global image downloader
    public Picasso picasso;

    /**
     * Cast to UrlConfig in the constructor and in loadImage, so the instance passed in must be a
     * UrlConfig or those casts throw ClassCastException.
     */
    public final UrlHelper urlHelper;

    /**
     * One counter shared by all three upload methods and by concurrent calls; it rises on each 401
     * or 403 and goes back to 0 on any other status or when an upload gives up.
     */
    public AtomicInteger authRetryCount = new AtomicInteger(0);

    /**
     * Defaults to 60000 ms; setTimeoutMs maps negative values back to this default.
     */
    public int timeoutMs = 60000;

    /**
     * Field order matters here: interceptingClient must be assigned before initPicasso runs,
     * because initPicasso hands that field to the Picasso downloader.
     */
    public IonNetwork(Context context, Storage storage, UrlHelper urlHelper) {
        this.context = context;
        this.urlHelper = urlHelper;
        gson = new GsonBuilder()
                .registerTypeAdapter(ContactMethod.class, new ContactMethodDeserializer())
                .create();

        // Create client
        client = new OkHttpClient().newBuilder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(false)
                .followSslRedirects(false)
                .build();

        // Used for uploads, image loads and Picasso; the interceptor is given this service, the
        // URL helper and storage, and redirects are followed automatically.
        interceptingClient = new OkHttpClient().newBuilder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .addInterceptor(new AuthInterceptor(this, urlHelper, storage))
                .build();

        // If the Picasso build fails, picasso stays null and loadImage tries again on its next
        // call.
        initPicasso(context);

        // Set data for header
        platform = AppInfo.getMetaData(context, "platform");
        market = AppInfo.getMetaData(context, "market");
        // Stays 0 when the package lookup throws, so the version header then ends in ".0".
        int versionCodeNumber = 0;
        try {
            versionCodeNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Version code stays 0
        }
        String versionCode = String.valueOf(versionCodeNumber);
        // The version header is the version name plus the last five digits of the version code,
        // or the whole code when it is shorter.
        // For example, name "5.2" and code 123456789 give "5.2.56789".
        version = VersionUtils.getVersionName(context) + "." + versionCode.substring(Math.max(0, versionCode.length() - 5),versionCode.length());
        device = Build.DEVICE;
        // The device's Settings.Secure ANDROID_ID, sent as the udid header.
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sku = AppInfo.getSku(context);

        // The network header is not the SKU itself but what UrlConfig.getNetworkType returns for
        // it.
        String network = AppInfo.getSku(context);
        this.network = ((UrlConfig)urlHelper).getNetworkType(network);
        // The operator name comes from the telephony service; an empty name becomes "none", so the
        // carrier header is never blank.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrier = telephonyManager.getNetworkOperatorName();
        if (carrier.isEmpty()) {
            carrier = "none";
        }
        this.carrier = carrier;

        // TimeSync is set up here, before sendRequest can call TimeSync.setServerTime with a
        // parsed Date header.
        TimeSync.init(new TimeSyncListener());
    }

    /**
     * @return request retry count
     */
    public final synchronized int getRetryCount() {
        return retries;
    }

    /**
     * Gets the request timeout in milliseconds
     *
     * @return timeout
     */
    public final synchronized int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Initializes Picasso image downloader
     * @param context Context
     */
    public final void initPicasso(Context context) {
        // Any exception during the build is logged and swallowed, so construction never fails
        // because of Picasso.
        try {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new d.o.a.a_2(interceptingClient));
            picasso = builder.build();
        } catch (Exception e) {
            Log.exception(TAG, e);
        }
    }

    /**
     * Sets the request timeout in milliseconds
     *
     * @param timeoutMillis new timeout
     */
    public synchronized void setTimeoutMs(int timeoutMillis) {
        // Only negative values are rejected; zero is stored as is.
        if (timeoutMillis < 0) {
            this.timeoutMs = 60000;
        } else {
            this.timeoutMs = timeoutMillis;
        }
    }

    /**
     * Returns the same Response object it was given, filled with status, server time and,
     * depending on status, parsed body and headers. Every HTTP status returns from inside the
     * loop, so only thrown exceptions other than JsonSyntaxException lead to another attempt.
     */
    public <T extends GartabexRequest, U extends Response> U sendRequest(T gartabexRequest, U response) {
        // Read once before the loop. With 3, two IOExceptions followed by a 200 return on the
        // third pass; three IOExceptions leave the loop and return the response as far as it was
        // filled.
        int tries = getRetryCount();
        getTimeoutMs();
        okhttp3.Response httpResponse = null;
        String responseData = "";

        // Try sending the request up to the retry count
        for (int i = 0; i < tries; i++) {
            try {
                // The builder is rebuilt on each attempt, so a retry never carries headers added
                // by an earlier pass.
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                        .url(gartabexRequest.getUrl());
                gartabexRequest.getRequestBody();
                // The request's own headers go first; the standard headers below are appended
                // after them with addHeader, which keeps duplicates rather than replacing them.
                for (GartabexRequest.Header h : (ArrayList<GartabexRequest.Header>) gartabexRequest.getHeaders()) {
                    builder.addHeader(h.getKey(), h.getValue());
                }
                // The method name is compared case-sensitively; only "GET" is sent without a body,
                // and every other method gets its body from buildRequestBody.
                if (gartabexRequest.getMethod().equals("GET")) {
                    builder.get();
                } else {
                    builder.method(gartabexRequest.getMethod(), buildRequestBody(gartabexRequest));
                }

                builder.addHeader("platform", platform)
                        .addHeader("market", market)
                        .addHeader("appversion", version)
                        .addHeader("udid", udid)
                        .addHeader("device", device)
                        .addHeader("sku", sku)
                        .addHeader("network", network)
                        .addHeader("carrier", carrier);

                okhttp3.Request okHttpRequest = builder.build();
                Log.debug(TAG, " request url: " + gartabexRequest.getUrl());
                Log.debug(TAG, " method: " +  gartabexRequest.getMethod() + ",");
                Log.debug(TAG, " requestBody: " + String.valueOf((Object) gartabexRequest.getRequestBody()));
                Log.debug(TAG, " requestBodyAsJson: " + gson.toJson((Object) gartabexRequest.getRequestBody()));
                Log.debug(TAG, " request Headers " + Arrays.toString(gartabexRequest.getHeaders().toArray()));


                // Blocking call, so sendRequest must run off the main thread, where Android
                // forbids network access.
                httpResponse = client.newCall(okHttpRequest).execute();
                // The body is read fully and decoded as UTF-8 before any status check, so error
                // bodies are available for parsing and logging too.
                responseData = new String(httpResponse.body().bytes(), "UTF-8");
                // Manual management of 302 response with updated location
                if (httpResponse.code() == 302) {
                    // Only one redirect is followed; if the second call also returns 302, it is
                    // treated as the final response. If Location is absent, the exception raised
                    // on the null value sends control to the generic catch and the next attempt.
                    Log.debug(TAG, "redirect response-body: " + responseData);
                    Log.debug(TAG, "redirect response-code: " + httpResponse.code() + "redirect response-message: " +  httpResponse.message());
                    String redirectUrl = httpResponse.headers().get("Location");
                    if (!redirectUrl.contains("projection=inline")) {
                        redirectUrl += redirectUrl.contains("?") ? "&projection=inline" : "?projection=inline";
                    }
                    Log.debug(TAG, "redirection url: " + redirectUrl);
                    // Reusing the builder keeps the method, body and all headers, so only the URL
                    // changes for the redirected call.
                    okhttp3.Request redirectRequest = builder.url(redirectUrl).build();
                    httpResponse = client.newCall(redirectRequest).execute();
                    responseData = new String(httpResponse.body().bytes(), "UTF-8");
                }


                Log.debug(TAG, "response-body: url [" + gartabexRequest.getUrl() + "] " + responseData);
                Log.debug(TAG, "response-code: url [" + gartabexRequest.getUrl() + "] " + httpResponse.code() + " response-message: " + httpResponse.message());
                // Status code and message are recorded for every status, before the branch on the
                // code.
                response.setResponseCode(httpResponse.code());
                response.setResponseMessage(httpResponse.message());

                String dateString = httpResponse.headers().get("Date");
                // parseHttpDate yields -1 when the Date header is missing or unreadable, and that
                // -1 is still passed to TimeSync and stored on the response.
                long serverTime = parseHttpDate(dateString);
                TimeSync.setServerTime(serverTime);
                response.setServerTimeStamp(serverTime);

                //This will capture success cases and return early.
                if (httpResponse.code() >= 200 && httpResponse.code() < 300){
                    // The case-insensitive match is against the exact text "{ }" only; a body of
                    // "{}" or one with other spacing is still parsed.
                    if (!responseData.equalsIgnoreCase("{ }")) {
                        // Plain-text requests store the raw string as the body; JSON requests keep
                        // the raw text and also the object parsed into the response's body class.
                        if(!gartabexRequest.isResponsePlainText()){
                            response.setRawResponseBody(responseData);
                            Object responseBody = gson.fromJson(responseData, response.getResponseBodyClass());
                            response.setResponseBody(responseBody);
                        }else{
                            response.setResponseBody(responseData);
                        }
                    }
                    // Response headers, Location and ETag are copied only on this 2xx path; the
                    // 409 and other-status paths leave them unset.
                    if (httpResponse.headers() != null) {
                        response.setResponseHeaders(httpResponse.headers().toMultimap());
                        response.setHeaderLocation(httpResponse.headers().get("Location"));
                        response.setHeaderETag(httpResponse.headers().get("ETag"));
                        Log.debug(TAG, "response-header-location: " + httpResponse.headers().get("Location"));
                        Log.debug(TAG, "response-header-location: " + httpResponse.headers().get("ETag"));
                        // Only the presence of Set-Cookie is logged, never its value.
                        Log.debug(TAG, "response-set-cookie: " + (httpResponse.headers().get("Set-Cookie") != null ? "[hidden]" : null));
                    }
                    return response;
                }

               else if (httpResponse.code() == 409) {
                    // Conflict: the response body is still parsed for the caller
                    if (!responseData.equalsIgnoreCase("{ }")) {
                        // A 409 is parsed the same way as a success so the caller can read the
                        // conflict payload, but no headers are copied.
                        if(!gartabexRequest.isResponsePlainText()){
                            response.setRawResponseBody(responseData);
                            Object responseBody = gson.fromJson(responseData, response.getResponseBodyClass());
                            response.setResponseBody(responseBody);
                            return response;
                        }else{
                            response.setResponseBody(responseData);
                        }
                    }
                    return response;
                }else{
                    // Try parsing response data
                    if (!gartabexRequest.isResponsePlainText()) {
                        // For any other status the body is parsed without the "{ }" check, into
                        // the same body class used for success; if it is not valid JSON, the
                        // JsonSyntaxException catch below returns the response.
                        response.setRawResponseBody(responseData);
                        Object responseBody = gson.fromJson(responseData, response.getResponseBodyClass());
                        response.setResponseBody(responseBody);
                        return response;
                    } else {
                        response.setResponseBody(responseData);
                        return response;
                    }
                }
            } catch (JsonSyntaxException e) {
                // A malformed JSON body ends the loop at once; the caller still gets the status
                // code, message and, for JSON requests, the raw body set just before parsing.
                Log.error(TAG, "url : " + gartabexRequest.getUrl() + " " + e.toString() + "\n" + responseData);
                return response;
            } catch (IllegalStateException e){
                // Logged and retried, like the generic catch below.
                Log.exception(TAG, e);
            } catch (Exception e) {
                // Unknown error occurred
                Log.exception(TAG, e);
            }
        }
        // Reached only when every attempt threw a non-JSON exception.
        return response;
    }

    @Override
    public void destroy() {
        Context context = this.context;
    }

    /**
     * Returns epoch milliseconds, or -1 for a null or empty header or one that does not match the
     * pattern.
     */
    public final long parseHttpDate(String httpDate){
        if (TextUtils.isEmpty(httpDate)){
            return -1;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps English day and month names parseable on devices with other locales.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyy HH:mm:ss zzz", Locale.US);
        try {
            return sdf.parse(httpDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A String body is sent unchanged, while any other object goes through the configured gson.
     * Either way the body is labelled application/json, so a String is expected to already hold
     * JSON text.
     */
    public final <T extends GartabexRequest> RequestBody buildRequestBody(T gartabexRequest) {
        RequestBody requestBody;

        if (gartabexRequest.getRequestBody() instanceof String) {
            String jsonString = gartabexRequest.getRequestBody();
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        } else {
            String jsonString = gson.toJson((Object) gartabexRequest.getRequestBody());
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        }

        return requestBody;
    }

    /**
     * Posts the file built by MediaFiles.createFile, with the ticket in the Authorization header,
     * and returns the server's JSON parsed into ImageUpload. An auth failure retries with a fresh
     * ticket; any other status is parsed as it comes.
     */
    public ImageUpload uploadImage(String uploadUrl, String imagePath, ImageLoaderService.MultiMediaAssetType imageType, String imageMimeType, String cipherKey, boolean smsSupported, String receiverJid, String toJid, String fromJid, String ticketToken) throws Exception {
        Context ctx = context;
        // Created before the try so the finally block can delete it; if createFile throws, there
        // is no file to delete and the exception goes to the caller.
        File encryptedPhotoFile = MediaFiles.createFile(imagePath, imageType, imageMimeType, cipherKey);
        try {

        // The two branches differ only in isSms and in the extra network part sent when
        // smsSupported is true.
        if (smsSupported) {

            Log.debug(TAG, "uploadImage " + encryptedPhotoFile.getName());

            final RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("mediaFile", encryptedPhotoFile.getName(), RequestBody.create(MediaType.parse(imageMimeType), encryptedPhotoFile))
                    .addFormDataPart("mimeType", imageMimeType)
                    .addFormDataPart("assetType", String.valueOf(imageType.toString()))
                    .addFormDataPart("raw", String.valueOf(cipherKey != null && cipherKey.length() > 0))
                    .addFormDataPart("cipherKey", cipherKey)
                    .addFormDataPart("isSms", "true")
                    .addFormDataPart("thread", receiverJid)
                    .addFormDataPart("toJid", toJid)
                    .addFormDataPart("fromJid", fromJid)
                    .addFormDataPart("network", network)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", String.format("CASST %s", ticketToken))
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            // Synchronous call through the intercepting client, so it must run off the main
            // thread.
            okhttp3.Response response = interceptingClient.newCall(request).execute();
            // The response is closed before retrying so its connection is released. Counting: the
            // first failure makes the count 1 and retries, the second makes it 2 and retries, the
            // third makes it 3, resets it and throws, so there are at most three attempts in all.
            if (response.code() == 403 || response.code() == 401) {
                Log.debug(TAG, "retrying and refreshing the ticket.");
                response.close();
                if (context != null) {
                    int count = authRetryCount.addAndGet(1);
                    if (count < 3) {
                        // The fresh ticket comes from the app component of the application object,
                        // so the application context must be the app's own Application class. The
                        // recursive call builds its own file and deletes it in its own finally.
                        return uploadImage(uploadUrl, imagePath, imageType, imageMimeType, cipherKey, smsSupported, receiverJid, toJid, fromJid,
                                ((TicketProvider) ((AppComponent) ((GartaBexApplication) context.getApplicationContext()).getAppComponent()).ticketProvider).getTicket());
                    } else {
                        authRetryCount.set(0);
                        // The shared counter is reset before throwing so the next upload starts
                        // with a full set of attempts.
                        throw new GartabexAuthorizationException("");
                    }
                } else {
                    // Without a context no new ticket can be fetched, so an auth failure is final
                    // at once.
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            }
            // Any non-auth status, including a server error, resets the counter and has its body
            // parsed as an ImageUpload.
            authRetryCount.set(0);
            // The encrypted copy is also deleted when the method leaves by any path, so a failed
            // upload does not leave it on disk.
            encryptedPhotoFile.delete();
            // A plain Gson is used here, so the ContactMethod adapter registered on the gson field
            // does not apply.
            String jsonString = response.body().string();
            Log.debug(TAG, "uploadImage " + jsonString);
            return new Gson().fromJson(jsonString, ImageUpload.class);
        }else {
            // Same request as the SMS branch, with isSms "false" and no network part.
            Log.debug(TAG, "uploadImage " + encryptedPhotoFile.getName());
            final RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("mediaFile", encryptedPhotoFile.getName(), RequestBody.create(MediaType.parse(imageMimeType), encryptedPhotoFile))
                    .addFormDataPart("mimeType", imageMimeType)
                    .addFormDataPart("assetType", String.valueOf(imageType.toString()))
                    .addFormDataPart("raw", String.valueOf(cipherKey != null && cipherKey.length() > 0))
                    .addFormDataPart("cipherKey", cipherKey)
                    .addFormDataPart("isSms", "false")
                    .addFormDataPart("thread", receiverJid)
                    .addFormDataPart("toJid", toJid)
                    .addFormDataPart("fromJid", fromJid)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", String.format("CASST %s", ticketToken))
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = interceptingClient.newCall(request).execute();
            // Same retry counting as the SMS branch, on the same shared counter.
            if (response.code() == 403 || response.code() == 401) {
                Log.debug(TAG, "retrying and refreshing the ticket.");
                response.close();
                if (context != null) {
                    int count = authRetryCount.addAndGet(1);
                    if (count < 3) {
                        return uploadImage(uploadUrl, imagePath, imageType, imageMimeType, cipherKey, smsSupported, receiverJid, toJid, fromJid,
                                ((TicketProvider) ((AppComponent) ((GartaBexApplication) context.getApplicationContext()).getAppComponent()).ticketProvider).getTicket());
                    } else {
                        authRetryCount.set(0);
                        throw new GartabexAuthorizationException("");
                    }
                } else {
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            }
            authRetryCount.set(0);
            encryptedPhotoFile.delete();
            String jsonString = response.body().string();
            Log.debug(TAG, "uploadImage " + jsonString);
            return new Gson().fromJson(jsonString, ImageUpload.class);
        }
        } finally {
            // Runs on every exit, including exceptions and returns from the recursive retry.
            encryptedPhotoFile.delete();
        }
    }

    public ImageUpload uploadVideo(String uploadUrl, String videoPath, ImageLoaderService.MultiMediaAssetType assetType, String encryptType, String cipherKey, boolean smsSupport, String receiverJid, String toJid, String fromJid, String ticketToken) throws Exception {

        Uri fileUri = Uri.parse(videoPath);
        String path = fileUri.getPath();
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("File doesn't exist");
        }
        // The millisecond timestamp keeps names distinct between uploads, including the recursive
        // retry, which encrypts again into a new file.
        String videoFileName = "gartaBex_video_" + String.valueOf(System.currentTimeMillis());
        File directory = MediaFiles.getDirectory(videoFileName, "Videos");
        // The extension is the MIME subtype, so encryptType must contain a slash. Example:
        // "video/mp4" takes index 1 of the split, "mp4", giving the returned path plus ".mp4".
        String imageFileFullPath = directory.getPath() + "." + encryptType.split("/")[1];
        File encryptedFile = new File(imageFileFullPath);
        try {
            // Any Throwable from encryption, errors included, is wrapped in MultiMediaException.
            FileEncryptor.encrypt(file, encryptedFile, cipherKey);
        } catch (Throwable tr) {
            throw new MultiMediaException(tr);
        }
        // This compares the size of the source file against MediaFiles.maxImageSize.
        if (file.length() >= MediaFiles.maxImageSize) {
            throw new MultiMediaException();
        }

        if (smsSupport) {
            Log.debug(TAG, "uploadFile " + encryptedFile.getName());
            RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("mediaFile", encryptedFile.getName(), RequestBody.create(MediaType.parse(encryptType), encryptedFile))
                    .addFormDataPart("mimeType", encryptType)
                    .addFormDataPart("assetType", String.valueOf(assetType.toString()))
                    .addFormDataPart("raw", String.valueOf(cipherKey != null && cipherKey.length() > 0))
                    .addFormDataPart("cipherKey", cipherKey)
                    .addFormDataPart("isSms", "true")
                    .addFormDataPart("thread", receiverJid)
                    .addFormDataPart("toJid", toJid)
                    .addFormDataPart("fromJid", fromJid)
                    .addFormDataPart("network", network)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", String.format("CASST %s", ticketToken))
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = interceptingClient.newCall(request).execute();
            // Same three-attempt counting on the shared counter as uploadImage; each retry gets a
            // new ticket from the app component.
            if (response.code() == 403 || response.code() == 401) {
                Log.debug(TAG, "retrying and refreshing the ticket.");
                response.close();
                if (context != null) {
                    int count = authRetryCount.addAndGet(1);
                    if (count < 3) {
                        return uploadVideo(uploadUrl, videoPath, assetType, encryptType, cipherKey, smsSupport, receiverJid, toJid,fromJid,
                                ((TicketProvider) ((AppComponent) ((GartaBexApplication) context.getApplicationContext()).getAppComponent()).ticketProvider).getTicket());
                    } else {
                        authRetryCount.set(0);
                        throw new GartabexAuthorizationException("");
                    }
                } else {
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            }
            authRetryCount.set(0);
            // The encrypted file is deleted once a non-auth response has arrived, before the body
            // is read.
            encryptedFile.delete();
            String jsonString = response.body().string();
            Log.debug(TAG, "uploadVideo " + jsonString);
            return new Gson().fromJson(jsonString, ImageUpload.class);
        }else {
            // Same as the SMS branch, but isSms is "false" and the network part is left out.
            Log.debug(TAG, "uploadFile " + encryptedFile.getName());
            RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("mediaFile", encryptedFile.getName(), RequestBody.create(MediaType.parse(encryptType), encryptedFile))
                    .addFormDataPart("mimeType", encryptType)
                    .addFormDataPart("assetType", String.valueOf(assetType.toString()))
                    .addFormDataPart("raw", String.valueOf(cipherKey != null && cipherKey.length() > 0))
                    .addFormDataPart("cipherKey", cipherKey)
                    .addFormDataPart("isSms", "false")
                    .addFormDataPart("thread", receiverJid)
                    .addFormDataPart("toJid", toJid)
                    .addFormDataPart("fromJid", fromJid)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", String.format("CASST %s", ticketToken))
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = interceptingClient.newCall(request).execute();
            // Auth failure here follows the same counting and ticket refresh as the SMS branch.
            if (response.code() == 403 || response.code() == 401) {
                Log.debug(TAG, "retrying and refreshing the ticket.");
                response.close();
                if (context != null) {
                    int count = authRetryCount.addAndGet(1);
                    if (count < 3) {
                        return uploadVideo(uploadUrl, videoPath, assetType, encryptType, cipherKey, smsSupport, receiverJid, toJid,fromJid,
                                ((TicketProvider) ((AppComponent) ((GartaBexApplication) context.getApplicationContext()).getAppComponent()).ticketProvider).getTicket());
                    } else {
                        authRetryCount.set(0);
                        throw new GartabexAuthorizationException("");
                    }
                } else {
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            }
            authRetryCount.set(0);
            encryptedFile.delete();
            String jsonString = response.body().string();
            Log.debug(TAG, "uploadVideo " + jsonString);
            return new Gson().fromJson(jsonString, ImageUpload.class);
        }
    }

    /**
     * Delegates with no thumbnail URL.
     */
    public void loadImage(Object callingObject, String imageUrl, Object imageView, boolean auth, String ticketToken, Object loadListener, ImageStore imageCache) {
        loadImage(callingObject, imageUrl, imageView, null, auth, ticketToken, loadListener, imageCache);
    }

    /**
     * Delegates with no thumbnail and auth set to false.
     */
    public void loadImage(Object callingObject, String imageUrl, Object imageView, String ticketToken, Object loadListener, ImageStore imageStore) {
        loadImage(callingObject, imageUrl, imageView, null, false, ticketToken, loadListener, imageStore);
    }

    /**
     * Looks in the in-memory cache first, then the file cache, then loads over the network or
     * through Picasso for local URIs. Synchronized, so calls on one instance run one at a time up
     * to the point where the network call is enqueued.
     */
    public synchronized void loadImage(Object callingObject, String imageUrl, Object imageView, String thumbnailUrl, boolean auth, String ticketToken, Object loadListener, ImageStore imageStore) {
        // Parameters arrive as Object, so the types are checked here; anything but a Context and
        // an ImageView throws before any cache access.
        if (!(callingObject instanceof Context) || ! (imageView instanceof ImageView)){
            throw new IllegalArgumentException("{retrieveImageMediaMessage} The parameters are not correct.");
        }
        final Context ctx = (Context) callingObject;

        // Covers the case where the constructor's Picasso build failed.
        if (picasso == null){
            initPicasso(ctx);
        }

        final ImageView iView = (ImageView) imageView;
        // The listener is held weakly so a pending network callback does not keep it alive; a null
        // listener gives a reference that simply yields null.
        final WeakReference<ImageLoadListener> listenerWeakReference = new WeakReference<>((ImageLoadListener) loadListener);
        // imageStore must be an ImageCache, or the cast throws ClassCastException.
        final ImageCache imageCache = (ImageCache) imageStore;
        final Bitmap bitmap = imageCache.getCachedBitmap(imageUrl);

        // Bitmap found in memory cache
        if (bitmap != null) {
            // Views may only be changed on the main thread, so a call from the main looper sets
            // the bitmap directly and any other thread posts a BitmapDisplayRunnable to uiHandler.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                iView.setImageBitmap(bitmap);
                if (loadListener != null) {
                    ((ImageLoadListener) loadListener).onSuccess();
                }
            } else {
                uiHandler.post(new BitmapDisplayRunnable(this, iView, bitmap, loadListener));
            }
        }else{
            // An empty or null path means the image is not in the file cache, which moves the load
            // on to the network branches.
            String imageFile = imageCache.getCachePath(imageUrl);

            // Image exists in the file cache
            if (!TextUtils.isEmpty(imageFile)) {
                final ImageLoadListener fLoadListener = (ImageLoadListener) loadListener;

                if(iView != null) {
                    imageCache.loadInto(imageUrl, imageFile, iView, fLoadListener, null);
                }

                // Need to load the image from network
            } else if (thumbnailUrl != null && thumbnailUrl.trim().length() > 0) {
                // Thumbnail url provided: request the image, with the ticket under the auth prefix
                final WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(iView);

                // Color 0x000000 has zero alpha, so this placeholder is fully transparent.
                ColorDrawable defaultDrawable = new ColorDrawable(0x000000);

                // Shown right away so the view drops any earlier image while the request is
                // pending.
                iView.setImageDrawable(defaultDrawable);

                Request.Builder requestBuilder = new Request.Builder()
                        .url(imageUrl);
                // The ticket is sent only to URLs under the configured auth prefix.
                if (imageUrl.startsWith(((UrlConfig) urlHelper).authUrlPrefix)) {
                    // The ticket goes only to URLs that start with the configured auth prefix, so
                    // other hosts never receive it.
                    requestBuilder.addHeader("Authorization", String.format("CASST %s", ticketToken));
                }
                Request request = requestBuilder.build();

                // Enqueued asynchronously; AuthImageCallback gets the cache, both URLs, the
                // placeholder and a weak view reference, so a view destroyed meanwhile is not kept
                // alive.
                interceptingClient.newCall(request).enqueue(new AuthImageCallback(this, listenerWeakReference, imageCache, imageUrl, thumbnailUrl, defaultDrawable, imageViewRef));

                // Load the actual desired image, no thumbnail provided
            } else {
                // The placeholder is only passed to the callback here; unlike the thumbnail
                // branch, it is not set on the view beforehand.
                final WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(iView);

                ColorDrawable defaultDrawable = new ColorDrawable(0x000000);

                // Local content or file uri
                if (imageUrl.startsWith("content://") || imageUrl.startsWith("file://")) {
                    G creator = picasso.load(imageUrl);
                    creator.ORc = true;
                    creator.ESc = true;
                    creator.a(iView, null);

                    //All other images
                } else {

                    Request request;
                    // Same auth-prefix rule as the thumbnail branch: only matching URLs carry the
                    // ticket.
                    if (imageUrl.startsWith(((UrlConfig) urlHelper).authUrlPrefix)) {
                        request = new Request.Builder()
                                .url(imageUrl)
                                .addHeader("Authorization", String.format("CASST %s", ticketToken))
                                .build();
                    } else {
                        request = new Request.Builder()
                                .url(imageUrl)
                                .build();
                    }

                    // Handled asynchronously by ImageCallback with the same arguments as the
                    // thumbnail case, where thumbnailUrl is null or blank.
                    interceptingClient.newCall(request).enqueue(new ImageCallback(this, listenerWeakReference, imageCache, imageUrl, thumbnailUrl, defaultDrawable, imageViewRef));
                }
            }
        }
    }

    /**
     * Builds ContactMethodImpl objects by writing their declared fields through reflection,
     * reading the keys address, contactMethodType and jid from the JSON object.
     */
    private static class ContactMethodDeserializer implements JsonDeserializer<ContactMethod> {

        /**
         * Maps the wire integer to a type: 0 EMAIL, 1 PSTN_MOBILE, 2 TPTN, and 3 or any other
         * value, such as 7 or -1, JID.
         */
        public final ContactMethod.ContactMethodType getType(int type) {
            switch(type){
                case 0:
                    return ContactMethod.ContactMethodType.EMAIL;
                case 1:
                    return ContactMethod.ContactMethodType.PSTN_MOBILE;
                case 2:
                    return ContactMethod.ContactMethodType.TPTN;
                case 3:
                    return ContactMethod.ContactMethodType.JID;
                default:
                    return ContactMethod.ContactMethodType.JID;
            }
        }

        @Override
        public ContactMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // A JSON value that is not an object fails this cast with a ClassCastException,
                // which none of the catches below handle, so it leaves through Gson's parse.
                JsonObject jsonObject = (JsonObject) json;

                // Needs an accessible no-argument constructor; otherwise the reflection exceptions
                // below are caught.
                ContactMethodImpl contactMethod = ContactMethodImpl.class.newInstance();


                Field field = contactMethod.getClass().getDeclaredField("address");
                field.setAccessible(true);
                // A missing key makes get return null and getAsString throw, so every key must be
                // present in each contact method object.
                field.set(contactMethod, jsonObject.get("address").getAsString());

                field = contactMethod.getClass().getDeclaredField("contactMethodType");
                field.setAccessible(true);
                // The integer is translated with getType, so unknown codes become JID instead of
                // failing.
                field.set(contactMethod, getType(jsonObject.get("contactMethodType").getAsInt()));

                field = contactMethod.getClass().getDeclaredField("jid");
                field.setAccessible(true);
                field.set(contactMethod, jsonObject.get("jid").getAsString());

                return contactMethod;
            } catch (InstantiationException e) {
                // Reflection failures are logged and null is returned, so the ContactMethod value
                // in the parsed result is null.
                Log.error("ION_ERROR", e.getMessage());
            } catch (IllegalAccessException e) {
                Log.error("ION_ERROR", e.getMessage());
            } catch (NoSuchFieldException e) {
                Log.error("ION_ERROR", e.getMessage());
            }
            return null;
        }

    }

    /**
     * Same flow as uploadVideo: the source file must exist, it is encrypted into a timestamped
     * file with the MIME subtype as its extension, posted with the ticket, and retried on 401 or
     * 403.
     */
    public ImageUpload uploadAudio(String uploadUrl, String audioPath, ImageLoaderService.MultiMediaAssetType assetType, String encryptType, String cipherKey, boolean smsSupport, String receiverJid, String toJid, String fromJid, String ticketToken) throws Exception {

        Uri fileUri = Uri.parse(audioPath);
        String path = fileUri.getPath();
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("File doesn't exist");
        }
        String audioFileName = "gartaBex_audio_" + String.valueOf(System.currentTimeMillis());
        File directory = MediaFiles.getDirectory(audioFileName, "Audio");
        // Example: encryptType "audio/aac" gives the returned path plus ".aac"; a MIME type
        // without a slash throws ArrayIndexOutOfBoundsException here.
        String audioFileFullPath = directory.getPath() + "." + encryptType.split("/")[1];
        File encryptedFile = new File(audioFileFullPath);
        try {
            // Encryption must succeed before any request is made; any Throwable is wrapped in
            // MultiMediaException.
            FileEncryptor.encrypt(file, encryptedFile, cipherKey);
        } catch (Throwable tr) {
            throw new MultiMediaException(tr);
        }
        // The size tested is that of the unencrypted source file, against the same limit the video
        // upload uses.
        if (file.length() >= MediaFiles.maxImageSize) {
            throw new MultiMediaException();
        }

        // With SMS support the form also carries the network value and isSms "true".
        if (smsSupport) {
            Log.debug(TAG, "uploadFile " + encryptedFile.getName());
            RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("mediaFile", encryptedFile.getName(), RequestBody.create(MediaType.parse(encryptType), encryptedFile))
                    .addFormDataPart("mimeType", encryptType)
                    .addFormDataPart("assetType", String.valueOf(assetType.toString()))
                    .addFormDataPart("raw", String.valueOf(cipherKey != null && cipherKey.length() > 0))
                    .addFormDataPart("cipherKey", cipherKey)
                    .addFormDataPart("isSms", "true")
                    .addFormDataPart("thread", receiverJid)
                    .addFormDataPart("toJid", toJid)
                    .addFormDataPart("fromJid", fromJid)
                    .addFormDataPart("network", network)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", String.format("CASST %s", ticketToken))
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = interceptingClient.newCall(request).execute();
            // Same three-attempt counting on the shared counter as the other uploads.
            if (response.code() == 403 || response.code() == 401) {
                Log.debug(TAG, "retrying and refreshing the ticket.");
                response.close();
                if (context != null) {
                    int count = authRetryCount.addAndGet(1);
                    if (count < 3) {
                        return uploadAudio(uploadUrl, audioPath, assetType, encryptType, cipherKey, smsSupport, receiverJid, toJid,fromJid,
                                ((TicketProvider) ((AppComponent) ((GartaBexApplication) context.getApplicationContext()).getAppComponent()).ticketProvider).getTicket());
                    } else {
                        authRetryCount.set(0);
                        throw new GartabexAuthorizationException("");
                    }
                } else {
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            }
            authRetryCount.set(0);
            // Removed once a non-auth response arrives, before the JSON body is parsed into
            // ImageUpload.
            encryptedFile.delete();
            String jsonString = response.body().string();
            Log.debug(TAG, "uploadAudio " + jsonString);
            return new Gson().fromJson(jsonString, ImageUpload.class);
        }else {
            // Non-SMS form: isSms "false" and no network part.
            Log.debug(TAG, "uploadFile " + encryptedFile.getName());
            RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("mediaFile", encryptedFile.getName(), RequestBody.create(MediaType.parse(encryptType), encryptedFile))
                    .addFormDataPart("mimeType", encryptType)
                    .addFormDataPart("assetType", String.valueOf(assetType.toString()))
                    .addFormDataPart("raw", String.valueOf(cipherKey != null && cipherKey.length() > 0))
                    .addFormDataPart("cipherKey", cipherKey)
                    .addFormDataPart("isSms", "false")
                    .addFormDataPart("thread", receiverJid)
                    .addFormDataPart("toJid", toJid)
                    .addFormDataPart("fromJid", fromJid)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", String.format("CASST %s", ticketToken))
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = interceptingClient.newCall(request).execute();
            // Auth failure handling matches the SMS branch, with a fresh ticket on each recursive
            // call.
            if (response.code() == 403 || response.code() == 401) {
                Log.debug(TAG, "retrying and refreshing the ticket.");
                response.close();
                if (context != null) {
                    int count = authRetryCount.addAndGet(1);
                    if (count < 3) {
                        return uploadAudio(uploadUrl, audioPath, assetType, encryptType, cipherKey, smsSupport, receiverJid, toJid,fromJid,
                                ((TicketProvider) ((AppComponent) ((GartaBexApplication) context.getApplicationContext()).getAppComponent()).ticketProvider).getTicket());
                    } else {
                        authRetryCount.set(0);
                        throw new GartabexAuthorizationException("");
                    }
                } else {
                    authRetryCount.set(0);
                    throw new GartabexAuthorizationException("");
                }
            }
            authRetryCount.set(0);
            encryptedFile.delete();
            String jsonString = response.body().string();
            Log.debug(TAG, "uploadImage " + jsonString);
            return new Gson().fromJson(jsonString, ImageUpload.class);
        }
    }
}
