package com.torrelio.shimarsvehiclecheck;

import android.app.Application;

public class App extends Application {
    /**
     * The trailing slash lets request paths be appended directly.
     */
    public static final String SERVER = "https://server.example/phpapi/public/";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
