package com.jalsator.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base that injects dependencies before super.onCreate, so injected members exist
 * during it and in the subclass's onCreate.
 */
public class BaseActivity extends Activity
{

    @Override
    protected void onCreate( Bundle p_savedState )
    {

        ((BaseApplication)this.getApplication()).setupDependencies(this);

        super.onCreate(p_savedState);

    }

}
