package test.ui;

import android.os.Bundle;
import android.view.View;

import com.jalsator.app.BaseActivity;
import com.jalsator.widget.UIImage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TestImageLoader extends BaseActivity {

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        final UIImage image = new UIImage(this);

        // Starts loading the image at once with a null listener; a click later sets the same URL
        // on the view.
        ImageLoader.getInstance().loadImage("http://static.adzerk.net/Advertisers/9241eb4107b24c588c0ca0042534c03e.png", null);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image.setURL("http://static.adzerk.net/Advertisers/9241eb4107b24c588c0ca0042534c03e.png");
            }
        });

        setContentView(image);
    }
}
