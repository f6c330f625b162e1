package com.drarifen.universal.dev2018.operations.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.structures.HomeSummaryData;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianUser;

/**
 * Handles login configuration and display
 */

public class SabianLoginManager {

    public SabianLoginListener listener;

    public boolean attach_to_activity = true;
    private ViewGroup layout;
    private FragmentManager login_manager;
    private FragmentTransaction login_transaction;
    private SabianLogin login;
    private boolean isOpen = false;
    private int loginBackgroundRes = -1;
    private String login_icon;
    private android.os.Bundle args;
    private boolean allowAnimation = true;
    private boolean hideViews = false;
    private AppCompatActivity _activity;

    /**
     * Constructor sets the calling Activity
     *
     * @param activity Current activity
     */
    public SabianLoginManager(AppCompatActivity activity) {
        _activity = activity;

        login_manager = activity.getSupportFragmentManager();
        // The transaction made here is replaced in showLogin and hideLogin, because a
        // FragmentTransaction can be committed only once.
        login_transaction = getLoginTransaction();
        login = new SabianLogin();
        args = new android.os.Bundle();

        init_defaults();
    }

    private void init_defaults() {
        _activity.getResources();

    }

    /**
     * Set's the root layout whose id will be used to overlay the login
     *
     * @param layout Main layout
     */
    public SabianLoginManager setLayout(android.view.ViewGroup layout) {
        this.layout = layout;
        return this;
    }

    /**
     * Determines whether this login is to be dependant on the activity (default true)
     *
     * @param attachToActivity True attaches to enclosing activity
     */
    public SabianLoginManager setActivityDependent(boolean attachToActivity) {
        this.attach_to_activity = attachToActivity;
        // The setting is written to both the bundle and the live fragment, so it holds whether or
        // not the fragment has already read its arguments.
        args.putBoolean(SabianLogin.ATTACH_TO_ACTIVITY_INTENT, attachToActivity);
        login.setActivityDependant(attachToActivity);
        return this;
    }

    /**
     * Sets the resource index for login background
     *
     * @param resource Res id of image
     */
    public void setLoginBackgroundRes(int resource) {
        this.loginBackgroundRes = resource;
    }

    /**
     * Sets a Font Awesome icon tag to be used for the text field's label icon (default fa-user)
     *
     * @param login_icon Icon tag
     */
    public void setLoginIcon(String login_icon) {
        this.login_icon = login_icon;

        // This only reaches the fragment through the arguments given in the next showLogin.
        args.putString(SabianLogin.LOGIN_ICON, login_icon);

    }

    /**
     * Sets the listener of the login process
     *
     * @param listener Login Listener
     */
    public SabianLoginManager setOnSabianLoginListener(SabianLoginListener listener) {
        this.listener = listener;
        // The listener is passed to the fragment at once, because initUserFromJson calls it
        // without a null check.
        login.setOnLoginListener(listener);
        return this;
    }


    /**
     * Displays the login on the activity
     */
    public void showLogin() {
        // The translucent status bar flag needs Lollipop or later here, and hideLogin clears it
        // again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = _activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        // A list is always sent, and it is empty when no background was set. -1 means unset, so a
        // 0 resource is not added.
        java.util.ArrayList<Integer> img_s = new java.util.ArrayList<Integer>();
        if (this.loginBackgroundRes > -1) {
            img_s.add(loginBackgroundRes);
        }

        args.putIntegerArrayList(SabianLogin.LOGIN_BACKGROUND_INTENT, img_s);

        // setArguments throws once the fragment's state is saved, so showLogin must run before
        // that.
        login.setArguments(args);

        //Hide views
        if (isHideViews()) {
            // Requires setLayout first. Its children are hidden only when hideViews is set, and
            // hideLogin shows them again under the same flag.
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(android.view.View.GONE);
            }
        }

        login_transaction = getLoginTransaction();
        // replace uses the layout's own id as the container, so that layout must have an id and be
        // inside the activity's view tree.
        login_transaction.replace(layout.getId(), login);
        login_transaction.commit();

        setIsOpen(true);
    }

    /**
     * Hides the login from the activity
     */
    public void hideLogin() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = _activity.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        login_transaction = getLoginTransaction();
        // A new transaction is needed because the one from showLogin is already committed.
        login_transaction.remove(login).commit();

        //show
        if (isHideViews()) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        setIsOpen(false);

    }

    /**
     * Also stores the new transaction in the field. Custom animations are set before any operation
     * so that they apply to it.
     */
    private FragmentTransaction getLoginTransaction() {
        login_transaction = login_manager.beginTransaction();
        if (isAllowAnimation()) {
            login_transaction.setCustomAnimations(R.anim.sabian_popup_show, R.anim.sabian_fade_out);
        }

        return login_transaction;
    }


    public interface SabianLoginListener {

        void onLoginSuccess(SabianUser user, LoginPayload loginPayload);

        void onLoginFailed(SabianUser user, SabianException exception);
    }

    /**
     * Updates the login welcome text on the button
     *
     * @param text Button text
     */
    public SabianLoginManager setLoginText(String text) {
        args.putString(SabianLogin.LOGIN_BUTTON_TEXT_INTENT, text);
        return this;
    }

    /**
     * Returns whether the login is open or closed
     */
    public boolean isOpen() {
        return this.isOpen;
    }

    /**
     * Only records the state. It does not show or hide anything.
     */
    public void setIsOpen(boolean value) {
        this.isOpen = value;
    }

    public boolean isAllowAnimation() {
        return allowAnimation;
    }

    /**
     * Set's whether showing and hiding the login is animated
     *
     * @param allowAnimation True animates the login transactions
     */
    public void setAllowAnimation(boolean allowAnimation) {
        this.allowAnimation = allowAnimation;
    }

    public boolean isHideViews() {
        return hideViews;
    }

    public void setHideViews(boolean hideViews) {
        this.hideViews = hideViews;
    }

    /**
     * An inner, non-static class. Gson can still build it without an outer instance, which
     * initUserFromJson depends on.
     */
    public class LoginPayload extends HomeSummaryData {

    }
}
