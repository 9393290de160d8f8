/*
 * Performs an API request on a worker thread and turns its outcome into a callback. doInBackground
 * sends the request with the current client id and decodes the body. It packs the result into an
 * array whose first element is a kind: 1 success, 2 server error, 3 exception, 4 client id not
 * recovered. onTaskResult unpacks the array and calls onResponse, onFailure or onException. When
 * the server rejects the client id, requestClientId asks for a new one and queues the same params
 * again.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.util.Log;

import com.selmetia.sdk.other.HttpRequester;
import com.selmetia.sdk.other.LogUtil;
import com.selmetia.sdk.other.NetworkException;

import java.io.IOException;

class AdRequestTask<T> extends TaskExecutor {

    /**
     * Counts failed client id attempts. NetworkTaskBase holds one static instance of this task, so
     * every request made through it shares this count.
     */
    private int retryCount;

    @Override
    public Object doInBackground(Object... params) {
        // params must be context, request and callback, in that order, as execute and
        // executeDelayed pass them.
        final Context cxt = (Context) params[0];

        CustomAdManager.getInstance().finishInit(cxt);

        final ApiRequest request = (ApiRequest) params[1];
        String clientId = CustomAdManager.getInstance().getEffectiveId();
        request.setClientId(clientId);

        final ApiCallback callback = (ApiCallback) params[2];
        callback.prepareRequest(cxt, request);

        Object result = null;
        try {
            final ApiResponse http = (ApiResponse) HttpRequester.getInstance().send(cxt, request, ApiResponse.class);

            if (http.status == ServerStatus.SUCCESS) {
                final Object data = JsonCodec.decode(http.getBody(), callback.responseClass);
                // preprocessResponse runs here, still on the worker thread, and its return value
                // travels in the array as the additional argument.
                Object additional = callback.preprocessResponse(data, http);
                result = new Object[] {
                                       1,
                                       callback,
                                       data,
                                       http,
                                       additional
                };
            }
            else {
                if (http.status == ServerStatus.INVALID_CLIENT_ID) {

                    LogUtil.log(this, "无效的ClinetID");
                    CustomAdManager.getInstance().resetCustomId();
                    requestClientId(cxt, params);

                    // This gives up with kind 4 when attempts went past three or no id was set.
                    // Otherwise the re-run queued by requestClientId answers the callback, so this
                    // run returns null and onTaskResult does nothing.
                    if (retryCount > 3 || !CustomAdManager.getInstance().isCustomIdSet()) {
                        retryCount = 0;
                        result = new Object[] {
                                               4,
                                               callback,
                        };
                    }
                    else {
                        return null;
                    }
                }
                else {
                    // A failing status still has its body decoded, so onFailure receives whatever
                    // data the server sent with it.
                    final Object data = JsonCodec.decode (http.getBody (), callback.responseClass);
                    LogUtil.log (this,
                                "服务器返回错误；错误代码：",
                                http.status.code,
                                "，错误信息：",
                                http.status.message);
                    result = new Object[] {
                                           2,
                                           callback,
                                           data,
                                           http,
                    };
                }
            }
        }
        catch (NetworkException e) {
            // Every exception maps to kind 3 and carries the exception itself, so the callback
            // decides how to report it.
            LogUtil.log (this, "网络无连接");
            result = new Object[] {
                                   3,
                                   callback,
                                   e,
            };
        }
        catch (ParseException e) {
            LogUtil.log (this, "无法解析包");
            result = new Object[] {
                                   3,
                                   callback,
                                   e,
            };
        }
        catch (IOException e) {
            LogUtil.log (this, "网络异常");
            result = new Object[] {
                                   3,
                                   callback,
                                   e,
            };
        }
        catch (Exception e) {
            Log.w ("Error:", e.getClass ().getName () + ":"
                    + e.getMessage ());
            LogUtil.log (this, "未知异常");
            result = new Object[] {
                                   3,
                                   callback,
                                   e,
            };
        }

        return result;
    }

    @Override
    public void onTaskResult(Object result, String tag) {
        if (result != null) {
            final Object[] params = (Object[]) result;
            // The kind and the callback are always the first two elements, and the rest depend on
            // the kind. A null result, from a handed-off retry, is ignored.
            final int kind = (Integer) params[0];
            final ApiCallback callback = (ApiCallback) params[1];
            if (1 == kind) {
                callback.onResponse(params[2], (ApiResponse) params[3], params[4]);
            }
            else if (2 == kind) {
                final Object data = params[2];
                final ApiResponse http = (ApiResponse) params[3];
                callback.onFailure(data, http, http.status);
            }
            else if (3 == kind) {
                callback.onException((Exception) params[2]);
            }
            else if (4 == kind) {
                // Kind 4 has no exception of its own, so a FailedRequestException with code -3 is
                // built for the callback.
                callback.onException(new FailedRequestException(-3, "服务器异常。"));
            }
        }
    }

    /**
     * Each key failure or thrown exception adds one to retryCount and calls this method again.
     * Starting from zero, four failures take the count to 4 and the fifth call only logs, so there
     * are at most four attempts.
     */
    private synchronized void requestClientId(Context cxt, Object... params) {
        if (CustomAdManager.getInstance().isCustomIdSet()) {
            // With an id already set, the original params are queued again without a new exchange.
            runTaskDefault(null, params);
        }
        else if (retryCount > 3) {
            LogUtil.log(this, "：请求ClinetID错误次数超限制~");
        }
        else {
            ApiRequest request = new ApiRequest((short) 101, (byte) 0);
            InitRequest clientInfo = NetworkTaskBase.buildClientInfo(cxt);
            request.setClientInfo(cxt, clientInfo);
            try {
                ApiResponse http = (ApiResponse) HttpRequester.getInstance().send(cxt, request, ApiResponse.class);
                if (http.status == ServerStatus.SUCCESS) {
                    // Success clears the count, applies the returned config and re-runs the
                    // original request.
                    retryCount = 0;
                    InitRequest info = http.parse(InitRequest.class);
                    ConfigHandler.applyConfig(cxt, info);

                    runTaskDefault(null, params);
                }
                else if (http.status == ServerStatus.INVALID_PUBLIC_KEY) {
                    retryCount++;
                    LogUtil.log(this, "公钥无效");
                    ConfigHandler.applyKeys(cxt, http.parse(InitRequest.class));
                    requestClientId(cxt, params);
                }
                else if (http.status == ServerStatus.INVALID_SECRET_KEY
                  || http.status == ServerStatus.WEAK_SECRET_KEY) {
                    retryCount++;

                    ConfigHandler.reapplySdkKey(cxt, http);
                    requestClientId(cxt, params);
                }
                else if (http.status == ServerStatus.INVALID_PLATFORM_ID) {
                    // Platform errors, package errors and any other status neither count nor
                    // retry, so doInBackground then reports kind 4 if no id was set.
                    ConfigHandler.handlePlatformError(cxt, http);
                    Log.w("警告", "无效的PLATFORM ID，请检查配置文件。");
                }
                else if (http.status == ServerStatus.INVALID_PACKAGE_NAME) {
                    ConfigHandler.handlePlatformError(cxt, http);
                    Log.w("警告", "PLATFORM ID错误，请检查配置文件。");
                }
                else {
                    ConfigHandler.handleRequestError(cxt, http);
                    Log.e("错误", "请求Client ID错误。");
                }
            }
            catch (Exception e) {
                LogUtil.log(this, "请求ClientId失败", e);
                retryCount++;
                requestClientId(cxt, params);
            }
        }
    }

}
