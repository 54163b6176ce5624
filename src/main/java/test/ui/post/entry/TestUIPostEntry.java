/*
 * Shows an opaque white UIPostEntry at once and fills it with one fixed post when the GetPost load
 * finishes.
 */
package test.ui.post.entry;

import android.os.Bundle;

import com.ixnovan.app.ui.post.entry.UIPostEntry;
import com.ixnovan.data.Post;
import com.ixnovan.services.GetPost;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestUIPostEntry extends BaseActivity {

	@Inject protected GetPost m_service;

	protected UIPostEntry      m_uiPost;	

	@Override public void onCreate(Bundle p_state) {
		super.onCreate(p_state);

		this.m_uiPost = new UIPostEntry(this);
		this.m_uiPost.setBackgroundColor(0xffffffff);

		this.m_service.loadByID("interesting-person-traits-character-2014-6", new AsyncDataHandler() {
			@Override public void onFinished() {
				// The result comes from the handler's data field and is cast to Post; setData is
				// only reached after setContentView has already shown the empty view.
				TestUIPostEntry.this.m_uiPost.setData((Post)this.data);
			}
		});

		this.setContentView(this.m_uiPost);
	}
	
}
