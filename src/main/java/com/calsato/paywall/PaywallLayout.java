/*
 * Paywall view that fills in its inflated children each time it is attached to a window. It sets
 * the post title as the headline and shows the prime tag, the three feature lines and the fonts,
 * and it wires the monthly, yearly and learn-more taps. A subscription tap either buys at once
 * through BillingManager or first runs the sign-in view and buys only on a true result; the static
 * PostListAdapter.paymentThenAuth flag decides which. Analytics page views are recorded on open,
 * with the post title, and on detach.
 */
package com.calsato.paywall;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.Callback;
import com.calsato.paywall.billing.BillingManager;
import com.calsato.post.PostListAdapter;
import com.calsato.post.model.PostItem;
import com.calsato.tools.Util;

public class PaywallLayout extends FrameLayout {
    /**
     * Post whose title fills the headline and the open event; may be null, which leaves both with
     * an empty title.
     */
    PostItem postItem;

    /**
     * Inflation constructor and the only constructor, so the view is created from an XML layout.
     */
    public PaywallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view is attached, because init reads the post during
     * onAttachedToWindow; setting it later does not refresh the title.
     */
    public void setPostItem(PostItem postItem) {
        this.postItem = postItem;
    }

    /**
     * Needs every referenced id among the inflated children, or findViewById returns null and the
     * next call on it throws. Runs on each attach, so re-attaching sends another open event and
     * replaces the click listeners.
     */
    public void init() {
        String articleName = "";
        if(postItem != null) {
            articleName = postItem.getTitle();
        }

        ImageView primeLabel = (ImageView) findViewById(R.id.paywall_prime_tag);
        primeLabel.setVisibility(VISIBLE);
        primeLabel.setImageResource(R.mipmap.prime_label);

        final String ANALYTICS_PAYWALL_OPENED = "PAYWALL_OPENED";
        // For a post titled "Markets" the tracked page name is "PAYWALL_OPENED - post - Markets";
        // with no post it ends in "post - ".
        AnalyticsManager.getInstance().track(new PageViewTrack(ANALYTICS_PAYWALL_OPENED + " - post - " + articleName));

        Button monthlyTerm = (Button) findViewById(R.id.monthly_term_button);
        Button yearlyTerm = (Button) findViewById(R.id.yearly_term_button);

        monthlyTerm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is read at tap time, not when init runs, so a change takes
                // effect on the next tap.
                if(PostListAdapter.paymentThenAuth) {
                    BillingManager.getInstance().buy("production_monthly_prime_subscription", new Callback<String>() {
                        @Override
                        public void onExecute(String arg) {
                            Util.toast("Bought monthly subscription: " + arg);
                        }
                    });
                } else {
                    // Purchase starts only when the sign-in callback reports true; a false result
                    // leaves nothing bought.
                    CalsatoApplication.getAuthManager().launchAuthView(true, false, new Callback<Boolean>() {
                        @Override
                        public void onExecute(Boolean arg) {
                            if(arg) {
                                BillingManager.getInstance().buy("production_monthly_prime_subscription", new Callback<String>() {
                                    @Override
                                    public void onExecute(String arg) {
                                        Util.toast("Bought monthly subscription: " + arg);
                                    }
                                });
                            }
                        }
                    });
                }

            }
        });

        // Mirrors the monthly handler with the yearly product id; the two handlers must be kept in
        // step.
        yearlyTerm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PostListAdapter.paymentThenAuth) {
                    BillingManager.getInstance().buy("production_yearly_prime_subscription_2", new Callback<String>() {
                        @Override
                        public void onExecute(String arg) {
                            Util.toast("Bought yearly subscription: " + arg);
                        }
                    });
                } else {
                    CalsatoApplication.getAuthManager().launchAuthView(true, false, new Callback<Boolean>() {
                        @Override
                        public void onExecute(Boolean arg) {
                            if(arg) {
                                BillingManager.getInstance().buy("production_yearly_prime_subscription_2", new Callback<String>() {
                                    @Override
                                    public void onExecute(String arg) {
                                        Util.toast("Bought yearly subscription: " + arg);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        TextView primeInfo = (TextView) findViewById(R.id.learn_more_about_prime_text);
        TextView signInText = (TextView) findViewById(R.id.paywall_sign_in_text);
        TextView paywallHeadline = (TextView) findViewById(R.id.paywall_headline_text);
        TextView monthlyText = (TextView) findViewById(R.id.monthly_text);
        TextView yearlyText = (TextView) findViewById(R.id.yearly_text);
        TextView cancelText2 = (TextView) findViewById(R.id.cancel_text_2);
        TextView cancelText1 = (TextView) findViewById(R.id.cancel_text_1);
        TextView joinText = (TextView) findViewById(R.id.join_today_text);
        TextView mainTextTop = (TextView) findViewById(R.id.main_text_top);
        TextView mainTextBottom = (TextView) findViewById(R.id.main_text_bottom);

        // The array must hold at least three entries or indexing below throws; any extra entries
        // are not shown.
        String[] rawFeatures = CalsatoApplication.getContext().getResources().getStringArray(R.array.prime_feature_options);
        // Each feature row reuses the same child id, so the lookup is scoped to the row first to
        // reach that row's own text view.
        TextView featureText1 = (TextView) findViewById(R.id.prime_feature_1).findViewById(R.id.prime_feature_text);
        TextView featureText2 = (TextView) findViewById(R.id.prime_feature_2).findViewById(R.id.prime_feature_text);
        TextView featureText3 = (TextView) findViewById(R.id.prime_feature_3).findViewById(R.id.prime_feature_text);

        featureText1.setText(rawFeatures[0]);
        featureText2.setText(rawFeatures[1]);
        featureText3.setText(rawFeatures[2]);

        // Body text uses the light paywall font, while the headline, join text and bottom main
        // text use paywall_text_font.
        featureText1.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        featureText2.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        featureText3.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));

        // The copy is parsed as HTML, so markup in the string resource renders as styled text.
        primeInfo.setText(Html.fromHtml(String.format(Util.getString(R.string.learn_more_about_prime_copy))));
        primeInfo.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        signInText.setText(Html.fromHtml(String.format(Util.getString(R.string.paywall_sign_in_copy))));
        signInText.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        // The headline shows the raw title without HTML parsing, and is empty when no post was
        // set.
        paywallHeadline.setText(articleName);
        paywallHeadline.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_font)));

        cancelText2.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        cancelText1.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        monthlyText.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));
        yearlyText.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));

        joinText.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_font)));
        mainTextBottom.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_font)));
        mainTextBottom.setTextColor(getResources().getColor(R.color.bi_prime));
        mainTextTop.setTypeface(Util.applyFont(Util.getString(R.string.paywall_text_light_font)));

        primeInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in reaching the global activity or opening the browser dialog is
                // logged and ignored, so the tap then does nothing visible.
                try {
                    CalsatoApplication.getGlobalActivity()
                            .getMainActivityBaseView()
                            .spawnBrowserDialog(Util.getString(R.string.paywall_learn_more_link),
                                true);
                }
                catch(Exception e) {
                    Log.e("Paywall", "Error launching lean more");
                }
            }
        });
    }

    /**
     * Invoked when view is attached to window
     */
    @Override
    protected void onAttachedToWindow() {
        // The parent runs first so the view is fully attached before init looks up children and
        // sends the open event.
        super.onAttachedToWindow();
        this.init();
    }

    /**
     * Called when view is detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        // The closed event carries no post title, unlike the open event, and is tracked before the
        // parent detach runs.
        AnalyticsManager.getInstance().track(new PageViewTrack("PAYWALL_PAYWALL_CLOSED"));
        super.onDetachedFromWindow();
    }

}
