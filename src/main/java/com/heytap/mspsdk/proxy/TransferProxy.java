/*
 * Finds remote binders by component name, uploads a feedback picture as JSON, and picks a service
 * target by host package. The one owner object plays a different role in each method: queryBinder
 * casts it to BinderCache, uploadFile to Context and filter to HostConfig, so an instance only
 * works through the method matching what it was built with. The no-argument constructor supplies
 * the BinderCache singleton. queryBinder checks that cache first. Inside the platform app it then
 * reads PlatformBinderCache; elsewhere it asks the dispatcher content provider, by query and then
 * by call, and caches any binder it finds.
 */
package com.heytap.mspsdk.proxy;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.customer.feedback.sdk.util.HeaderInfoHelper;
import com.customer.feedback.sdk.util.LogUtil;
import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.log.MspLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import prefs.AceshotPrefs;
import n4.Logger;
import app.kit.ResultUtil;
import prinodor.PrinodorContext;
import app.router.BinderCache;
import w2.ServiceTarget;
import x3.PlatformBinderCache;
import y2.ProxyFilter;

public final class TransferProxy implements ProxyFilter {

    /**
     * Holds whatever the constructor received; each method casts it to the type that method needs.
     */
    public final Object owner;

    /**
     * Creates the shared BinderCache lazily under its class lock and uses it as owner, which suits
     * queryBinder.
     */
    public TransferProxy() {
        if (BinderCache.instance == null) {
            synchronized (BinderCache.class) {
                if (BinderCache.instance == null) {
                    BinderCache.instance = new BinderCache();
                }
            }
        }
        this.owner = BinderCache.instance;
    }

    public TransferProxy(Object owner) {
        this.owner = owner;
    }

    public final byte[] uploadFile(String picturePath, String screenshotId){
        // A null or empty path, or a path whose file does not exist, returns null without sending
        // anything.
        if (TextUtils.isEmpty(picturePath)||picturePath.length() <= 0) {
            return null;
        }
        String uploadUrl = AceshotPrefs.baseUrl + "/feedback-app/ocs/putobjectapp";
        File uploadPicture = new File(picturePath);
        try {
            if (!uploadPicture.exists()) {
                return null;
            }
            FileInputStream inputFile = new FileInputStream(uploadPicture);
            // The buffer is sized from the file length cast to int, so the whole file is meant to
            // go in one request.
            byte[] buffer = new byte[(int) uploadPicture.length()];
            LogUtil.d("feedbackc.feedbackh","file buffer size is " +buffer.length);
            try {
                inputFile.read(buffer);
            } finally {
                // The finally block closes the stream even when read throws; the exception then
                // reaches the catches below.
                inputFile.close();
            }
            String byteFileStr = null;
            // NO_WRAP keeps the Base64 text on one line, so it forms a single JSON string value.
            byteFileStr = Base64.encodeToString(buffer, Base64.NO_WRAP);

            JSONObject postJson = new JSONObject();
            postJson.put("name", uploadPicture.getName());
            postJson.put("file", byteFileStr);
            postJson.put("id", screenshotId);
            // The owner must be a Context here; with a BinderCache or HostConfig owner the cast
            // throws, and the generic Exception branch logs it and returns null.
            postJson.put("pid", HeaderInfoHelper.getAppCode((Context) owner));

            // Returns whatever ResultUtil.postJson yields; any failure in this try is logged by
            // its exception type and ends in null.
            return ResultUtil.postJson(uploadUrl, postJson.toString());
        } catch (FileNotFoundException e) {
            LogUtil.e("feedbackc.feedbackh","FileNotFoundException");
        } catch (IOException e) {
            LogUtil.e("feedbackc.feedbackh","IOException");
        } catch (Exception e) {
            LogUtil.e("feedbackc.feedbackh","Exception");
        }
        return null;
    }

    public final IBinder queryBinder(String componentName) {
        BinderCache binderCache = (BinderCache) owner;
        // A cache hit returns at once with no provider lookup.
        IBinder iBinder = (IBinder) binderCache.binders.get(componentName);
        if (iBinder == null) {
            PrinodorContext prinodor = PrinodorContext.getInstance();
            Context context = prinodor.context;
            // Inside the platform app's own process the binder comes from the PlatformBinderCache,
            // which is created lazily under its class lock, instead of from the provider.
            if ("com.oplus.appplatform".equals(context.getPackageName())) {
                if (PlatformBinderCache.instance == null) {
                    synchronized (PlatformBinderCache.class) {
                        if (PlatformBinderCache.instance == null) {
                            PlatformBinderCache.instance = new PlatformBinderCache();
                        }
                    }
                }
                iBinder = PlatformBinderCache.instance.binders.get(componentName);
            } else {
                Bundle bundle;
                // The component name is appended to the dispatcher URI as its last path segment.
                Uri findTransferUri = Uri.parse("content://com.oplus.appplatform.dispatcher/find_transfer/" + componentName);
                try {
                    Cursor cursor = context.getContentResolver().query(findTransferUri, null, null, null);
                    // If reading extras throws, the cursor is closed and any close failure is
                    // attached as suppressed before rethrowing; an Exception then reaches the
                    // outer catch, which logs it and leaves bundle null.
                    try {
                        if (cursor == null) {
                            Logger.w("Prinodor->ProviderUtils", "Get cursor null.");
                            bundle = null;
                        } else {
                            bundle = cursor.getExtras();
                        }
                    } catch (Throwable throwable) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable e) {
                                throwable.addSuppressed(e);
                            }
                        }
                        throw throwable;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Logger.w("Prinodor->ProviderUtils", "Get cursor Exception : " + e);
                    e.printStackTrace();
                    bundle = null;
                }
                // Fall back to asking the dispatcher provider directly
                if (bundle == null) {
                    Bundle callbackBundle = new Bundle();
                    callbackBundle.putString("com.oplus.prinodor.Dispatcher.TRANSFER_KEY", componentName);
                    try {
                        bundle = context.getContentResolver()
                                .call("com.oplus.appplatform.dispatcher", "com.oplus.prinodor.Dispatcher.FIND_TRANSFER", null,
                                        callbackBundle);
                    } catch (Exception e) {
                        Logger.w("Prinodor->ProviderUtils", "failed to call provider: com.oplus.appplatform.dispatcher");
                    }
                }
                if (bundle != null) {
                    // Yields null when the bundle has no binder under the transfer value key.
                    iBinder = bundle.getBinder("com.oplus.prinodor.Dispatcher.TRANSFER_VALUE");
                }
            }
            // Only non-null binders are cached, so a miss repeats the full lookup on the next
            // call.
            if (iBinder != null) {
                binderCache.register(componentName, iBinder);
            } else {
                Logger.w("Prinodor->DefaultTransferController", "Get remote binder null. ComponentName : %s", new Object[]{componentName});
            }
        }
        return iBinder;
    }

    @Override
    public final ServiceTarget filter(List serverTargets) {
        // Works like IpcInvocationHandler.filter but against the owner, which must be a
        // HostConfig, as IpcInvocationHandler supplies.
        if (serverTargets != null && !serverTargets.isEmpty()) {
            for (ServiceTarget target : (List<ServiceTarget>) serverTargets) {
                if (TextUtils.equals(target.name, ((HostConfig) owner).packageName)) {
                    MspLog.iIgnore("ApiProxy", "filter target = " + target);
                    return target;
                }
            }
        }
        return null;
    }
}
