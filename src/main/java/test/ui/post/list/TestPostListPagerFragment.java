/*
 * Loads the list of verticals into an empty id-bearing container and passes the result to setup.
 * Because setup's body is empty, nothing is ever added to the container.
 */
package test.ui.post.list;

import android.os.Bundle;

import com.ixnovan.data.Vertical;
import com.ixnovan.services.GetVerticals;
import com.jalsator.app.BaseFragmentActivity;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIComponent;

import java.util.ArrayList;

import javax.inject.Inject;

public class TestPostListPagerFragment extends BaseFragmentActivity {

  @Inject protected GetVerticals m_service;

  /**
   * The container gets a generated id so that a fragment can later be added into it by id.
   */
  protected UIComponent          m_uiContainer;

  protected void setup (ArrayList<Vertical> p_verticals) {
  }

  @Override protected void onCreate(Bundle p_savedInstanceState) {
    super.onCreate(p_savedInstanceState);

    this.m_uiContainer = new UIComponent (this);
    this.m_uiContainer.setId(ViewUtil.generateViewId());

    this.setContentView(this.m_uiContainer);

    this.m_service.load(new AsyncDataHandler() {
      @Override public void onSucceeded(Object p_response) {
        // This is an unchecked cast of the handler's data field to a list of verticals; it is not
        // verified at runtime until an element is read.
        TestPostListPagerFragment.this.setup((ArrayList<Vertical>)this.data);
      }
    });
  }

}
