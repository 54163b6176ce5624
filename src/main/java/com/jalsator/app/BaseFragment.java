package com.jalsator.app;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment base that injects dependencies when it is attached, not when it is constructed: until
 * then its injected members are null.
 */
public class BaseFragment extends Fragment
{

    @Override
    public void onAttach( Context p_context )
    {

        super.onAttach(p_context);

        ((BaseApplication)p_context.getApplicationContext()).setupDependencies(this);

    }

}
