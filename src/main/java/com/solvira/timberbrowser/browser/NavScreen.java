/*
 * Builds the tab switcher screen. The view inflates a layout holding two horizontal TabsScroller
 * lists: one for normal tabs, and one for secret tabs (those whose isIncognitoTab is true). Each
 * list is fed by an adapter that reads tabs and counts live from TabControl. The mode buttons show
 * one scroller and hide the other, and the rest of the class reads mScroller's visibility to tell
 * which mode is on. Opening, closing and choosing tabs go through UiController, after which the
 * screen redraws its title, its "n/total" counter and the delete-all button, and passes the chosen
 * position to PhoneUi.hideNavScreen. Per-tab thumbnail views are kept in two maps so thumbnail
 * updates can redraw them, and a theme package named in preferences can replace colors and
 * drawables while the screen is built.
 */
package com.solvira.timberbrowser.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.views.TabsScroller;
import com.solvira.timberbrowser.dialog.DeleteAllTabDialog;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

/**
 * Serves both as the click listener for its own buttons and as the thumbnail listener for
 * TabControl; onThumbnailUpdated only redraws views already stored in normalTabViews or
 * secretTabViews.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class NavScreen extends RelativeLayout implements View.OnClickListener,
        TabControl.OnThumbnailUpdatedListener {

    // Host activity, used for inflation, resources, stored preferences and the delete-all dialog.
    Activity activity;
    UiController uiController;
    PhoneUi phoneUi;

    // The normal-tab scroller. Its visibility doubles as the mode flag: VISIBLE means normal mode,
    // anything else means secret mode, as read by the new-tab button, refreshAdapter and the
    // delete-all dialog.
    public TabsScroller mScroller;
    // Secret-tab scroller, shown in place of mScroller when secret mode is selected.
    public TabsScroller mScroller_secret;
    // Maps each normal tab to the thumbnail image view last built for it by
    // NormalTabAdapter.getView. Entries are overwritten on every getView call and dropped when a
    // tab is closed.
    HashMap<Tab, View> normalTabViews;
    // Same mapping for secret tabs, filled by SecretTabAdapter; onCloseSecretTab removes the entry
    // of every secret tab it closes.
    HashMap<Tab, View> secretTabViews;
    // Title and n/total counter for each mode; onClick shows the pair of the selected mode and
    // hides the other. The notice texts belong to the empty-secret notice.
    TextView normalTitle, normalCount, secretTitle, secretNoticeMessage,
            secretNoticeTitle, secretCount;
    // Neither adapter keeps a tab list of its own; counts and tabs are read from TabControl on
    // each call, so notifying the adapter or the scroller is enough after TabControl changes.
    NormalTabAdapter normalAdapter;
    SecretTabAdapter secretAdapter;
    ImageView newTabButton;
    // rl_secret_notice and fl_secret are always shown or hidden together in the shown code;
    // fl_secret is clickable and opens a secret tab.
    public RelativeLayout rl_normal, rl_secret, rl_secret_notice;
    public ImageView btn_secret, btn_normal;
    public FrameLayout fl_secret;
    // Selection markers; exactly one is VISIBLE at a time, marking the current mode.
    public ImageView iv_select_normal, iv_select_secret;

    // theme components
    private Drawable normalIconDrawable, secretIconDrawable, addTabDrawable,
            secretPlusDrawable, normalButtonDrawable, secretButtonDrawable;
    // Delete-all button, looked up near the end of initViews. Most refresh paths hide it when the
    // current mode has fewer than 2 tabs, while the mode switch in onClick hides it only at 0
    // tabs.
    private ImageView deleteAllButton;

    // Last orientation seen, compared in onConfigurationChanged so margins are reapplied only on
    // an actual rotation.
    int orientation;

    // Stores the collaborators and the starting orientation before initViews, since initViews
    // reads uiController and phoneUi to size the maps and to place both scrollers.
    public NavScreen(Activity activity, UiController controller, PhoneUi screen,
                     SlidingUpPanelLayout panel) {
        super(activity);
        this.activity = activity;
        this.uiController = controller;
        this.phoneUi = screen;
        orientation = activity.getResources().getConfiguration().orientation;
        // Set before initViews; the three-argument constructor leaves slidingPanel null.
        slidingPanel = panel;
        initViews();
    }

    // Returns the toolbar height in pixels, resolved from a dimension resource for the current
    // configuration.
    protected float getToolbarHeight() {
        return activity.getResources().getDimension(R.dimen.toolbar_height);
    }

    public NavScreen(Activity activity, UiController controller, PhoneUi screen) {
        super(activity);
        this.activity = activity;
        this.uiController = controller;
        this.phoneUi = screen;
        orientation = activity.getResources().getConfiguration().orientation;
        initViews();
    }

    // Runs on any configuration change, but only an orientation change reapplies the margins.
    // Reading the dimensions again picks up orientation-specific resource values when the dimens
    // differ per orientation.
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = newConfig.orientation;
        if (newOrientation != orientation) {
            if (secretNoticeTitle != null) {
                // HANDLE FOR CHANGE ORIENTATION
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secretNoticeTitle
                        .getLayoutParams();
                // Replaces the top margin; left, right and bottom are set to 0.
                layoutParams.setMargins(0, activity.getResources().getDimensionPixelOffset(R.dimen.secret_title_margin),
                        0, 0);
                secretNoticeTitle.setLayoutParams(layoutParams);
            }
            if (fl_secret != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_secret
                        .getLayoutParams();
                // Replaces the bottom margin and sets the other three to 0.
                layoutParams.setMargins(0, 0, 0,
                        activity.getResources().getDimensionPixelOffset(R.dimen.secret_title_margin_bottom));
                fl_secret.setLayoutParams(layoutParams);
            }
            // Stored last, so a later rotation back to the old orientation is again seen as a
            // change.
            orientation = newOrientation;
        }
    }

    // Sets the title of the given mode; a missing TextView is skipped.
    public void setTitle(String title, boolean isSecret) {
        if (isSecret) {
            if (secretTitle != null) {
                secretTitle.setText(title);
            }
        } else {
            if (normalTitle != null) {
                normalTitle.setText(title);
            }
        }
    }

    // Position as the normal scroller reports it, not as TabControl computes it.
    public int getCurrentPosition() {
        return mScroller.getCurrentPosition();
    }

    public int getCurrentSecretPosition() {
        return mScroller_secret.getCurrentPosition();
    }

    // Re-syncs the normal list with TabControl, then rewrites the title and the counter from the
    // active tab.
    public void refreshAdapter() {
        // In normal mode the empty-secret notice must not cover the list, so it is hidden before
        // the redraw.
        if (mScroller.getVisibility() == View.VISIBLE) {
            rl_secret_notice.setVisibility(View.GONE);
            fl_secret.setVisibility(View.GONE);
        }
        // Scrolls the normal list to the active tab's position among normal tabs.
        mScroller.handleDataChanged(uiController.getTabControl()
                .getNormalTabPosition(phoneUi.getActiveTab()));
        int pos = uiController.getTabControl().getNormalTabPosition(
                phoneUi.getActiveTab());
        int total = uiController.getTabControl().getNormalTabCount();
        // title
        if (phoneUi.getActiveTab() != null) {
            // Reached only when there is an active tab; otherwise the title and counter keep their
            // old text.
            String title = phoneUi.getActiveTab().getTitle();
            Browser.Log("navscreen", "tab count ==" + total);
            Browser.Log("navscreen", "tab getTabPosition ==" + pos);
            Browser.Log("navscreen", "tab getTitle ==" + title);
            if (normalTitle != null) {
                normalTitle.setText(title);
            }
            if (normalCount != null) {
                // The counter shows a 1-based position: position 2 with 5 tabs gives "3/5".
                normalCount.setText(String.valueOf(pos + 1) + "/"
                        + String.valueOf(total));
                // Delete-all needs at least two normal tabs; with one tab it is hidden.
                if (normalAdapter.getCount() < 2) {
                    deleteAllButton.setVisibility(View.GONE);
                } else {
                    deleteAllButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Secret-mode counterpart of refreshAdapter; it also decides whether the empty-secret notice
    // shows.
    public void refreshSecretAdapter() {
        mScroller_secret.handleDataChanged(uiController.getTabControl()
                .getSecretTabPosition(phoneUi.getActiveTab()));

        int pos = uiController.getTabControl().getSecretTabPosition(
                phoneUi.getActiveTab());
        int total = uiController.getTabControl().getSecretTabCount();
        // title
        if (phoneUi.getActiveTab() != null) {
            String title = phoneUi.getActiveTab().getTitle();
            Browser.Log("navscreen", "tab count ==" + total);
            Browser.Log("navscreen", "tab getTabPosition ==" + pos);
            Browser.Log("navscreen", "tab getTitle ==" + title);
            if (secretTitle != null) {
                secretTitle.setText(title);
            }
            if (secretCount != null) {
                secretCount.setText(String.valueOf(pos + 1) + "/"
                        + String.valueOf(total));
                // The threshold uses TabControl's secret count: a total of 1 hides delete-all, a
                // total of 3 shows it.
                if (total < 2) {
                    deleteAllButton.setVisibility(View.GONE);
                } else {
                    deleteAllButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The notice and its clickable frame depend only on the secret count, whichever mode is
        // visible.
        if (total == 0) {
            rl_secret_notice.setVisibility(View.VISIBLE);
            fl_secret.setVisibility(View.VISIBLE);
        } else {
            rl_secret_notice.setVisibility(View.GONE);
            fl_secret.setVisibility(View.GONE);
        }
    }

    // Starts the normal scroller's own scroll task; the work itself is done inside TabsScroller.
    public void refreshCurrentState() {
        Browser.Log("navscreen", "refreshCurrentState");
        mScroller.startScrollerTask();
    }

    public void refreshSecretCurrentState() {
        Browser.Log("navscreen", "refreshSecretCurrentState");
        mScroller_secret.startScrollerTask();
    }

    // The orientation variants call the scroller's orientation-specific task instead.
    public void refreshCurrentStateOrientation() {
        Browser.Log("navscreen", "refreshCurrentStateOrientation");
        mScroller.startScrollerTaskOrientation();
    }

    public void refreshSecretCurrentStateOrientation() {
        Browser.Log("navscreen", "refreshCurrentStateOrientation");
        mScroller_secret.startScrollerTaskOrientation();
    }

    // Panel passed in by the four-argument constructor.
    SlidingUpPanelLayout slidingPanel;

    // Inflates nav_screen into this view, wires the listeners, builds both adapters and scrollers,
    // applies the theme, then sets up delete-all. The order matters: the layout must be inflated
    // before any findViewById, and the maps and adapters must exist before setAdapter.
    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.nav_screen, this);

        newTabButton = (ImageView) findViewById(R.id.iv_newtab);
        normalCount = (TextView) findViewById(R.id.tv_multi_tab_count);
        normalTitle = (TextView) findViewById(R.id.tv_title);
        secretCount = (TextView) findViewById(R.id.tv_count_secret);
        secretNoticeMessage = (TextView) findViewById(R.id.tv_text_secret_2);
        secretTitle = (TextView) findViewById(R.id.mTitle_secret);

        // Mode, new-tab and notice clicks all go to onClick, which switches on the view id.
        newTabButton.setOnClickListener(this);

        btn_normal = (ImageView) findViewById(R.id.btn_normal);
        btn_secret = (ImageView) findViewById(R.id.btn_secret);
        btn_normal.setOnClickListener(this);
        btn_secret.setOnClickListener(this);

        // Default drawables from this app. The theme block below may replace any of them, and
        // onClick uses whatever set ends up in these fields.
        normalButtonDrawable = getResources().getDrawable(
                R.drawable.btn_normal);
        secretButtonDrawable = getResources()
                .getDrawable(R.drawable.btn_secret);
        normalIconDrawable = getResources().getDrawable(R.drawable.icon_normal_p);
        secretIconDrawable = getResources().getDrawable(R.drawable.icon_secret_p);
        addTabDrawable = getResources().getDrawable(R.drawable.btn_add_tab);
        secretPlusDrawable = getResources().getDrawable(R.drawable.plus_secret);

        rl_normal = (RelativeLayout) findViewById(R.id.rl_normal);
        rl_secret = (RelativeLayout) findViewById(R.id.rl_secret);
        rl_normal.setOnClickListener(this);
        rl_secret.setOnClickListener(this);

        iv_select_normal = (ImageView) findViewById(R.id.iv_select_normal);
        iv_select_secret = (ImageView) findViewById(R.id.iv_select_secret);

        mScroller = (TabsScroller) findViewById(R.id.scroller);
        mScroller_secret = (TabsScroller) findViewById(R.id.scroller_secret);
        TabControl controller = uiController.getTabControl();
        // The initial map capacity follows the current tab counts; the maps still grow as more
        // views are created.
        normalTabViews = new HashMap<>(controller.getNormalTabCount());
        secretTabViews = new HashMap<>(controller.getSecretTabCount());
        // The last argument marks this adapter as non-secret.
        normalAdapter = new NormalTabAdapter(activity, controller, /* Secret Mode */
                false);
        secretAdapter = new SecretTabAdapter(activity, controller);

        rl_secret_notice = (RelativeLayout) findViewById(R.id.rl_secret_notice);
        secretNoticeTitle = (TextView) findViewById(R.id.tv_text_secret_3);
        fl_secret = (FrameLayout) findViewById(R.id.fl_secret);
        fl_secret.setOnClickListener(this);

        // The screen starts with normal mode marked as selected.
        iv_select_normal.setVisibility(View.VISIBLE);
        iv_select_secret.setVisibility(View.GONE);
        btn_normal.setImageResource(R.drawable.icon_normal_p);

        // Both notice texts use a bundled font loaded through Utils.
        secretNoticeMessage.setTypeface(Utils.getTypeface(activity, "fonts/HANDotum.ttf"));
        secretNoticeTitle.setTypeface(Utils.getTypeface(activity, "fonts/HANDotum.ttf"));

        mScroller.setOrientation(LinearLayout.HORIZONTAL);
        // The normal list starts at the active tab's position among normal tabs.
        mScroller.setAdapter(normalAdapter, uiController.getTabControl()
                .getNormalTabPosition(phoneUi.getActiveTab()));
        // Swipe-to-remove in the normal list: the tab at removePosition is fetched and closed
        // through onCloseTab; newPosition is only logged.
        mScroller.setOnRemoveListener(new TabsScroller.OnRemoveListener() {

            @Override
            public void onRemovePosition(int newPosition, int removePosition) {
                final Tab tab = normalAdapter.getNormalTab(removePosition);
                Browser.Log("navscreen", "onRemovePosition ==" + newPosition);
                onCloseTab(tab, removePosition);

            }
        });
        // When the user settles on a page, the title and counter follow that tab; a null tab at
        // that position leaves them unchanged.
        mScroller.setOnPageSelectedListener(new TabsScroller.onPageSelected() {

            @Override
            public void pageSelected(int pos) {
                final Tab tab = normalAdapter.getNormalTab(pos);
                if (tab != null) {
                    String title = tab.getTitle();
                    normalTitle.setText(title);
                    Browser.Log("navscreen", "tab.getTitle()" + tab.getTitle());
                    // The total comes from the adapter, which is TabControl's normal count at the
                    // moment of selection.
                    int total = normalAdapter.getCount();
                    if (normalCount != null) {
                        Browser.Log("navscreen", "setOnPageSelectedListener  normal" + total);
                        normalCount.setText(String.valueOf(pos + 1) + "/"
                                + String.valueOf(total));
                        if (total < 2) {
                            deleteAllButton.setVisibility(View.GONE);
                        } else {
                            deleteAllButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        // The secret list is set up the same way, starting at the active tab's position among
        // secret tabs.
        mScroller_secret.setOrientation(LinearLayout.HORIZONTAL);
        mScroller_secret.setAdapter(secretAdapter, uiController.getTabControl()
                .getSecretTabPosition(phoneUi.getActiveTab()));

        // Removal in the secret list goes through onCloseSecretTab instead.
        mScroller_secret.setOnRemoveListener(new TabsScroller.OnRemoveListener() {

            @Override
            public void onRemovePosition(int newPosition, int removePosition) {
                final Tab tab = secretAdapter.getSecretTab(removePosition);
                Browser.Log("navscreen", "onRemovePosition secret ==" + newPosition);
                onCloseSecretTab(tab, removePosition);
            }
        });
        // Same as the normal handler, but for secretTitle and secretCount; for example, pos 0 with
        // one secret tab shows "1/1" and hides delete-all.
        mScroller_secret.setOnPageSelectedListener(new TabsScroller.onPageSelected() {

            @Override
            public void pageSelected(int pos) {
                final Tab tab = secretAdapter.getSecretTab(pos);
                if (tab != null) {
                    String title = tab.getTitle();
                    secretTitle.setText(title);
                    Browser.Log("navscreen", "tab.getTitle()" + tab.getTitle());
                    int total = secretAdapter.getCount();
                    if (secretCount != null) {
                        Browser.Log("navscreen", "setOnPageSelectedListener  secret ==" + total + " position  ==" + pos);
                        secretCount.setText(String.valueOf(pos + 1) + "/"
                                + String.valueOf(total));
                        if (total < 2) {
                            deleteAllButton.setVisibility(View.GONE);
                        } else {
                            deleteAllButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        // Theme: the stored preference names another installed application whose resources supply
        // colors and drawables by resource name.
        String packageName = DevicePreferences.restore(activity, "theme");
        if (!TextUtils.isEmpty(packageName)) {
            // getResourcesForApplication throws NameNotFoundException when that package is not
            // installed. The catch below prints any exception and skips the remaining theming
            // steps, leaving the layout and default drawables in place.
            try {
                Browser.Log("navscreen", "packageName==" + packageName);
                Resources res = activity.getPackageManager()
                        .getResourcesForApplication(packageName);
                int resTab, resBtnMode, resNormal, resSecret, resIconNormal, resIconSecret, resAddTab, resPlusSecret, resTitleColor;
                // Each lookup below stands alone: getIdentifier returns 0 when the theme lacks
                // that name, and that item keeps its default.
                if (res != null) {
                    resTab = res.getIdentifier("tab_background_color", "color",
                            packageName);
                    if (resTab != 0) {
                        int colorValue = res.getColor(resTab);
                        // The background color goes on the root view of the inflated layout.
                        findViewById(R.id.nav_screen).setBackgroundColor(colorValue);
                        Browser.Log("navscreen", "found tab_background_color drawable");
                    }

                    resBtnMode = res.getIdentifier("btn_mode_bg", "drawable",
                            packageName);
                    if (resBtnMode != 0) {
                        // One drawable instance is set on both selection markers.
                        Drawable btnModeDrawable = res
                                .getDrawable(resBtnMode);
                        ((ImageView) findViewById(R.id.iv_select_normal)).setImageDrawable(btnModeDrawable);
                        ((ImageView) findViewById(R.id.iv_select_secret)).setImageDrawable(btnModeDrawable);
                        Browser.Log("navscreen", "found btn_mode_bg drawable");
                    }

                    resNormal = res.getIdentifier("btn_normal", "drawable",
                            packageName);
                    if (resNormal != 0) {
                        normalButtonDrawable = res.getDrawable(resNormal);
                        Browser.Log("navscreen", "found btn_normal drawable");
                    }

                    resSecret = res.getIdentifier("btn_secret", "drawable",
                            packageName);
                    if (resSecret != 0) {
                        secretButtonDrawable = res.getDrawable(resSecret);
                        Browser.Log("navscreen", "found btn_secret drawable");
                    }

                    resIconNormal = res.getIdentifier("icon_normal_p",
                            "drawable", packageName);
                    if (resIconNormal != 0) {
                        normalIconDrawable = res
                                .getDrawable(resIconNormal);
                        Browser.Log("navscreen", "found drawableNormal_p drawable");
                    }

                    resIconSecret = res.getIdentifier("icon_secret_p",
                            "drawable", packageName);
                    if (resIconSecret != 0) {
                        secretIconDrawable = res
                                .getDrawable(resIconSecret);
                        Browser.Log("navscreen", "found drawableSecret_p drawable");
                    }

                    resAddTab = res.getIdentifier("btn_add_tab", "drawable",
                            packageName);
                    if (resAddTab != 0) {
                        addTabDrawable = res.getDrawable(resAddTab);
                        Browser.Log("navscreen", "found drawableSecret_p drawable");
                    }

                    // The theme's plus_p resource becomes the add-tab icon for secret mode.
                    resPlusSecret = res.getIdentifier("plus_p", "drawable",
                            packageName);
                    if (resPlusSecret != 0) {
                        secretPlusDrawable = res.getDrawable(resPlusSecret);
                        Browser.Log("navscreen", "found drawableSecret_p drawable");
                    }

                    // Only the normal title takes the theme's title color; secretTitle keeps its
                    // layout color.
                    resTitleColor = res.getIdentifier("tab_title_color", "color",
                            packageName);
                    if (resTitleColor != 0) {
                        int colorValue = res.getColor(resTitleColor);
                        normalTitle.setTextColor(colorValue);
                        Browser.Log("navscreen", "found tab_title_color drawable");
                    }
                    // The buttons are set after all overrides so the starting normal-mode state
                    // uses the themed drawables: the icon drawable for the selected mode and the
                    // button drawable for the other.
                    btn_normal.setImageDrawable(normalIconDrawable);
                    btn_secret.setImageDrawable(secretButtonDrawable);
                    newTabButton.setImageDrawable(addTabDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no theme, the app's own colors and drawables are applied, ending in the same
            // button setup as the themed path.
            findViewById(R.id.nav_screen).setBackgroundColor(getResources().getColor(R.color.tab_background_color));
            // normal/secret btn select
            ((ImageView) findViewById(R.id.iv_select_normal)).setImageResource(R.drawable.btn_mode_bg);
            ((ImageView) findViewById(R.id.iv_select_secret)).setImageResource(R.drawable.btn_mode_bg);
            normalTitle.setTextColor(getResources().getColor(R.color.tab_title_color));
            btn_normal.setImageDrawable(normalIconDrawable);
            btn_secret.setImageDrawable(secretButtonDrawable);
            newTabButton.setImageDrawable(addTabDrawable);
        }

        // The starting visibility follows the normal count, because the screen starts in normal
        // mode.
        deleteAllButton = (ImageView) findViewById(R.id.iv_delete_all);
        if (normalAdapter.getCount() < 2) {
            deleteAllButton.setVisibility(View.GONE);
        } else {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
        // Opens a confirmation dialog; the flag passed to it says whether secret mode is showing,
        // derived from mScroller's visibility as elsewhere.
        deleteAllButton.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   new DeleteAllTabDialog(NavScreen.this.activity, new DeleteAllTabDialog.deleteListener() {
                                                       @Override
                                                       public void deleteOk(boolean ok) {
                                                           // The mode is read again when the user confirms, not
                                                           // when the dialog opened.
                                                           if (mScroller.getVisibility() != View.VISIBLE) {
                                                               // secret mode
                                                               uiController.closeOtherTabs(true);
                                                               // closeOtherTabs is called with true here. If the
                                                               // current tab is a secret tab, it is then closed
                                                               // separately, and the view switches back to normal
                                                               // mode through rl_normal's click handler.
                                                               if (uiController
                                                                       .getCurrentTab()
                                                                       .isIncognitoTab()) {
                                                                   uiController.closeCurrentTab();
                                                               }
                                                               refreshSecretAdapter();
                                                               rl_normal.performClick();
                                                           } else {
                                                               // normal mode
                                                               uiController.closeOtherTabs(false);
                                                               // In normal mode, a normal current tab is closed as
                                                               // well; if the current tab is secret, a blank normal
                                                               // tab is opened instead.
                                                               if (!uiController
                                                                       .getCurrentTab()
                                                                       .isIncognitoTab()) {
                                                                   uiController.closeCurrentTab();
                                                               } else {
                                                                   uiController.openTab(
                                                                           "about:blank",
                                                                           /* incognito mode */
                                                                           false,
                                                                           true,
                                                                           false);
                                                               }
                                                               // Redraws the normal list and counter after the tabs
                                                               // are gone.
                                                               refreshAdapter();
                                                           }
                                                       }
                                                   }, mScroller.getVisibility() != View.VISIBLE)
                                                           .show();
                                               }
                                           }
        );
    }

    // Updates only the counter and delete-all for a position supplied by the caller and leaves the
    // title as it is; for example, position 0 with 4 normal tabs shows "1/4".
    public void setCurrentPosition(int position) {
        Browser.Log("navscreen", "setCurrentPosition ==" + position);
        // Skips the update if the adapter or the counter has not been set.
        if (normalAdapter != null && normalCount != null) {
            int total = normalAdapter.getCount();
            Browser.Log("navscreen", "setCurrentPosition ==" + position + "   total==" + total);
            normalCount.setText(String.valueOf(position + 1) + "/"
                    + String.valueOf(total));
            if (total < 2) {
                deleteAllButton.setVisibility(View.GONE);
            } else {
                deleteAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // Secret counterpart of setCurrentPosition, reading the secret adapter's count.
    public void setCurrentSecretPosition(int position) {
        Browser.Log("navscreen", "setCurrentPosition ==" + position);
        if (secretAdapter != null && secretCount != null) {
            int total = secretAdapter.getCount();
            Browser.Log("navscreen", "setCurrentPosition ==" + position + "   total==" + total);
            secretCount.setText(String.valueOf(position + 1) + "/"
                    + String.valueOf(total));
            if (total < 2) {
                deleteAllButton.setVisibility(View.GONE);
            } else {
                deleteAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // Handles mode-switch, new-tab and empty-notice clicks. A mode switch swaps which scroller,
    // title and counter are visible, the add-tab icon, the selection marker and the button
    // drawables, and then recomputes delete-all.
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_normal:
            case R.id.btn_normal:
                mScroller.setVisibility(View.VISIBLE);
                mScroller_secret.setVisibility(View.GONE);
                secretTitle.setVisibility(View.GONE);
                secretCount.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                normalCount.setVisibility(View.VISIBLE);
                // The normal scroller's task runs again each time normal mode is shown.
                mScroller.startScrollerTask();
                rl_secret_notice.setVisibility(View.GONE);
                fl_secret.setVisibility(View.GONE);
                newTabButton.setImageDrawable(addTabDrawable);
                iv_select_normal.setVisibility(View.VISIBLE);
                iv_select_secret.setVisibility(View.GONE);
                btn_normal.setImageDrawable(normalIconDrawable);
                btn_secret.setImageDrawable(secretButtonDrawable);
                // Here delete-all hides only at zero tabs, so one normal tab leaves it visible
                // until a refresh path applies the fewer-than-two rule.
                if (normalAdapter.getCount() < 1) {
                    deleteAllButton.setVisibility(View.GONE);
                } else {
                    deleteAllButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_secret:
            case R.id.btn_secret:
                mScroller.setVisibility(View.GONE);
                mScroller_secret.setVisibility(View.VISIBLE);
                secretTitle.setVisibility(View.VISIBLE);
                secretCount.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.GONE);
                normalCount.setVisibility(View.GONE);
                // With an empty secret list, the title is cleared and the notice with its
                // clickable frame is shown instead of running the scroll task.
                if (secretAdapter == null || secretAdapter.getCount() == 0) {
                    setTitle("", true);
                    rl_secret_notice.setVisibility(View.VISIBLE);
                    fl_secret.setVisibility(View.VISIBLE);
                } else {
                    mScroller_secret.startScrollerTask();
                    rl_secret_notice.setVisibility(View.GONE);
                    fl_secret.setVisibility(View.GONE);
                }
                newTabButton.setImageDrawable(secretPlusDrawable);
                iv_select_normal.setVisibility(View.GONE);
                iv_select_secret.setVisibility(View.VISIBLE);
                btn_normal.setImageDrawable(normalButtonDrawable);
                btn_secret.setImageDrawable(secretIconDrawable);
                if (secretAdapter.getCount() < 1) {
                    deleteAllButton.setVisibility(View.GONE);
                } else {
                    deleteAllButton.setVisibility(View.VISIBLE);
                }
                break;
            // The new tab opens in the visible mode. The secret path refreshes the secret list
            // here because openNewSecretTab neither switches mode nor refreshes.
            case R.id.iv_newtab:
                Browser.Log("navscreen", "clicked");
                if (mScroller.getVisibility() == View.VISIBLE) {
                    openNewTab();
                } else {
                    openNewSecretTab();
                    refreshSecretAdapter();
                }
                break;
            // Tapping the empty-secret frame opens a secret tab and refreshes, which hides the
            // notice once the secret count is nonzero.
            case R.id.fl_secret:
                openNewSecretTab();
                refreshSecretAdapter();
                break;
            default:
                break;
        }
    }

    // Closes a normal tab and refreshes the counters. The current tab goes through
    // closeCurrentTab. Otherwise, the last normal tab is reused with about:blank instead of being
    // closed: closing the only normal tab while a secret tab is current leaves one blank normal
    // tab.
    public void onCloseTab(final Tab tab, int position) {
        if (tab != null) {

            if (tab == uiController.getCurrentTab()) {
                uiController.closeCurrentTab();
            } else {
                if (uiController.getTabControl()
                        .getNormalTabCount() == 1 && !tab.isIncognitoTab()) {
                    uiController.reuseTab(tab,
                            new IntentHandler.UrlData("about:blank"));
                } else {
                    uiController.closeTab(tab);
                }
            }
            // A closed tab's entry is dropped; a reused tab (the case above) keeps its entry.
            if (uiController.getTabControl().getTabPosition(tab) == -1) {
                normalTabViews.remove(tab);
            }
            normalAdapter.notifyDataSetChanged();
            Browser.Log("navscreen", "mAdapter size after onclosetab notifydatasetchanged"
                    + normalAdapter.getCount() + "  new pos ==" + position);
            // PhoneUi's tab count follows the normal adapter's count after the change.
            phoneUi.setTabCount(normalAdapter.getCount());
            // The counter uses the active tab's normal position, not the closed position; closing
            // tab 3 of 4 while the first tab is active shows "1/3".
            int pos = uiController.getTabControl().getNormalTabPosition(
                    phoneUi.getActiveTab());
            if (normalCount != null) {
                normalCount.setText(String.valueOf(pos + 1) + "/"
                        + String.valueOf(normalAdapter.getCount()));
                if (normalAdapter.getCount() < 2) {
                    deleteAllButton.setVisibility(View.GONE);
                } else {
                    deleteAllButton.setVisibility(View.VISIBLE);
                }
            }
            // The scroll task is skipped when no normal tabs remain.
            if (normalAdapter != null && normalAdapter.getCount() != 0) {
                mScroller.startScrollerTask();
            }
        }
    }

    private void onCloseSecretTab(Tab tab, int position) {
        if (tab != null) {
            if (tab == uiController.getCurrentTab()) {
                uiController.closeCurrentTab();
            } else {
                uiController.closeTab(tab);
            }
            Log.i("TAG", "onCloseSecretTab");
            // Unlike onCloseTab, the map entry is dropped unconditionally, as this method has no
            // reuse path.
            secretTabViews.remove(tab);
            secretAdapter.notifyDataSetChanged();
            Browser.Log("navscreen", "mAdapter size after onclosetab notifydatasetchanged"
                    + secretAdapter.getCount() + "  new pos ==" + position);

            // When the secret list empties, PhoneUi's count follows the normal list and the screen
            // drops back to normal mode through btn_normal's click; otherwise it takes the secret
            // count.
            if (secretAdapter.getCount() == 0) {
                if (normalAdapter != null) {
                    phoneUi.setTabCount(normalAdapter.getCount());
                }
                if (btn_normal != null) {
                    btn_normal.performClick();
                }
            } else {
                phoneUi.setTabCount(secretAdapter.getCount());
            }
            int pos = uiController.getTabControl().getSecretTabPosition(
                    phoneUi.getActiveTab());
            // With no secret tab left the screen is in normal mode, whose delete-all btn_normal set.
            if (secretCount != null && secretAdapter.getCount() != 0) {
                secretCount.setText(String.valueOf(pos + 1) + "/"
                        + String.valueOf(secretAdapter.getCount()));
                if (secretAdapter.getCount() < 2) {
                    deleteAllButton.setVisibility(View.GONE);
                } else {
                    deleteAllButton.setVisibility(View.VISIBLE);
                }
            }
            // The scroll task runs only while secret tabs remain.
            if (secretAdapter != null && secretAdapter.getCount() != 0) {
                mScroller_secret.startScrollerTask();
            }
        }

    }

    // Shows an already created tab. Events are blocked while the list updates, and on the
    // scroller's next layout the nav screen is hidden at the tab's position and the tab is
    // activated.
    public void openNewTab(final Tab tab) {
        Browser.Log("NavScreen", "openNewTab?");
        if (tab != null) {
            uiController.setBlockEvents(true);
            // Position among all tabs from TabControl, handed to handleDataChanged.
            int tabPosition = phoneUi.mTabControl.getTabPosition(tab);
            mScroller.setOnLayoutListener(new TabsScroller.OnLayoutListener() {
                @Override
                public void onLayout(int l, int t, int r, int b) {
                    // The position is read again at layout time, so the value used is the one
                    // current when the scroller lays out, not when the listener was set.
                    int tabPosition = phoneUi.mTabControl.getTabPosition(tab);
                    phoneUi.hideNavScreen(tabPosition, true);
                    activateTab(tab);
                }
            });
            mScroller.handleDataChanged(tabPosition);
            uiController.setBlockEvents(false);
            // Switches to normal mode so the updated normal list is the one on screen.
            if (btn_normal != null) {
                btn_normal.performClick();
            }
        }
        // Shows delete-all when more than two tabs exist in total, counting both modes; nothing
        // here hides it.
        if (uiController.getTabs().size() > 2) {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    // Secret counterpart of openNewTab(Tab), using the tab's position among secret tabs and
    // switching to secret mode.
    public void openNewSecretTab(final Tab tab) {
        if (tab != null) {
            uiController.setBlockEvents(true);
            int tabPosition = phoneUi.mTabControl.getSecretTabPosition(tab);
            mScroller_secret.setOnLayoutListener(new TabsScroller.OnLayoutListener() {
                @Override
                public void onLayout(int l, int t, int r, int b) {
                    int tabPosition = phoneUi.mTabControl.getSecretTabPosition(tab);
                    phoneUi.hideNavScreen(tabPosition, true);
                    activateTab(tab);
                }
            });
            mScroller_secret.handleDataChanged(tabPosition);
            uiController.setBlockEvents(false);
            if (btn_secret != null) {
                btn_secret.performClick();
            }
        }
        if (uiController.getTabs().size() > 2) {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    // Opens a new normal tab at the start page. The page is about:blank unless the use_firstpage
    // preference is 3, in which case the stored firstpage URL is used, falling back to about:blank
    // when that is empty.
    public void openNewTab() {
        Browser.Log("NavScreen", "openNewTab1");
        String url = "about:blank";
        String currentSelectedId = DevicePreferences.restore(activity, "use_firstpage");
        if (!TextUtils.isEmpty(currentSelectedId)) {
            Browser.Log("NavScreen", "openNewTab2");
            // A non-numeric stored value makes parseInt throw NumberFormatException out of this
            // method.
            int firstPageType = Integer.parseInt(currentSelectedId);
            if (firstPageType == 3) {
                Browser.Log("NavScreen", "openNewTab3");
                url = DevicePreferences.restore(activity, "firstpage");
                if (TextUtils.isEmpty(url)) {
                    Browser.Log("NavScreen", "openNewTab4");
                    url = "about:blank";
                }
            }
        }
        // Opens a non-incognito tab; a null result means nothing else happens.
        final Tab tab = this.uiController.openTab(url, false, false, false);
        if (tab != null) {
            uiController.setBlockEvents(true);
            // Position captured for handleDataChanged; the layout listener looks it up again.
            final int tabPosition = phoneUi.mTabControl
                    .getNormalTabPosition(tab);
            mScroller.setOnLayoutListener(new TabsScroller.OnLayoutListener() {
                @Override
                public void onLayout(int l, int t, int r, int b) {
                    int tabPosition = phoneUi.mTabControl
                            .getNormalTabPosition(tab);
                    phoneUi.hideNavScreen(tabPosition, true);
                    activateTab(tab);
                }
            });
            // handleDataChanged runs while events are blocked, and the block ends right after it.
            mScroller.handleDataChanged(tabPosition);
            uiController.setBlockEvents(false);
            if (btn_normal != null) {
                btn_normal.performClick();
            }
        }

    }

    // Uses the same start-page rule as openNewTab but opens an incognito tab, and it neither
    // switches mode nor refreshes; the callers in onClick call refreshSecretAdapter afterwards.
    public void openNewSecretTab() {
        String url = "about:blank";
        String currentSelectedId = DevicePreferences.restore(activity, "use_firstpage");
        if (!TextUtils.isEmpty(currentSelectedId)) {
            int firstPageType = Integer.parseInt(currentSelectedId);
            if (firstPageType == 3) {
                url = DevicePreferences.restore(activity, "firstpage");
                if (TextUtils.isEmpty(url))
                    url = "about:blank";
            }
        }
        final Tab tab = this.uiController.openTab(url, true, false, false);
        if (tab != null) {
            Browser.Log("navscreen", "openNewSecretTab");
            uiController.setBlockEvents(true);
            int tabPosition = phoneUi.mTabControl.getSecretTabPosition(tab);
            mScroller_secret.setOnLayoutListener(new TabsScroller.OnLayoutListener() {
                @Override
                public void onLayout(int l, int t, int r, int b) {
                    int tabPosition = phoneUi.mTabControl
                            .getSecretTabPosition(tab);
                    phoneUi.hideNavScreen(tabPosition, true);
                    activateTab(tab);
                }
            });
            mScroller_secret.handleDataChanged(tabPosition);
            uiController.setBlockEvents(false);
        }
    }

    // Skips setActiveTab when the tab is already the active one.
    private void activateTab(final Tab tab) {
        if (tab != phoneUi.getActiveTab()) {
            uiController.setActiveTab(tab);
        }
    }

    // Closes the screen with animation.
    public void close(final int position) {
        close(position, true);
    }

    // Hides this screen through PhoneUi, passing it the list position to show.
    protected void close(final int position, boolean animate) {
        phoneUi.hideNavScreen(position, animate);
    }

    // Tab views come from the scrollers, not from the view maps.
    public NavTabView getTabView(int position) {
        return mScroller.getTabView(position);
    }

    public NavTabView getSecretTabView(int position) {
        return mScroller_secret.getTabView(position);
    }

    // Redraws the stored thumbnail view of a tab whose thumbnail changed, choosing the map by the
    // tab's incognito flag; a tab with no stored view is ignored.
    @Override
    public void onThumbnailUpdated(Tab tab) {
        View view;
        if (tab.isIncognitoTab()) {
            view = secretTabViews.get(tab);
        } else {
            view = normalTabViews.get(tab);
        }
        if (view != null) {
            view.invalidate();
        }
    }

    // Adapter for the normal list; getCount and getNormalTab read TabControl's normal tabs
    // directly.
    class NormalTabAdapter extends BaseAdapter {

        Context context;
        TabControl tabControl;
        boolean secretMode = false;

        @Override
        public Object getItem(int position) {
            return getNormalTab(position);
        }

        public NormalTabAdapter(Context context, TabControl tabControl,
                                boolean secretMode) {
            this.context = context;
            this.tabControl = tabControl;
            this.secretMode = secretMode;

        }

        @Override
        public int getCount() {
            return tabControl.getNormalTabCount();
        }

        public Tab getNormalTab(int position) {
            return tabControl.getNormalTab(position);
        }

        /**
         * Ids are positions, so an id does not stay with a tab when positions shift.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new NavTabView on each call without using convertView, and stores the tab's
         * image view in normalTabViews, replacing any earlier entry for that tab.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NavTabView navTabView = new NavTabView(activity);
            final Tab tab = getNormalTab(position);
            navTabView.setTab(tab);
            normalTabViews.put(tab, navTabView.mImage);
            // One listener serves the whole item, and NavTabView reports which part was hit. Close
            // routes by the tab's incognito flag; a title tap hides the screen without animation;
            // a thumbnail tap hides it with animation and then refreshes the normal list.
            navTabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navTabView.isClose(v)) {
                        if (tab.isIncognitoTab()) {
                            onCloseSecretTab(tab, position);
                        } else {
                            onCloseTab(tab, position);
                        }
                        Browser.Log("navscreen", "mTabViews before size==" + normalTabViews.size());
                        Browser.Log("navscreen", "mTabViews after size==" + normalTabViews.size());
                    } else if (navTabView.isTitle(v)) {
                        Browser.Log("navscreen", "isTitle clicked");
                        activateTab(tab);
                        NavScreen.this.close(position, false);
                    } else if (navTabView.isThumbnail(v)) {
                        Browser.Log("navscreen", "isThumbnail clicked");
                        activateTab(tab);
                        NavScreen.this.close(position);
                        refreshAdapter();
                    }
                }
            });
            return navTabView;
        }
    }

    // Adapter for the secret list, backed by TabControl's secret tabs.
    class SecretTabAdapter extends BaseAdapter {

        Context context;
        TabControl tabControl;

        @Override
        public Object getItem(int position) {
            return getSecretTab(position);
        }

        public SecretTabAdapter(Context context, TabControl tabControl) {
            this.context = context;
            this.tabControl = tabControl;
        }

        @Override
        public int getCount() {
            return tabControl.getSecretTabCount();
        }

        public Tab getSecretTab(int position) {
            return tabControl.getSecretTab(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Built the same way as the normal adapter's view, but views go into secretTabViews, and a
         * thumbnail tap refreshes the secret list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NavTabView navTabView = new NavTabView(activity);
            final Tab tab = getSecretTab(position);
            navTabView.setTab(tab);
            secretTabViews.put(tab, navTabView.mImage);
            navTabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navTabView.isClose(v)) {
                        if (tab.isIncognitoTab()) {
                            onCloseSecretTab(tab, position);
                        } else {
                            onCloseTab(tab, position);
                        }
                        Browser.Log("navscreen", "mTabViews before size==" + secretTabViews.size());
                        Browser.Log("navscreen", "mTabViews after size==" + secretTabViews.size());
                    } else if (navTabView.isTitle(v)) {
                        Browser.Log("navscreen", "isTitle clicked");
                        activateTab(tab);
                        NavScreen.this.close(position, false);
                    } else if (navTabView.isThumbnail(v)) {
                        Browser.Log("navscreen", "isThumbnail clicked");
                        activateTab(tab);
                        NavScreen.this.close(position);
                        refreshSecretAdapter();
                    }
                }
            });
            return navTabView;
        }
    }

}
