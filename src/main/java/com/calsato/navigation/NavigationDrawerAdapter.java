package com.calsato.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.MainActivity;
import com.calsato.R;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.Listener;
import com.calsato.main.MainActivityBaseView;
import com.calsato.navigation.model.NavigationItem;
import com.calsato.paywall.AuthManager;
import com.calsato.savedarticles.SavedArticlesLayout;
import com.calsato.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ArrayAdapter over NavigationItem rows; it keeps its own reference to the backing list so getView
 * can read items by position.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem> {
    public static final String SAVED_ARTICLES_VERTICAL_NAME = "Saved Articles";
    /**
     * Name of the last vertical passed through appendMetaItems, shared statically across adapters;
     * getView hides the underline of the row whose name matches it case-insensitively. It stays
     * empty until a non-empty list has been processed.
     */
    public static String lastVerticalTitle = "";


    ArrayList<NavigationItem> verticalItemArrayList;
    int resource;

    public NavigationDrawerAdapter(Context context, int resource, ArrayList<NavigationItem> verticalItemArrayList) {
        super(context, resource, verticalItemArrayList);

        this.verticalItemArrayList = verticalItemArrayList;
        this.resource = resource;
    }

    public static ArrayList<NavigationItem> appendMetaItems(ArrayList<NavigationItem> items, NavigationItem specialEventVertical) {
        ArrayList<NavigationItem> itemList = new ArrayList<>();

        if (items != null && items.size() != 0) {
            for (int p = 0; p < items.size(); p++) {
                NavigationItem navigationItem = items.get(p);
                // The index in the input list, not in the drawer list, is what the click handler
                // passes to gotoLandingPage, so inserted meta rows never shift it.
                navigationItem.setAbsolutePosition(p);

                itemList.add(navigationItem);


                // Case-insensitive match; the special item goes right after "latest" and gets no
                // absolute position from this loop.
                if (navigationItem.getVerticalName().toLowerCase().equals("latest") && specialEventVertical != null) {
                    itemList.add(specialEventVertical);
                }

                // Overwritten on each pass, so only the final input item's name remains.
                lastVerticalTitle = navigationItem.getVerticalName();
            }

            NavigationItem copyrightItem = NavigationItem.getEmptyNavigationItem();
            NavigationItem signInItem = NavigationItem.getEmptyNavigationItem();
            NavigationItem settingItem = new NavigationItem("Settings", "", "", false, "", "");
            NavigationItem savedArticleItem = new NavigationItem(SAVED_ARTICLES_VERTICAL_NAME, "", "", false, "", "");
            savedArticleItem.setVerticalType(NavigationItem.VerticalType.SAVED_ARTICLES);


            settingItem.setVerticalType(NavigationItem.VerticalType.SETTINGS);
            copyrightItem.setVerticalType(NavigationItem.VerticalType.COPYRIGHT);
            signInItem.setVerticalType(NavigationItem.VerticalType.SIGN_IN);


            itemList.add(2, signInItem);
            itemList.add(3, savedArticleItem);
            itemList.add(settingItem);
            itemList.add(copyrightItem);
        }

        return itemList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every recognised type inflates a new row, so convertView is returned unchanged only if
        // no branch matches.
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Requires the list to be hosted in a MainActivity, since the parent's context is cast to
        // it.
        final MainActivityBaseView baseView = ((MainActivity) parent.getContext()).getMainActivityBaseView();
        final NavigationItem navigationItem = verticalItemArrayList.get(position);
        // Each VerticalType branch inflates and binds its own row; BASIC rows are the fetched
        // verticals.
        if (navigationItem.getVerticalType() == NavigationItem.VerticalType.BASIC) {
            row = inflater.inflate(resource, parent, false);
            TextView textView = (TextView) row.findViewById(R.id.vertical_item_text);
            final View underlineView = row.findViewById(R.id.vertical_underline_view);

            // Main verticals act as section headers: uppercase, bold, larger text, an 80 top and
            // 10 bottom margin, and they keep their underline. Secondary verticals drop the
            // underline.
            if (navigationItem.isMainVertical()) {
                textView.setText(navigationItem.getVerticalName().toUpperCase());
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

                textView.setTextSize(getContext().getResources().getDimension(R.dimen.primary_vertical_size));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.setMargins(0, 80, 0, 10);

                textView.setLayoutParams(params);
            } else {
                textView.setText(navigationItem.getVerticalName());
                textView.setTextSize(getContext().getResources().getDimension(R.dimen.secondary_vertical_size));

                underlineView.setVisibility(View.GONE);
            }

            // The last vertical recorded by appendMetaItems loses its underline even when it is a
            // main vertical, so that row is drawn without a separator line.
            if (verticalItemArrayList.get(position).getVerticalName().toLowerCase().equals(lastVerticalTitle.toLowerCase())) {
                underlineView.setVisibility(View.GONE);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the drawer and the saved-articles screen first leaves the chosen
                    // page uncovered.
                    baseView.toggleNavigationDrawer(false);
                    baseView.toggleSavedArticlesScreen(false);

                    // The "special" vertical id routes to the special-events page with the item's
                    // extra Bundle; every other basic row opens the landing page at its input-list
                    // position.
                    if (!navigationItem.getVerticalId().equals("special")) {
                        baseView.gotoLandingPage(navigationItem.getAbsolutePosition(), null);
                    } else {
                        baseView.gotoSpecialEventsPage(navigationItem.getExtraData(), "", true);
                    }
                }
            });
        } else if (navigationItem.getVerticalType() == NavigationItem.VerticalType.COPYRIGHT) {
            row = inflater.inflate(resource, parent, false);

            TextView textView = (TextView) row.findViewById(R.id.vertical_item_text);
            View view = row.findViewById(R.id.vertical_underline_view);

            textView.setTextSize(getContext().getResources().getDimension(R.dimen.copyright_notice_size));
            textView.setText(textView.getContext().getString(R.string.copyright));

            view.setVisibility(View.GONE);

        } else if (navigationItem.getVerticalType() == NavigationItem.VerticalType.SOCIAL_MEDIA) {
            // Social-media rows use a share layout, with no binding or click handler here.
            row = inflater.inflate(R.layout.list_item_drawer_share, parent, false);
        } else if (navigationItem.getVerticalType() == NavigationItem.VerticalType.SETTINGS) {
            // Settings row: separator and info text are hidden, and a tap closes the drawer and
            // opens settings.
            row = inflater.inflate(R.layout.list_item_nav_drawer_secondary_function, parent, false);


            TextView separatorText = (TextView) row.findViewById(R.id.drawer_list_item_function_separator_text);
            TextView infoText = (TextView) row.findViewById(R.id.drawer_list_item_function_info_text);

            TextView functionText = (TextView) row.findViewById(R.id.drawer_list_item_function_text);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseView.toggleNavigationDrawer(false);
                    baseView.launchSettingsView();
                }
            });


            functionText.setText(navigationItem.getVerticalName());
            functionText.setTextSize(getContext().getResources().getDimension(R.dimen.secondary_vertical_size));

            separatorText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        } else if (navigationItem.getVerticalType() == NavigationItem.VerticalType.SAVED_ARTICLES) {
            row = inflater.inflate(R.layout.list_item_nav_drawer_secondary_function, parent, false);

            View topSeparatorView = row.findViewById(R.id.top_separator_view);

            final ImageView imageView = (ImageView) row.findViewById(R.id.drawer_list_item_function_icon);
            final TextView functionText = (TextView) row.findViewById(R.id.drawer_list_item_function_text);
            final TextView infoText = (TextView) row.findViewById(R.id.drawer_list_item_function_info_text);

            functionText.setText(navigationItem.getVerticalName());

            // The icon is hidden, and the info text shows the saved-article count taken from
            // favoritesList at bind time.
            imageView.setVisibility(View.GONE);

            infoText.setText(SavedArticlesLayout.favoritesList.size() + "");
            functionText.setTextSize(getContext().getResources().getDimension(R.dimen.secondary_vertical_size));

            infoText.setVisibility(View.VISIBLE);
            functionText.setVisibility(View.VISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivityBaseView baseView = ((MainActivity) v.getContext()).getMainActivityBaseView();
                    baseView.toggleNavigationDrawer(false);
                    baseView.toggleSavedArticlesScreen(true);
                }
            });
            topSeparatorView.setVisibility(View.GONE);

            ((CalsatoApplication) CalsatoApplication.getContext()).registerListener(CalsatoApplication.SAVED_ARTICLES_UPDATE_LISTENER, new Listener() {
                @Override
                public void onUpdated(Object data) {
                    // Updates sent under SAVED_ARTICLES_UPDATE_LISTENER replace the count with the
                    // string form of the pushed data, so the number changes without rebinding; a
                    // listener is added each time this row is bound.
                    infoText.setText(data + "");
                }
            });


        } else if (navigationItem.getVerticalType() == NavigationItem.VerticalType.SIGN_IN) {
            // Sign-in row: basic layout with the prime label image showing and no underline.
            row = inflater.inflate(resource, parent, false);

            final TextView textView = (TextView) row.findViewById(R.id.vertical_item_text);
            final ImageView imageView = (ImageView) row.findViewById(R.id.navigation_item_image);

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.prime_label);

            textView.setTextSize(getContext().getResources().getDimension(R.dimen.secondary_vertical_size));


            row.findViewById(R.id.vertical_underline_view).setVisibility(View.GONE);

            // An empty access token means logged out, so the label offers log in; otherwise it
            // offers log out.
            textView.setText(AuthManager.getAccessToken().equals("") ? R.string.log_in_copy : R.string.log_out_copy);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while logged out opens the auth view, and once it reports the context
                    // ready the new token is checked. A valid token shows a success toast; an
                    // invalid one shows the subscription failure dialog and clears both tokens.
                    // The row label is not changed on this path.
                    if (AuthManager.getAccessToken().equals("")) {
                        CalsatoApplication.getAuthManager().launchAuthView(false, false, new Callback<Boolean>() {
                            @Override
                            public void onExecute(Boolean contextReady) {
                                if (contextReady) {
                                    CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                                        @Override
                                        public void onExecute(AtomicBoolean isAccessTokenValid) {
                                            if (isAccessTokenValid.get()) {
                                                Util.toast("Successfully logged in");
                                            } else {
                                                AuthManager.displaySubscriptionFailureDialog(CalsatoApplication.getGlobalActivity());

                                                AuthManager.setAccessToken("");
                                                AuthManager.setRefreshToken("");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // A tap while logged in asks for confirmation; Yes clears the access and
                        // refresh tokens and switches this row's label to log in, while No only
                        // dismisses.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(textView.getContext());

                        alertDialog.setTitle(R.string.log_out_copy);
                        alertDialog.setMessage("Are you sure you want to log out of Prime?");
                        // On pressing Yes button
                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AuthManager.setAccessToken("");
                                AuthManager.setRefreshToken("");

                                Util.toast("Successfully logged out");

                                textView.setText(R.string.log_in_copy);
                            }
                        });

                        // on pressing cancel button
                        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.create().show();
                    }
                }
            });
        }


        return row;
    }
}
