/*
 * Test screen that turns fetched posts into a notification image. onCreate requests posts for
 * "toys" with arguments 1 and 25. The handler's onFinished passes the PostCollection's entries to
 * the generator, with this activity as the callback. onImageGenerated then shows the large bitmap
 * and builds a notification from both bitmaps.
 */
package test.notifications;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnovan.app.services.notifications.NotificationFactory;
import com.ixnovan.app.services.notifications.NotificationImageGenerator;
import com.ixnovan.data.PostCollection;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestNotificationImageGenerator extends BaseActivity implements NotificationImageGenerator.Handler {

    @Inject
    protected GetPosts m_service;
    protected ImageView m_uiImage;
    protected NotificationImageGenerator m_imgGenerator;
    protected Bitmap m_bitmap;
    protected AsyncDataHandler m_serviceHandler;

    @Override
    public void onCreate(Bundle p_state) {
        super.onCreate(p_state);

        m_imgGenerator = new NotificationImageGenerator();
        m_uiImage = new ImageView(this);
        m_uiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // onFinished casts the inherited data field to PostCollection. Data of another type throws
        // ClassCastException, and null data throws when entries is read.
        m_serviceHandler = new AsyncDataHandler() {
            @Override
            public void onFinished() {
                PostCollection collection = (PostCollection)this.data;
                m_imgGenerator.create(collection.entries, TestNotificationImageGenerator.this);
            }
        };


        // Must run after m_imgGenerator and m_serviceHandler are assigned, because the handler's
        // callback uses both.
        m_service.loadByID("toys", 1, 25, m_serviceHandler);




        setContentView(m_uiImage);


    }



    @Override
    public void onImageGenerated(Bitmap p_smallBitmap, Bitmap p_bitmap) {
        // Kept in a field so the large bitmap stays referenced after this callback returns.
        m_bitmap = p_bitmap;
        m_uiImage.setImageBitmap(p_bitmap);
        NotificationFactory.create(TestNotificationImageGenerator.this, p_smallBitmap, p_bitmap);
    }
}
