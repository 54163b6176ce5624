/*
 * Test screen that calls the injected service's load once on creation, with a handler whose
 * onFinished only defers to the base class.
 */
package test.services;

import android.os.Bundle;

import com.ixnovan.services.GetVerticals;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestGetVerticals extends BaseActivity {

    @Inject
    protected GetVerticals m_service;

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        m_service.load(new AsyncDataHandler() {
            @Override
            public void onFinished() {

                super.onFinished();
            }
        });
    }

}
