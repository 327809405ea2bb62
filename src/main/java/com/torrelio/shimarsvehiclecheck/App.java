package com.torrelio.shimarsvehiclecheck;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Gives WorkManager its configuration, so that it starts on its first use.
 */
public class App extends Application implements Configuration.Provider {
    /**
     * The trailing slash lets request paths be appended directly.
     */
    public static final String SERVER = "https://server.example/phpapi/public/";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
