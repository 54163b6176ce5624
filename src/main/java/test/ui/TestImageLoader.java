/*
 * Test screen for image loading. It starts loading the test image URL through the shared
 * ImageLoader right away, with no listener, but sets that URL on a UIImage only when the view is
 * tapped.
 */
package test.ui;

import android.os.Bundle;
import android.view.View;

import com.ixnovan.app.R;
import com.jalsator.app.BaseActivity;
import com.jalsator.widget.UIImage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TestImageLoader extends BaseActivity {

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        // Both are final so the click listener can capture them.
        final UIImage image = new UIImage(this);
        final String url = getString(R.string.test_image_url);

        ImageLoader.getInstance().loadImage(url, null);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image.setURL(url);
            }
        });

        setContentView(image);
    }
}
