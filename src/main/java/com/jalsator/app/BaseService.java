/*
 * Base service that cannot be bound, since onBind returns null; the application injects its
 * members right after creation.
 */
package com.jalsator.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent p_intent) {

        return null;

    }

    @Override
    public void onCreate() {

        super.onCreate();

        ((BaseApplication)this.getApplication()).setupDependencies(this);

    }

}
