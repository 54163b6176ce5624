package com.calsato.components;

import android.app.Dialog;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Dialog that closes itself when an AsyncDismissMessage is posted on the EventBus (the post
 * toolbar's back arrow, the return to saved articles). It listens while it is showing.
 */
public class AwareDialog extends Dialog {

    public static class AsyncDismissMessage {
    }

    public AwareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Subscribe
    public void onDismissMessage(AsyncDismissMessage message) {
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
