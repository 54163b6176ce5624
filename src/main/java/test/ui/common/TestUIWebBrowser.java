/*
 * Test screen that sets a UIWebBrowser as its content and then loads the test web URL resource
 * into it.
 */
package test.ui.common;

import android.os.Bundle;

import com.ixnovan.app.R;
import com.ixnovan.app.ui.common.UIWebBrowser;
import com.jalsator.app.BaseActivity;

public class TestUIWebBrowser extends BaseActivity {

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        UIWebBrowser browser = new UIWebBrowser(this);
        setContentView(browser);
        browser.load(getString(R.string.test_web_url));

    }
}
