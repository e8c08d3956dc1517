package com.evrelix.skilltree;

import android.app.Application;
import android.content.Context;

import com.evrelix.skilltree.network.interfaces.SkillTreeApi;
import com.evrelix.skilltree.network.util.AuthInterceptor;
import com.evrelix.skilltree.network.util.NetworkUtil;
import com.evrelix.skilltree.util.ApplicationConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the one Retrofit client of the Skill Tree API. The API's address is
 * ApplicationConstants.END_POINT unless the system property skilltree.api points it elsewhere.
 */
public class SkillTreeApplication extends Application {

    private static SkillTreeApplication sSkillTreeApplication;
    private SkillTreeApi mSkillTreeApi;

    @Override
    public void onCreate() {
        super.onCreate();
        sSkillTreeApplication = this;
    }

    public static SkillTreeApplication getSkillTreeApplication() {
        return sSkillTreeApplication;
    }

    /**
     * Built on first use. Only the bundled certificate is trusted, and every call carries the
     * saved token while it is valid.
     */
    public SkillTreeApi getSkillTreeApiClient(Context context) {
        if (mSkillTreeApi == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new AuthInterceptor(context.getApplicationContext()))
                    .connectTimeout(ApplicationConstants.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(ApplicationConstants.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(ApplicationConstants.READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(NetworkUtil.getSSLConfig(context).getSocketFactory())
                    .build();

            mSkillTreeApi = new Retrofit.Builder()
                    .baseUrl(System.getProperty("skilltree.api", ApplicationConstants.END_POINT))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SkillTreeApi.class);
        }
        return mSkillTreeApi;
    }
}
