package com.meltavex.kesarprouser;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Initialises Fresco, whose image pipeline the wallet's QR download uses.
 */
public class KesarProApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
