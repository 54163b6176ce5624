/*
 * Test screen with one button that loads a single post by a fixed ID. onCreate first attaches an
 * on-disk cache to the injected HTTP client. Each tap then calls the service with an anonymous
 * handler whose success, failure and finish overrides only pass through to the base behaviour.
 */
package test.services;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnovan.services.GetPost;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPClient;
import com.jalsator.net.cache.CacheManager;
import com.jalsator.utils.AppUtil;

import java.io.File;

import javax.inject.Inject;

public class TestGetPost extends BaseActivity {

    @Inject
    protected GetPost m_service;
    @Inject
    protected HTTPClient m_client;

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);
        Button btn = new Button(this);

        try {
            // Puts the cache in an HttpCache subfolder of the app's cache directory, with the
            // app's versionCode and a size argument of 5*1024*1024 = 5,242,880 bytes. If opening
            // fails, the exception is dropped and the client is not given this cache.
            m_client.setCacheManager(CacheManager.open(new File(this.getCacheDir().getAbsolutePath(), "HttpCache"), AppUtil.getPackageInfo(this).versionCode, 5*1024*1024));
        }
        catch(Exception e) {
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new handler is created on each tap, so every request gets its own callback
                // object.
                m_service.loadByID("chart-sell-in-may-and-go-away-2014-4", new AsyncDataHandler() {
                    @Override
                    public void onSucceeded(Object p_response) {

                        super.onSucceeded(p_response);
                    }

                    @Override
                    public void onFailed(Throwable p_response) {

                        super.onFailed(p_response);
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }
                } );

            }
        });
        setContentView(btn);
    }

}
