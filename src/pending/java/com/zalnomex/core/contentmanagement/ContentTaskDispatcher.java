/*
 * Implements both a consumer (accept) and a mapping function (apply), and caseIndex decides what
 * each does with the two captured values plus the incoming argument. Most branches forward to a
 * static method on a manager, fragment or wrapper. Two apply branches hold in-app messaging logic.
 * Index 2 drops stored entries whose ids appear in an exclusion set and hands the result to a
 * storage client. The default branch builds a FetchEligibleCampaigns request, sends it over gRPC
 * with a deadline, and replaces an out-of-range expiration. The same index means different things
 * in accept and apply.
 */
package com.zalnomex.core.contentmanagement;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalnomex.core.db.ZalnomexDBHelper;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexCategoriesList;
import com.zalnomex.core.storage.CachedMediaFilesManager;
import com.zalnomex.core.storage.MediaFilesManager;
import com.zalnomex.core.storage.MediaFilesManagerAsyncWrapper;
import com.zalnomex.core.storage.MediaType;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.protobuf.GeneratedMessageLite;
import com.gartabex.android.fragment.VerifyDialogFragment;
import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.gartabex.data.Verification;

import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;

import j6.b0_2;
import j6.d0_2;
import j6.j0_2;
import j6.s_2;
import j6.v_2;
import j6.w_2;

import app.grpc.h_2;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import u4.e_2;

import yc.r_2;

public final class ContentTaskDispatcher implements cd.o_2, cd.g_2
{
    public final int caseIndex;
    /**
     * These two values are bound at construction, and accept or apply supplies the third. The
     * index alone decides which types all three must have.
     */
    public final Object first, second;

    public ContentTaskDispatcher(Object first, Object second, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object result)
    {
        // For accept, index 0 expects SQLiteDatabase values, 1 a category list, 2 a File, and 3 a
        // verification result. Any index of 4 or higher, or a negative one, goes to the video
        // trimmer and needs an Integer result.
        switch(caseIndex)
        {
            case 0:
                ZalnomexDBHelper.a((ZalnomexDBHelper)first, (SQLiteDatabase)second, (SQLiteDatabase)result);
                break;

            case 1:
                FeedManagerImpl.a((FeedManagerImpl)first, (r_2)second, (ZalnomexCategoriesList)result);
                break;

            case 2:
                CachedMediaFilesManager.m((CachedMediaFilesManager)first, (String)second, (File)result);
                break;

            case 3:
                VerifyDialogFragment.handleVerificationResult((VerifyDialogFragment)first, (Verification)second, result);
                break;

            default:
                VideoTrimmerDialogFragment.handleDisplayMetricsResult((VideoTrimmerDialogFragment)first, (DisplayMetrics)second, (Integer) result);
                break;
        }
    }

