package zzw.library;

import android.app.Application;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import zzw.library.http.api.Api;
import zzw.library.util.ActivityManager;
import zzw.library.util.PreferenceUtils;

/** The application: holds the one server service and the stored user. */
public class App extends Application {

    private static App instance;
    private Api bpService;
    private final User user = new User();

    public static App app() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());
    }

    /** Built on first use; every request carries the stored TOKEN as header "Authorization". */
    public synchronized Api getBpService() {
        if (bpService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        String token = PreferenceUtils.getString("TOKEN");
                        Request.Builder request = chain.request().newBuilder();
                        if (!token.isEmpty()) request.header("Authorization", token);
                        return chain.proceed(request.build());
                    })
                    .build();
            bpService = new Retrofit.Builder()
                    .baseUrl(Api.URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return bpService;
    }

    /**
     * The stored user. Not named getUser(): android-all's ContextWrapper has a public
     * UserHandle getUser() that an App method of that name would have to override.
     */
    public User getLoginUser() {
        return user;
    }

    /** The signed-in user as stored in the preferences. */
    public static class User {
        private static final String[] KEYS = {"userId", "nickName", "headImg", "phoneNumber"};

        public void clearUser() {
            for (String key : KEYS) PreferenceUtils.remove(key);
        }
    }
}
