/*
 * Forwards each cache result to AndroidSdk.builder.urlListener with the request code and data
 * passed through unchanged, and drops the result silently when no listener is set.
 */
package com.android.client;

import com.android.common.SdkCache;

/**
 * 转发回调
 *
 */
final class CacheCallbackForwarder implements SdkCache.CacheCallback {
    @Override
    public void onSuccess(final int requestCode, final String data) {
        if (null != AndroidSdk.builder.urlListener) {
            AndroidSdk.builder.urlListener.onSuccess(requestCode, data);
        }
    }

    @Override
    public void onFailure(final int requestCode) {
        if (null != AndroidSdk.builder.urlListener) {
            AndroidSdk.builder.urlListener.onFailure(requestCode);
        }
    }
}
