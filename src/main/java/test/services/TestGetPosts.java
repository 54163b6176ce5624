/*
 * Test screen that walks the pages of the "home" post listing. onCreate requests the first page
 * with arguments 1 and 25. Each onFinished casts the result to PostCollection, reads its next-page
 * URL and loads that URL with the same handler. The chain stops once that URL is null.
 */
package test.services;

import android.os.Bundle;

import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestGetPosts extends BaseActivity  {

    @Inject
    protected GetPosts m_service;
    protected AsyncDataHandler m_serviceHandler;

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        m_serviceHandler = new AsyncDataHandler() {
            @Override
            public void onFinished() {
                PostCollection collection = (PostCollection)this.data;

                String url = collection.getNextPageURL();

                if(url != null) {
                    m_service.loadByURL(url, m_serviceHandler);
                }

            }
        };

        m_service.loadByID(this, "home", 1, 25, m_serviceHandler);

    }
}