    @Override
    public Object apply(Object file)
    {
        // For apply, indices 0 and 1 call the async wrapper helpers and 2 filters a stored list.
        // Any other index builds and sends the campaign fetch, which needs a b0_2, a j7.b_2 and a
        // d0_2.
        switch(caseIndex)
        {
            case 0:
                return UserOwnedContentManagerAsyncWrapper.b((Zalnomex)first, (String)second, (UserOwnedContentManager)file);

            case 1:
                return MediaFilesManagerAsyncWrapper.a((Zalnomex) first, (MediaType) second, (MediaFilesManager) file);

            case 2:
            {
                w_2 storageClient = (w_2) first;
                HashSet<String> excludedIds = (HashSet<String>) second;

                j7.b_2 storedList = (j7.b_2) file;

                storedList.toString();
                xc.c_2.f0();

                // Keep only the entries whose id is not in the excluded set
                GeneratedMessageLite.a_2 builder = j7.b_2.B();
                // The order of the stored entries is kept. With stored ids [a, b, c] and excluded
                // {b}, the new list holds [a, c]. An empty exclusion set keeps every entry.
                for(j7.a_2 content : storedList.z())
                {
                    if(!excludedIds.contains(content.A()))
                    {
                        // Every write to a builder's d in this file is preceded by a call to h on
                        // that builder. Keep that call when adding a field.
                        builder.h();
                        j7.b_2.y((j7.b_2) builder.d, content);
                    }
                }

                j7.b_2 result = (j7.b_2) builder.f();
                result.toString();
                xc.c_2.f0();

                // The filtered list is passed to the storage client's field a. The returned value
                // is chained with a v_2 holding the same client and list.
                return storageClient.a.b(result).d(new v_2(storageClient, result));
            }

            default:
            {
                b0_2 manager = (b0_2) first;
                j7.b_2 requestInfo = (j7.b_2) second;
                d0_2 deviceInfo = (d0_2) file;

                j6.c_2 component = manager.e;
                xc.c_2.g0();

                j0_2 installer = component.e;
                // This updates the device security provider before the network call. If Play
                // services are missing or repairable, the error is printed and the request still
                // goes ahead.
                try {
                    ProviderInstaller.installIfNeeded(installer.a);
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                s_2 inAppProtoStore = component.a.get();
                GeneratedMessageLite.a_2 requestMessageBuilder = j7.d_2.D();
                e_2 app = component.b;
                app.a();
                // app.a() is called before each read of app.c. The sender id here and the app id
                // below both come from those options.
                String senderId = app.c.e;
                requestMessageBuilder.h();
                j7.d_2.y((j7.d_2) requestMessageBuilder.d, senderId);
                List<j7.a_2> entries = requestInfo.z();
                requestMessageBuilder.h();
                j7.d_2.z((j7.d_2) requestMessageBuilder.d, entries);

                // The platform info carries the SDK level as a decimal string such as "34", the
                // default locale such as "en_US", and a time zone id such as "Europe/Paris".
                GeneratedMessageLite.a_2 platformInfoBuilder = t4.b_2.C();
                String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                platformInfoBuilder.h();
                t4.b_2.A((t4.b_2) platformInfoBuilder.d, sdkVersion);
                String locale = Locale.getDefault().toString();
                platformInfoBuilder.h();
                t4.b_2.B((t4.b_2) platformInfoBuilder.d, locale);
                String timeZoneId = TimeZone.getDefault().getID();
                platformInfoBuilder.h();
                t4.b_2.z((t4.b_2) platformInfoBuilder.d, timeZoneId);
                // versionName stays null if the package lookup fails. TextUtils.isEmpty treats
                // null and "" alike, so in that case the version field is left unset.
                String versionName = null;
                try {
                    versionName = component.c.getPackageManager().getPackageInfo(component.c.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
                if(!TextUtils.isEmpty(versionName))
                {
                    platformInfoBuilder.h();
                    t4.b_2.y((t4.b_2) platformInfoBuilder.d, versionName);
                }
                t4.b_2 platformInfo = (t4.b_2) platformInfoBuilder.f();
                requestMessageBuilder.h();
                j7.d_2.A((j7.d_2) requestMessageBuilder.d, platformInfo);

                GeneratedMessageLite.a_2 appInfoBuilder = j7.c_2.B();
                e_2 appForId = component.b;
                appForId.a();
                String appId = appForId.c.b;
                appInfoBuilder.h();
                j7.c_2.y((j7.c_2) appInfoBuilder.d, appId);
                // The installation id and token come from the value passed into apply, so that
                // value must be a d0_2 here.
                String installationId = deviceInfo.a();
                appInfoBuilder.h();
                j7.c_2.z((j7.c_2) appInfoBuilder.d, installationId);
                String installationToken = deviceInfo.b().a();
                appInfoBuilder.h();
                j7.c_2.A((j7.c_2) appInfoBuilder.d, installationToken);
                j7.c_2 appInfo = (j7.c_2) appInfoBuilder.f();
                requestMessageBuilder.h();
                j7.d_2.B((j7.d_2) requestMessageBuilder.d, appInfo);
                j7.d_2 requestMessage = (j7.d_2) requestMessageBuilder.f();

                // Call options with a 30 second deadline
                io.grpc.stub.b_2 stub = inAppProtoStore.a;
                TimeUnit unit = TimeUnit.MILLISECONDS;
                io.grpc.d_2 channel = stub.a;
                io.grpc.c_2 baseOptions = stub.b;
                Objects.requireNonNull(unit, "units");
                // unit.toNanos(30000) gives 30,000,000,000 ns. The options come from a builder
                // seeded with the stub's base options, with field a set to this deadline.
                io.grpc.o_2 deadline = new io.grpc.o_2(unit.toNanos(30000L));
                io.grpc.c_2.a_2 optionsBuilder = io.grpc.c_2.c(baseOptions);
                optionsBuilder.a = deadline;
                io.grpc.c_2 callOptions = new io.grpc.c_2(optionsBuilder);
                xc.c_2.u(channel, "channel");

                // The descriptor is created lazily, checked a second time inside a lock on
                // h_2.class. The second check keeps two threads from both building and storing
                // one. The descriptor is for a unary call, with marshallers built from default
                // request and response instances.
                MethodDescriptor method = h_2.a;
                if(method == null)
                {
                    synchronized (h_2.class)
                    {
                        method = h_2.a;
                        if(method == null)
                        {
                            MethodDescriptor.MethodType type = MethodDescriptor.MethodType.UNARY;
                            String fullMethodName = MethodDescriptor.a("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                    "FetchEligibleCampaigns");
                            j7.d_2 defaultRequest = j7.d_2.C();
                            vc.b_2.a_2 requestMarshaller = new vc.b_2.a_2<>(defaultRequest);
                            j7.e_2 defaultResponse = j7.e_2.z();
                            vc.b_2.a_2 responseMarshaller = new vc.b_2.a_2<>(defaultResponse);
                            method = new MethodDescriptor<>(type, fullMethodName, requestMarshaller, responseMarshaller, true);
                            h_2.a = method;
                        }
                    }
                }

                // The reply is cast to j7.e_2, the type whose default instance seeded the response
                // marshaller.
                j7.e_2 result = (j7.e_2) ClientCalls.a(channel, method, callOptions, requestMessage);

                // Keep the expiration only if it lies between one minute and three days from now
                long expiration = result.A();
                long now = component.d.a();
                // Example with now = 0: an expiration of 30,000 ms is below the 60,000 ms floor,
                // and one of 300,000,000 ms is above the 259,200,000 ms ceiling, so both are
                // replaced, while 3,600,000 ms is kept. The clock is read again for the upper
                // check, so the two bounds can use slightly different times.
                if(expiration >= TimeUnit.MINUTES.toMillis(1L) + now)
                {
                    long expirationAgain = result.A();
                    long nowAgain = component.d.a();
                    if(expirationAgain <= TimeUnit.DAYS.toMillis(3L) + nowAgain)
                    {
                        return result;
                    }
                }
                // An out-of-range expiration becomes the current time plus one day (86,400,000
                // ms). It is set on a builder made from the response, so every other field is
                // kept.
                GeneratedMessageLite.a_2 resultBuilder = (j7.e_2.b_2) result.toBuilder();
                long current = component.d.a();
                long newExpiration = TimeUnit.DAYS.toMillis(1L) + current;
                resultBuilder.h();
                j7.e_2.y((j7.e_2) resultBuilder.d, newExpiration);
                result = (j7.e_2) resultBuilder.f();
                return result;
            }
        }
    }
}
