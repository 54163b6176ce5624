/*
 * Test screen that follows the trending post pages for "sai". onCreate requests the first batch.
 * Each onFinished reads the PostCollection's next-page URL and loads it with the same handler,
 * stopping when the URL is null.
 */
package test.services;

import android.os.Bundle;

import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetTrendingPosts;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestGetTrendingPosts extends BaseActivity {

    @Inject
    protected GetTrendingPosts m_service;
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
                    // Passing the field reuses this same handler object, because onCreate assigned
                    // it before any request started.
                    m_service.loadByURL(url, m_serviceHandler);
                }

            }
        };


        m_service.loadByID("sai", 25, m_serviceHandler);

    }

}
