package com.mellelio.air;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app as it is, but with its catalogue requests sent to the test's MockWebServer in place of
 * the broadcaster's host.
 */
public class TestApplicationClass extends ApplicationClass {

    static {
        // Retrofit posts its callbacks to the main looper only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static HttpUrl catalogueServer;

    @Override
    public OkHttpClient provideOkHttpClient() {
        return super.provideOkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder()
                        .scheme(catalogueServer.scheme())
                        .host(catalogueServer.host())
                        .port(catalogueServer.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }
}
