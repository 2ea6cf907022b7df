/*
 * Sends a call made through a proxied interface over IPC. intercept checks that the call's target
 * is an interface and that its method carries IpcMethod. On the first call for a ProxyState it
 * builds an IpcClient from the module interface's IpcModule annotation, choosing the client type
 * by the ordinal of ipcType, and caches it in that shared ProxyState. The call then goes out under
 * the method's methodId, and the handler registers itself as the server filter on parcel and
 * binder clients. Its filter method then picks the service whose name matches the host package
 * recorded in intercept, and IPC bridge failures are rethrown as MspProxyException.
 */
package com.heytap.mspsdk.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;
import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.core.MspCore;
import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.exception.MspSdkException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.log.MspLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import app.kit.ResultUtil;
import v2.IpcMethod;
import v2.IpcModule;
import w2.BinderClient;
import w2.IpcClient;
import w2.ParcelClient;
import w2.ServiceTarget;
import w2.SimpleClient;
import y2.ProxyFilter;

public final class IpcInvocationHandler implements Interceptor<ProxyCall, Object>, ProxyFilter {
    /**
     * Set from each request in intercept and read by filter, so filter depends on intercept having
     * run first.
     */
    public HostConfig hostConfig;
    /**
     * Shared with the proxy; its client field caches the IPC client so later calls reuse it.
     */
    public final ProxyState proxyState;

    public IpcInvocationHandler(ProxyState proxyState) {
        this.proxyState = proxyState;
    }

    @Override
    public final Object intercept(Chain<ProxyCall, Object> chain) {
        // Is the target interface valid
        Object value;
        ProxyCall request = chain.request;
        // Stored before anything is sent, so a filter callback made by the client during send sees
        // this request's host.
        this.hostConfig = request.hostConfig;

        Object target = request.target;
        Class<?> targetClass = null;
        if (target instanceof Class) {
            targetClass = (Class<?>) target;
        }

        // Code 2007 is used both for this target check and for the module checks further down.
        if (targetClass == null || !targetClass.isInterface()) {
            throw new MspSdkException(2007, "target is not a interface class");
        }

        Method method = request.method;
        // Is the method annotated
        IpcMethod ipcMethod = method.getAnnotation(IpcMethod.class);
        if (ipcMethod == null) {
            throw new MspSdkException(2008, "module method no valid annotation");
        }

        HostConfig hostConfig = this.hostConfig;
        ProxyState proxyState = this.proxyState;
        IpcClient baseClient = proxyState.client;
        // Only the first call through a ProxyState builds the client, so the options bundle and
        // host config of later requests never reach the cached client or its TransferProxy.
        if (baseClient == null) {
            // Is the target interface valid
            Object moduleTarget = proxyState.target;
            Class<?> moduleClass = null;
            if (moduleTarget instanceof Class) {
                moduleClass = (Class<?>) moduleTarget;
            }
            if (moduleClass == null || !moduleClass.isInterface()) {
                throw new MspSdkException(2007, "target is not a interface class");
            }


            Context appContext = MspCore.context;

            Annotation[] annotations = moduleClass.getAnnotations();

            IpcModule ipcModule = null;
            // Logs each annotation's simple name and stops at the first IpcModule found.
            for (Annotation annotation : annotations) {
                MspLog.iIgnore("ProxyCompat",
                        "annotation name is " + annotation.annotationType().getSimpleName());
                if (annotation instanceof IpcModule) {
                    ipcModule = (IpcModule) annotation;
                    MspLog.iIgnore("ProxyCompat", "ipcModule is " + ipcModule);
                    break;
                }
            }
            if (ipcModule == null) {
                throw new MspSdkException(2007,
                        "module interface has no valid annotation");
            }


            // Ordinal 0 builds a SimpleClient, 1 a ParcelClient and 2 a BinderClient; any other
            // ordinal is rejected with 2007.
            int ordinal = ipcModule.ipcType().ordinal();
            Bundle bundle = request.options;
            if (ordinal == 0) {
                baseClient = new SimpleClient(appContext, ipcModule, bundle);
            } else {
                // Only the parcel and binder clients receive the proxy's stored Parcelable.
                Parcelable mspStub = proxyState.parcelable;

                if (ordinal == 1) {
                    baseClient = new ParcelClient(appContext, ipcModule, mspStub, bundle);
                } else if (ordinal == 2) {
                    baseClient = new BinderClient(appContext, ipcModule, mspStub, bundle);
                } else {
                    throw new MspSdkException(2007,
                            "module interface annotation config error");
                }

            }
            proxyState.client = baseClient;
            // The TransferProxy gets this call's HostConfig as owner, which is the type its filter
            // casts the owner to.
            baseClient.proxyFilter = new TransferProxy(hostConfig);
        }

        try {
            Object[] args = request.args;
            // The SimpleClient result is not used: null is returned without looking at the
            // method's return type.
            if (baseClient instanceof SimpleClient) {
                ((SimpleClient) baseClient).invoke(ipcMethod.methodId(), args);
                return null;
            }

            Class<?> returnType = method.getReturnType();
            if (baseClient instanceof BinderClient) {
                BinderClient binderClient = (BinderClient) baseClient;
                ResultUtil.logInfo("BaseClient", "setServerFilter:" + IpcInvocationHandler.class.getName());
                // Reassigned on every call, so the client's server filter is always this handler,
                // and through it the host config of the current request.
                binderClient.serverFilter = this;
                value = binderClient.send(binderClient.context, binderClient.ipcModule, binderClient.stub,
                        ipcMethod.methodId(), args);
            } else if (baseClient instanceof ParcelClient) {
                ParcelClient parcelClient = (ParcelClient) baseClient;
                ResultUtil.logInfo("BaseClient", "setServerFilter:" + IpcInvocationHandler.class.getName());
                parcelClient.serverFilter = this;
                value = parcelClient.send(parcelClient.context, parcelClient.ipcModule, parcelClient.stub,
                        ipcMethod.methodId(), args);
            } else {
                // None of the three client types built above reaches this branch; a client of any
                // other type yields null.
                value = null;
            }
            if (returnType == Void.TYPE) {
                return null;
            }
            // return primitive but result is null
            if (returnType.isPrimitive() && value == null) {
                // For example, an int method whose server returns null gets
                // ResultUtil.defaultValueOf(int.class) instead, since a proxy cannot return null
                // for a primitive type.
                value = ResultUtil.defaultValueOf(returnType);
                return value != null ? value : null;
            }
            return value;

        } catch (IPCBridgeException e) {
            throw new MspProxyException(e);
        }
    }

    @Override
    public final ServiceTarget filter(List serverTargets) {
        // A null or empty list yields null, meaning no target was chosen.
        if (serverTargets == null || serverTargets.isEmpty()) {
            return null;
        }
        for (ServiceTarget target : (List<ServiceTarget>) serverTargets) {
            // Returns the first target whose name equals the host package; TextUtils.equals also
            // treats two nulls as equal.
            if (!TextUtils.equals(target.name, hostConfig.packageName)) {
                continue;
            }
            MspLog.iIgnore("PackageReplace", "filter target = " + target);
            return target;
        }
        return null;
    }

}
