/*
 * Test screen for an on-disk HTTP cache. onCreate opens the cache first and then builds a
 * horizontal layout with a create button and a get button. The get button checks for a fixed key
 * and reads the entry under it, casting it to HTTPResponse. The create button's listener does
 * nothing.
 */
package test.cache;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalsator.app.BaseActivity;
import com.jalsator.net.HTTPResponse;
import com.jalsator.net.cache.CacheManager;
import com.jalsator.utils.AppUtil;

import java.io.File;

public class TestCacheManager extends BaseActivity {

    /**
     * Fixed key that the get button looks up.
     */
    protected static final String KEY = "corning-exec-apple-sapphire-criticism-2014-3";
    protected CacheManager m_cacheMgr;

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        try {

            // Opens the cache in an HttpCache subfolder of the app's cache directory, passing the
            // app's versionCode and a size argument of 5*1024*1024 = 5,242,880 bytes. If opening
            // throws, the exception is dropped and m_cacheMgr stays null.
            m_cacheMgr = CacheManager.open(new File(this.getCacheDir().getAbsolutePath(), "HttpCache"), AppUtil.getPackageInfo(this).versionCode, 5*1024*1024);

        } catch(Exception e) {
        }

        LinearLayout layout = new LinearLayout(this);

        Button createBtn = new Button(this);
        Button getBtn = new Button(this);
        getBtn.setText("get");
        getBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_cacheMgr.contains(KEY);
                    // An exception from the lookup or the cast, including one from a null
                    // m_cacheMgr, is caught and ignored, so the screen stays unchanged.
                    HTTPResponse res = (HTTPResponse) m_cacheMgr.get(KEY);
                } catch(Exception e) {

                }
            }
        });

        createBtn.setText("create");
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // LinearLayout defaults to horizontal, so create shows first and get to its right.
        layout.addView(createBtn);
        layout.addView(getBtn);

        setContentView(layout);
    }

}
