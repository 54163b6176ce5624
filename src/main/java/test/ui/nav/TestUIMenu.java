/*
 * Shows a bare UIMenu as the whole screen and starts a GetVerticals load whose handler does
 * nothing, so the loaded verticals are never handed to the menu here.
 */
package test.ui.nav;

import android.os.Bundle;

import com.ixnovan.app.ui.nav.UIMenu;
import com.ixnovan.services.GetVerticals;
import com.jalsator.app.BaseActivity;
import com.jalsator.data.AsyncDataHandler;

import javax.inject.Inject;

public class TestUIMenu extends BaseActivity {

  @Inject protected GetVerticals m_service;
  protected UIMenu               m_uiMenu;

  @Override public void onCreate(Bundle p_state) {
    super.onCreate(p_state);

    m_uiMenu = new UIMenu(this);

    // m_service is used right after super.onCreate, so the injected field must already be set by
    // then or this line throws a NullPointerException.
    this.m_service.load(new AsyncDataHandler() {
      @Override public void onFinished() {

      }
    });

    this.setContentView(this.m_uiMenu);
  }

}
