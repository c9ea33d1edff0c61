package com.garbevan.finddifanimal;

import android.app.Application;
import android.view.View;

public class App extends Application {

    // The application starts before any activity, so static code such as SQLhelper.Initialize
    // reaches a Context through it.
    static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so App.instance is null until the application has started.
        instance = this;
    }

    /**
     * Frees the background of a screen's root view; a missing view or background is left alone.
     */
    public void unloadBackground(View view) {
        // A null background drops the view's hold on the drawable, so it can be freed.
        if (view != null) view.setBackground(null);
    }
}
