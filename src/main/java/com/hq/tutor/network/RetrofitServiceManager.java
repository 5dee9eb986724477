package com.hq.tutor.network;

import android.text.TextUtils;

import com.hq.tutor.common.AppStatic;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for every service, on ApiConfig.BASE_URL. A request carrying the "domin" header
 * goes to that host instead, without the header; a request without an Authorization header gets
 * AppStatic.Authorization.
 */
public class RetrofitServiceManager {
    /**
     * The setting that points both hosts at another server: a system property holding its base
     * URL. Unset, the app keeps ApiConfig.BASE_URL and the "domin" host.
     */
    public static final String SERVER_PROPERTY = "hq.server";

    private static RetrofitServiceManager sInstance;
    private final Retrofit mRetrofit;

    private RetrofitServiceManager() {
        String server = System.getProperty(SERVER_PROPERTY);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    String domin = request.header("domin");
                    if (domin != null) {
                        HttpUrl host = HttpUrl.get(TextUtils.isEmpty(server) ? domin : server);
                        builder.removeHeader("domin").url(request.url().newBuilder()
                                .scheme(host.scheme()).host(host.host()).port(host.port()).build());
                    }
                    if (request.header("Authorization") == null && !TextUtils.isEmpty(AppStatic.Authorization)) {
                        builder.header("Authorization", AppStatic.Authorization);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(server) ? ApiConfig.BASE_URL : server)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitServiceManager();
        }
        return sInstance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
