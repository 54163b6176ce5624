/*
 * Shows a UIComments view at once, then fills it with an adapter when the comment load for one
 * fixed post finishes.
 */
package test.ui.post.comments;

import android.os.Bundle;

import com.ixnovan.app.ui.post.comments.CommentListAdapter;
import com.ixnovan.app.ui.post.comments.UIComments;
import com.ixnovan.data.CommentCollection;
import com.ixnovan.services.GetPostComments;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestUICommentList extends BaseActivity {

  @Inject protected GetPostComments m_service;

  protected UIComments             m_uiComments;

  @Override public void onCreate(Bundle p_state) {
    super.onCreate(p_state);

    this.m_uiComments = new UIComments (this);

    // The handler runs after setContentView has already placed the empty UIComments on screen, so
    // the adapter is attached to a view that is already showing.
    this.m_service.loadByID("harry-reid-koch-brothers-war-2014-3", 1, 25, new AsyncDataHandler() {
      @Override public void onFinished() {
    	  // The handler's own data field carries the result; the cast assumes the service delivers
    	  // a CommentCollection, and its entries list goes straight to the adapter.
    	  TestUICommentList.this.m_uiComments.setCommentsAdapter(new CommentListAdapter(TestUICommentList.this, ((CommentCollection)this.data).entries));
      }
    });

    this.setContentView(this.m_uiComments);
  }

}
