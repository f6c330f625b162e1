/*
 * A login screen fragment: it reads display options from its arguments, inflates the login form
 * and posts the entered user ID and password to the login URL through a SabianOnlineHandler. A
 * JSON reply is parsed into a LoginPayload, the user is stored and the login listener is called.
 * An error reply is shown by status code, or with a button that runs the first server-supplied
 * action. One such action, "logOutDevices", is registered per attempt and posts a
 * logout-all-devices request. The listener must be set through setOnLoginListener before a
 * successful reply arrives, because it is called directly.
 */
package com.drarifen.universal.dev2018.operations.accounts;

import com.drarifen.universal.dev2018.DrarifenConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.ResetPasswordActivity;
import com.drarifen.universal.dev2018.controls.SabianButtonText;
import com.drarifen.universal.dev2018.controls.SabianFragment;
import com.drarifen.universal.dev2018.controls.SabianToast;
import com.drarifen.universal.dev2018.operations.online.IResponseAction;
import com.drarifen.universal.dev2018.operations.online.ResponseAction;
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.gc.materialdesign.widgets.SnackBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

public class SabianLogin extends SabianFragment {
    /**
     * Argument keys that init_args reads from the fragment's Bundle; LOGIN_BACKGROUND_INTENT holds
     * an Integer list rather than a single value.
     */
    public static final String LOGIN_BACKGROUND_INTENT = "loginBG";
    public static final String LOGIN_BUTTON_TEXT_INTENT = "loginButtonText";
    public static final String ATTACH_TO_ACTIVITY_INTENT = "attachToActivity";
    public static final String LOGIN_TYPE_INTENT = "login";
    public static final String LOGIN_ICON = "loginIcon";
    /**
     * Form field names of the login POST body; logOutAllDevices repeats the "UserID" literal for
     * its own request.
     */
    private static final String LOGIN_POST_PARAM_USERNAME = "UserID";
    private static final String LOGIN_POST_PARAM_PASSWORD = "Password";
    private SabianLoginManager.SabianLoginListener loginListener;
    private boolean attachToActivity;
    private ArrayList<Integer> image_slides;
    private ViewGroup parentContainer;
    private SabianButtonText txt_LoginUserID;
    private SabianButtonText txt_LoginPassword;
    private BootstrapButton btn_LoginButton;
    private BootstrapButton btn_ForgotPassButton;
    private ImageView imgLoginImage;
    private SabianUser member;
    /**
     * Defaults that stay in place when the arguments omit the button text or icon.
     */
    private String loginText = "Log In";
    private String login_icon = "fa-user";
    private int logo = R.mipmap.logo;
    /**
     * Kept as a field so onErrorLoad can read the error response and loaded actions from the same
     * handler that made the request; it is replaced on every login attempt.
     */
    private SabianOnlineHandler onlineHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, so they must be set before the fragment is created; the manager
        // does this in showLogin before committing.
        init_args();

