/*
 * Adds the stored token as an Authorization header to each outgoing request when that token exists
 * and passes TokenValidator's check; otherwise the request goes on unchanged, with no header.
 */
package com.evrelix.skilltree.network.util;

import android.content.Context;

import com.evrelix.skilltree.authentication.TokenValidator;
import com.evrelix.skilltree.util.SharedPreferenceManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    private final String TAG = AuthInterceptor.class.getSimpleName();
    private Context mContext;

    public AuthInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // The token is read on every request rather than cached in the interceptor, so each call
        // uses whatever the manager returns at that moment.
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);

        String token = sharedPreferenceManager.getToken();

        boolean isValid = false;
        if (token != null) {
            isValid = TokenValidator.isTokenValid(token);
        }

        HttpUrl url = original.url().newBuilder().build();

        // The header value is the stored token as it stands, with no scheme prefix added here.
        if (token != null && isValid) {
            original = original.newBuilder()
                    .url(url)
                    .addHeader("Authorization", token)
                    .build();
        }

        return chain.proceed(original);
    }
}
