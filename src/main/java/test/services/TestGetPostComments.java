/*
 * Test screen that, on creation, loads comments for a fixed post ID with arguments 1 and 25, using
 * a handler whose onFinished only calls the base method.
 */
package test.services;

import android.os.Bundle;

import com.ixnovan.services.GetPostComments;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestGetPostComments extends BaseActivity {

    @Inject
    protected GetPostComments m_service;

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        m_service.loadByID("corning-exec-apple-sapphire-criticism-2014-3", 1, 25, new AsyncDataHandler() {
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

}
