/*
 * Runs the first-run authorization flow. onCreate sends the user straight to MainActivity unless
 * App's user status is still "STATUS_FIRST_LAUNCH". Otherwise it hosts the first-launch fragment,
 * which swaps in the login or register fragment through the listener callbacks here. Login,
 * registration and forgot-password requests each show the progress dialog and hand off to RestApi.
 * Their outcomes come back later as EventBus events handled on the main thread, and every handler
 * dismisses that dialog first. A successful login or registration stores token, email and
 * "STATUS_LOGIN" in App, then opens MainActivity with a "popUp" extra and finishes, so back never
 * returns here.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.EventBusActivity;
import lv.zenvafen.sbrulv.events.ApiForgotPasswordSuccess;
import lv.zenvafen.sbrulv.events.ApiLoginSuccess;
import lv.zenvafen.sbrulv.events.ApiRegisterSuccess;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.fragments.AuthorizationFirstLaunchFragment;
import lv.zenvafen.sbrulv.fragments.AuthorizationLoginFragment;
import lv.zenvafen.sbrulv.fragments.AuthorizationRegisterFragment;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the single listener for all three authorization fragments, so every button they raise ends in
 * one of the callbacks below.
 */
public class FirstLaunchActivity extends EventBusActivity implements AuthorizationFirstLaunchFragment.OnFragmentInteractionListener,
                        AuthorizationLoginFragment.OnFragmentInteractionListener,
                    AuthorizationRegisterFragment.OnFragmentInteractionListener {

    /**
     * These are the two values MainActivity can receive in the "popUp" extra; which one is sent
     * depends on how the user got through this screen.
     */
    public static String POP_UP_FOR_OLD_USERS = "POP_UP_FOR_OLD_USERS";
    public static String POP_UP_PREMIUM = "POP_UP_PREMIUM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other status, such as "STATUS_LOGIN" after a login or "STATUS_FREE_USER" after
        // skipping, means the choice was already made. The activity then forwards and finishes
        // without inflating a layout.
        if (!App.getInstance().getUserStatus().equals("STATUS_FIRST_LAUNCH")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_first_launch);
            // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
            // status bar color.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAuthorizationToolbar));
            }
            // Uses add with no back-stack entry, so this fragment stays the root that the login
            // and register screens pop back to.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, AuthorizationFirstLaunchFragment.newInstance())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    /* Dialogs creations */

    // Volley error
    private void showVolleyErrorDialog(String message, String error) {
        // The alert cannot be cancelled, so the user must tap OK. Its title is the event's message
        // and its body is the Volley error class name.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(message)
                .setCancelable(false)
                .setMessage(error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
        // The button is only available after show(), which is why its color is set last and not on
        // the builder.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.backgroundFirstLaunchFragment));
    }

    /*API*/

    // Volley error handler.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiError(VolleyErrorBase event) {
        // The progress dialog is dismissed whatever the error type, but only the Volley error
        // classes tested below produce an alert.
        dismissProgressDialog();
        if (event.getError() instanceof NetworkError && !(event.getError() instanceof NoConnectionError)) {
            showVolleyErrorDialog(event.getMessage(), "NetworkError");
        } else if (event.getError() instanceof ServerError) {
            showVolleyErrorDialog(event.getMessage(), "ServerError");
        } else if (event.getError() instanceof AuthFailureError) {
            showVolleyErrorDialog(event.getMessage(), "AuthFailureError");
        }else if (event.getError() instanceof ParseError) {
            showVolleyErrorDialog(event.getMessage(), "ParseError");
        } else if (event.getError() instanceof NoConnectionError) {
            showVolleyErrorDialog(event.getMessage(), "NoConnectionError");
        } else if (event.getError() instanceof TimeoutError) {
            showVolleyErrorDialog(event.getMessage(), "TimeoutError");
        }
    }

    // Обрабатываем события Авторизации пользователя.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiLoginSuccess(ApiLoginSuccess event) {
        dismissProgressDialog();
        // getString throws JSONException when "result" is missing; it is only printed, so the user
        // stays on the login screen with the progress dialog already gone.
        JSONObject jsonResponse = event.getResponse();
        // The response holds the session token, so it is not logged
        Log.i("ApiLoginSuccess", "Login response received");
        try {
            String token = jsonResponse.getString("result");
            // An empty result or the literal "false" counts as a refused login: a toast is shown
            // and nothing is stored.
            if (token != null && !token.equals("") && !token.equals("false")) {
                App.getInstance().setUserToken(token);
                App.getInstance().setUserEmail(event.getEmail());
                App.getInstance().setUserStatus("STATUS_LOGIN");
                Intent intent = new Intent(this, MainActivity.class);
                // The popUp choice follows Helper.isTrueUserID for the token: an accepted token
                // gets POP_UP_FOR_OLD_USERS, any other gets POP_UP_PREMIUM.
                if (Helper.isTrueUserID(token)) {
                    intent.putExtra("popUp", POP_UP_FOR_OLD_USERS);
                } else {
                    intent.putExtra("popUp", POP_UP_PREMIUM);
                }

                // finish() after startActivity takes this activity off the stack, so back from
                // MainActivity leaves the app instead of reopening authorization.
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "Авторизация безуспешна.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiForgotPasswordSuccess(ApiForgotPasswordSuccess event) {
        dismissProgressDialog();
        JSONObject jsonResponse = event.getResponse();
        try {
            // Here "result" is a flag. "true" means instructions were sent and shows an alert,
            // "false" means the address is unknown and shows a toast, and any other value shows
            // nothing.
            String result = jsonResponse.getString("result");
            if (result.equals("true")) {
                // Если e-mail идентификационные данные существуют, пользователь получает yведомление.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Авторизация")
                        .setMessage("Проверьте e-mail для дальнейших инструкций.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.backgroundFirstLaunchFragment));
            } else if (result.equals("false")) {
                Toast.makeText(this, "Е-мейл не найден.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Обрабатываем события регистрации пользователя.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiRegisterSuccess(ApiRegisterSuccess event) {
        dismissProgressDialog();
        JSONObject jsonResponse = event.getResponse();
        // The response holds the session token, so it is not logged
        Log.i("ApiRegisterEvent", "Register response received");
        try {
            // "result" holds either an error code ("no email" or "email taken") or the new token.
            // An empty result does nothing. Any other string is stored like a login token, and the
            // popUp is always POP_UP_PREMIUM.
            String token = jsonResponse.getString("result");
            if (token.equals("no email")) {
                Toast.makeText(this, "Неправильный e-mail", Toast.LENGTH_LONG).show();
            } else if (token.equals("email taken")) {
                Toast.makeText(this, "Такой e-mail уже зарегистрирован", Toast.LENGTH_LONG).show();
            } else if (token == null || token.equals("")){
            } else {
                App.getInstance().setUserToken(token);
                App.getInstance().setUserEmail(event.getEmail());
                App.getInstance().setUserStatus("STATUS_LOGIN");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("popUp", POP_UP_PREMIUM);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartMainActivity() {
        // Skipping sign-in stores only the status "STATUS_FREE_USER", with no token or email, and
        // that status makes later launches bypass this screen in onCreate.
        App.getInstance().setUserStatus("STATUS_FREE_USER");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("popUp", POP_UP_PREMIUM);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStartAuthorizationRegisterFragment() {
        // Uses replace plus the back-stack entry "RegisterFragment", so back pops to the
        // first-launch fragment instead of closing the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, AuthorizationRegisterFragment.newInstance())
                .addToBackStack("RegisterFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onRegisterEvent(String name, String email, String password) {
        // The dialog stays up until onApiRegisterSuccess or onApiError dismisses it.
        showProgressDialog();
        RestApi.getInstance().registerNewUser(name, email, password);
    }

    @Override
    public void onStartAuthorizationLoginFragment() {
        Log.i("LoginFragment", "создал новый фрагмент");
        // Same pattern as the register fragment, with the back-stack entry "LoginFragment".
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragmentContainer, AuthorizationLoginFragment.newInstance())
                .addToBackStack("LoginFragment")
                .commit();
    }

    @Override
    public void onLoginEvent(String email, String password) {
        // The dialog stays up until onApiLoginSuccess or onApiError dismisses it.
        showProgressDialog();
        RestApi.getInstance().logIn(email, password);
    }

    @Override
    public void onForgotPasswordEvent(String email) {
        // The dialog stays up until onApiForgotPasswordSuccess or onApiError dismisses it.
        showProgressDialog();
        RestApi.getInstance().forgotPassword(email);
    }


    @Override
    public void hiddenKeyBoard() {
        // hideSoftInputFromWindow needs a window token taken from a view; with nothing focused no
        // keyboard is hiding input, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setToolBar(Toolbar toolbar) {
        // The fragments pass in their own toolbars. Each one is installed as the action bar with
        // the up arrow enabled and shown as ic_back.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAuthorizationToolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
    }

    public void reg(){}
}