        // Placeholder user, replaced by the parsed one once a login succeeds.
        member = new SabianUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_login, container, false);
        init_elements();
        return root;
    }

    private void init_elements() {
        txt_LoginUserID = (SabianButtonText) findViewById(R.id.sbt_LoginUsername);
        txt_LoginPassword = (SabianButtonText) findViewById(R.id.sbt_LoginPassword);
        btn_LoginButton = (BootstrapButton) findViewById(R.id.btn_Login);
        btn_ForgotPassButton = (BootstrapButton) findViewById(R.id.btn_LoginForgotPassword);
        // Overwrites any container passed to setParentContainer before the view was created.
        parentContainer = (ViewGroup) findViewById(R.id.ll_LoginMainContainer);
        imgLoginImage = (ImageView) findViewById(R.id.img_LoginImage);

        btn_LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initLogin();
            }
        });

        btn_ForgotPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initLogin() {
        final String userID = txt_LoginUserID.getText();
        String pass = txt_LoginPassword.getText();

        // Only truly empty strings are rejected, so a whitespace-only ID or password is still
        // posted.
        if (!userID.isEmpty() && !pass.isEmpty()) {
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put(LOGIN_POST_PARAM_USERNAME, userID);
            postParams.put(LOGIN_POST_PARAM_PASSWORD, pass);

            onlineHandler = new SabianOnlineHandler(getContext(), DrarifenConfig.URL_LOGIN, new SabianOnlineHandler.OnRequestListener() {
                @Override
                public void onBeforeLoad() {
                    // Both buttons stay disabled while the request runs so a second click cannot
                    // start another post; every callback path re-enables them.
                    SabianUtilities.showLoadingDialog(getContext(), "Logging In");
                    btn_LoginButton.setEnabled(false);
                    btn_ForgotPassButton.setEnabled(false);
                }

                @Override
                public void onSuccessLoad(String content) {
                    SabianUtilities.hideLoadingDialog();
                    btn_LoginButton.setEnabled(true);
                    btn_ForgotPassButton.setEnabled(true);

                    // A non-JSON body is treated as a readable message and shown as is, without
                    // parsing.
                    if (!SabianUtilities.IsJson(content)) {
                        SabianUtilities.DisplayMessage(getContext(), content);
                        SabianUtilities.hideLoadingDialog();
                        return;
                    }

                    initUserFromJson(content);
                }

                @Override
                public void onErrorLoad(String content, String message, int code) {
                    SabianUtilities.hideLoadingDialog();
                    btn_LoginButton.setEnabled(true);
                    btn_ForgotPassButton.setEnabled(true);

                    // 406 means the credentials were rejected; -1 and 503 are both reported as no
                    // response from the server.
                    if (code == 406) {
                        SabianUtilities.DisplayMessage(getContext(), getContext().getString(R.string.invalid_login_details_title),
                                getContext().getString(R.string.invalid_login_details_message));
                    }
                    else if (code == -1 || code == 503) {
                        SabianUtilities.DisplayMessage(getContext(), getContext().getString(R.string.no_reponse_error_title), getContext().getString(R.string.no_response_error_message));
                    }
                    else {
                        ArrayList<ResponseAction> actions = null;
                        // Short-circuiting means getLoadedActions runs only when an error response
                        // exists, and actions is assigned inside the condition. For example, a
                        // reply with two actions yields hasActions true, and only actions.get(0)
                        // is offered.
                        boolean hasActions = onlineHandler.getErrorResponse() != null && (actions = onlineHandler.getLoadedActions()) != null && actions.size() > 0;

                        if (!hasActions) {
                            SabianUtilities.showAlert(getContext(), content, message, "Close", null, null, null);
                        }
                        else {
                            // The action's title labels the alert button, and clicking it runs the
                            // handler registered under that action, such as the logOutDevices one
                            // below.
                            final ResponseAction p = actions.get(0);

                            SabianUtilities.showAlert(getContext(), content, message, p.title, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    p.responseAction.handle();
                                }
                            }, "Cancel", null, 1);
                        }

                    }

                    // Logged on every error path, after the message has been shown.
                    SabianUtilities.WriteLog("Code " + code + " Content : " + message);

                }
            });

            onlineHandler.setParams(postParams);
            // userID is captured as final so the handler can reuse it after the form fields
            // change.
            onlineHandler.registerOnlineAction("logOutDevices", new IResponseAction() {
                @Override
                public void handle() {
                    logOutAllDevices(userID);
                }
            });

            // Posted only after the params and actions are attached, so the error callback can
            // resolve the registered action.
            onlineHandler.post();
        }
        else {
            SabianUtilities.DisplayMessage(getContext(), "Error", "Please fill in all the details");
        }
    }

    private void logOutAllDevices(final String userID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserID", userID);
        // Boolean.valueOf(true).toString() sends the string "true".
        params.put("logOutAllDevices", Boolean.valueOf(true).toString());

        SabianOnlineHandler handler = new SabianOnlineHandler(getContext(), DrarifenConfig.URL_LOGOUT, new SabianOnlineHandler.OnRequestListener() {
            @Override
            public void onBeforeLoad() {
                SabianUtilities.showLoadingDialog(getContext(), "Logging out from all devices");
            }

            @Override
            public void onSuccessLoad(String content) {
                SabianUtilities.hideLoadingDialog();
                SabianUtilities.DisplayMessage(getContext(), "You have been successfully logged out from all devices", SabianToast.MessageType.SUCCESS);
            }

            @Override
            public void onErrorLoad(String content, String message, int code) {
                SabianUtilities.hideLoadingDialog();

                // "Try again" calls this method again, which builds a new handler and posts again;
                // each retry is independent.
                SabianUtilities.showAlert(getContext(), content, message, "Try again", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logOutAllDevices(userID);
                    }
                }, "Cancel", null);
            }
        });

        handler.setParams(params);
        handler.post();
    }

    private void initUserFromJson(String content) {
        try {
            Gson gson = SabianUtilities.GetStandardGson();
            // A malformed body raises JsonSyntaxException, which is caught below, and the listener
            // is not called.
            SabianLoginManager.LoginPayload loginPayload = gson.fromJson(content, SabianLoginManager.LoginPayload.class);
            member = loginPayload.user;
            // Persists the user in the application context; a failure raises SabianException and
            // skips the listener call.
            member.create(getContext().getApplicationContext(), true);
            loginListener.onLoginSuccess(member, loginPayload);
        }
        catch (JsonSyntaxException e) {
            SabianUtilities.WriteLog("Login Error " + e.getMessage());
            // Retry runs initLogin again, which rereads the form fields and posts the whole login
            // once more.
            SnackBar snackBar = new SnackBar(getActivity(), "Could not log you in. Please try again", "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initLogin();
                }
            });

            snackBar.setIndeterminate(true);
            snackBar.show();
        }
        catch (SabianException e) {
            e.printStackTrace();

            SnackBar snackBar = new SnackBar(getActivity(), "Error storing details " + e.getMessage(), "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initLogin();
                }
            });

            snackBar.setIndeterminate(true);
            snackBar.show();
        }

    }

    private void init_args() {
        Bundle args = getArguments();

        if (args != null) {
            String loginType = args.getString(LOGIN_TYPE_INTENT);
            // Defaults to true when the key is absent.
            boolean activityDependant = args.getBoolean(ATTACH_TO_ACTIVITY_INTENT, true);
            String loginText = args.getString(LOGIN_BUTTON_TEXT_INTENT);
            image_slides = args.getIntegerArrayList(LOGIN_BACKGROUND_INTENT);
            String login_icon = args.getString(LOGIN_ICON);
            // A null argument keeps the field's default icon; the same rule applies to the button
            // text below.
            this.login_icon = login_icon == null ? this.login_icon : login_icon;

            this.loginText = loginText != null ? loginText : this.loginText;
            attachToActivity = activityDependant;
        }

    }

    /**
     * A value set here is overwritten by init_args in onCreate whenever arguments exist; the
     * manager sets both, so they match.
     */
    public void setActivityDependant(boolean dependant) {
        this.attachToActivity = dependant;
    }

    public void setOnLoginListener(SabianLoginManager.SabianLoginListener listener) {
        this.loginListener = listener;
    }

    public void setParentContainer(ViewGroup parentContainer) {
        this.parentContainer = parentContainer;
    }

    public ViewGroup getParent() {
        return parentContainer;
    }

    /**
     * Only stored and returned here; nothing in this class calls onStart or onEnd.
     */
    public interface OnAnimationStart {
        void onStart();

        void onEnd();
    }

    private OnAnimationStart onAnimationStart;

    public OnAnimationStart getOnAnimationStart() {
        return onAnimationStart;
    }

    public void setOnAnimationStart(OnAnimationStart onAnimationStart) {
        this.onAnimationStart = onAnimationStart;
    }
}
