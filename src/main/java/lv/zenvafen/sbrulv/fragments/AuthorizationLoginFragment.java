/*
 * Builds the login screen: a toolbar handed to the host activity, email and password fields, enter
 * and forgot-password buttons, and three cloud images sized from their container's width. Input is
 * checked in a fixed order: email not empty, then Helper.isEmailValid, Helper.isPasswordValid and
 * Helper.isPasswordCyrillic. The first failing check shows a toast, focuses that field and stops.
 * Only input that passes every check reaches the host through OnFragmentInteractionListener, which
 * onAttach requires and onDetach clears. The keyboard is hidden on success, on the toolbar home
 * arrow, and when an ApiLoginSuccess event arrives on the main thread.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiLoginSuccess;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorizationLoginFragment extends EventBusFragment {
    private final String FRAGMENT_TITLE = "Вход";

    private EditText et_email;
    private EditText et_password;
    private ImageView little_cloud;
    private ImageView big_cloud1;
    private ImageView big_cloud2;

    /**
     * The host activity, set in onAttach and nulled in onDetach; every call through it is guarded
     * because it is null outside that window.
     */
    private OnFragmentInteractionListener mListener;

    public AuthorizationLoginFragment() {
    }

    /**
     * Shared between onCreateView, which resets it to false for each new view, and the layout
     * listener, which sets it to true once the clouds are sized.
     */
    boolean build = false;
    /**
     * Creates the fragment with an empty argument Bundle; no values are passed in.
     */
    public static AuthorizationLoginFragment newInstance() {
        AuthorizationLoginFragment fragment = new AuthorizationLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is not offered menu selections, so onOptionsItemSelected would
        // never see the home arrow and the back stack would not be popped from here.
        setHasOptionsMenu(true);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorization_login, container, false);

        // The title is cleared and the toolbar is passed to the host, but only while a host is
        // attached.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (mListener != null) {
            mListener.setToolBar(toolbar);
        }

        et_email = view.findViewById(R.id.et_email);
        // Focus starts on the email field, the first one validated, and Helper opens the keyboard
        // for it.
        et_email.requestFocus();
        Helper.showKeyBoard();
        et_password = view.findViewById(R.id.et_password);
        // Pressing Done on the password keyboard runs the same checks as the enter button. A
        // failed check or any other action returns false, leaving the action unhandled. True is
        // returned once all checks pass, even if no host is attached.
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String email = et_email.getText().toString();
                    // The empty check comes before Helper.isEmailValid, so an empty field gets the
                    // all-fields-required message rather than the email-format one.
                    if (email.isEmpty()){
                        Toast.makeText(v.getContext(), "Ошибка. Все поля обязательны для заполнения", Toast.LENGTH_SHORT).show();
                        et_email.requestFocus();
                        return false;
                    }
                    if (!Helper.isEmailValid(email)){
                        Toast.makeText(v.getContext(), "Ошибка. Е-мейл обязательно должен содержать '@'", Toast.LENGTH_SHORT).show();
                        et_email.requestFocus();
                        return false;
                    }
                    String password = et_password.getText().toString();
                    if (!Helper.isPasswordValid(password)){
                        Toast.makeText(v.getContext(), "Ошибка. Все поля обязательны для заполнения", Toast.LENGTH_SHORT).show();
                        et_password.requestFocus();
                        return false;
                    }
                    // Runs only after isPasswordValid has accepted the password; a failure
                    // refocuses the password field.
                    if (Helper.isPasswordCyrillic(password)){
                        Toast.makeText(v.getContext(), "Ошибка. Пароль не может содержать русские символы", Toast.LENGTH_SHORT).show();
                        et_password.requestFocus();
                        return false;
                    }
                    // The fields are not cleared after sending, so a second Done resends the same
                    // email and password.
                    if (mListener != null) {
                        hideKeyboard(et_password);
                        mListener.onLoginEvent(email,password);
                    }
                    return true;
                }

                return false;
            }
        });
        Button btn_enter = view.findViewById(R.id.btn_enter);
        Button btn_forgetPassword = view.findViewById(R.id.btn_forgetPassword);
        // Same four checks in the same order as the Done action. Here the keyboard is not hidden
        // before onLoginEvent; it is hidden later if an ApiLoginSuccess event arrives.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString();
                if (email.isEmpty()){
                    Toast.makeText(inflater.getContext(), "Ошибка. Все поля обязательны для заполнения", Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                    return;
                }
                if (!Helper.isEmailValid(email)){
                    Toast.makeText(inflater.getContext(), "Ошибка. Е-мейл обязательно должен содержать '@'", Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                    return;
                }
                String password = et_password.getText().toString();
                if (!Helper.isPasswordValid(password)){
                    Toast.makeText(inflater.getContext(), "Ошибка. Все поля обязательны для заполнения", Toast.LENGTH_SHORT).show();
                    et_password.requestFocus();
                    return;
                }
                if (Helper.isPasswordCyrillic(password)){
                    Toast.makeText(inflater.getContext(), "Ошибка. Пароль не может содержать русские символы", Toast.LENGTH_SHORT).show();
                    et_password.requestFocus();
                    return;
                }
                if (mListener != null) {
                    mListener.onLoginEvent(email,password);
                }
            }
        });
        // Needs only the email. It runs the two email checks, never reads the password field, then
        // hides the keyboard for both fields and passes the email to the host.
        btn_forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString();
                if (email.isEmpty()){
                    Toast.makeText(inflater.getContext(), "Все поля обязательны для заполнения", Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                    return;
                }
                if (!Helper.isEmailValid(email)){
                    Toast.makeText(inflater.getContext(), "Ошибка. Е-мейл обязательно должен содержать '@'", Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                    return;
                }
                if (mListener != null) {
                    hideKeyboard(et_password);
                    hideKeyboard(et_email);
                    mListener.onForgotPasswordEvent(email);
                }
            }
        });

        final RelativeLayout rl_cloudContainer = view.findViewById(R.id.rl_cloudContainer);
        little_cloud = view.findViewById(R.id.little_cloud);

        big_cloud1 = view.findViewById(R.id.big_cloud1);
        big_cloud2 = view.findViewById(R.id.big_cloud2);

        // Sizes the clouds once per view, after the container width is known
        build = false;
        rl_cloudContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                    @Override
                    public void onGlobalLayout(){
                        // The global layout listener stays registered and fires on every layout
                        // pass, so this flag limits the sizing to the first pass. Without it,
                        // every later layout would set new params and request another layout. The
                        // flag is cleared in onCreateView, so a new view is sized again.
                        if (!build) {
                            // Worked example: a container 1080 px wide gives a little-cloud base
                            // of 270 px and a big-cloud width of 540 px; all later sizes are
                            // truncated to whole pixels.
                            float cloudContainer_width_px = rl_cloudContainer.getWidth(); // Pixels
                            float little_cloud_width_px = cloudContainer_width_px / 4; // Pixels
                            float big_cloud_width_px = cloudContainer_width_px / 2; // Pixels


                            // Little cloud
                            int little_cloud_height_px = (int) (float) ((float) (little_cloud_width_px * 1.2) / 1.55813953);


                            // Lay little_cloud:
                            RelativeLayout.LayoutParams param_little_cloud = new RelativeLayout.LayoutParams((int) (float) (little_cloud_width_px * 1.2), little_cloud_height_px);
                            // The little cloud is 1.2 times the base width and that width divided
                            // by 1.55813953 high. For 1080 px this is 324 × 207 (324 / 1.55813953
                            // ≈ 207.94). With ALIGN_PARENT_RIGHT and a right margin of 270 px, its
                            // right edge sits at 810 and its left edge at 486.
                            param_little_cloud.setMargins(0, 0, (int) little_cloud_width_px, 0);
                            param_little_cloud.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            // Lay big_cloud_1:
                            int big_cloud_height_px = (int) (float) (big_cloud_width_px / 1.57435897);

                            // Both big clouds share this size: for 1080 px, 540 wide and 342 high
                            // (540 / 1.57435897 ≈ 342.997, truncated).
                            RelativeLayout.LayoutParams param_big_cloud1 = new RelativeLayout.LayoutParams((int) big_cloud_width_px, big_cloud_height_px);
                            // BELOW places this cloud under the little cloud. The negative top
                            // margin of 40 dp pulls it up so the two overlap, and the negative
                            // left margin pushes it 20 dp past the container's left edge.
                            // Helper.dpToPx converts both offsets to pixels.
                            param_big_cloud1.setMargins((int)-Helper.dpToPx(20), (int)-Helper.dpToPx(40), 0, 0);
                            param_big_cloud1.addRule(RelativeLayout.BELOW, R.id.little_cloud);

                            // Lay big_cloud_2:
                            RelativeLayout.LayoutParams param_big_cloud2 = new RelativeLayout.LayoutParams((int) big_cloud_width_px, big_cloud_height_px);
                            // Right-aligned and also below the little cloud; the negative right
                            // margin pushes it 50 dp past the container's right edge, opposite
                            // big_cloud1.
                            param_big_cloud2.setMargins(0, 0, (int)-Helper.dpToPx(50), 0);
                            param_big_cloud2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            param_big_cloud2.addRule(RelativeLayout.BELOW, R.id.little_cloud);

                            big_cloud1.setLayoutParams(param_big_cloud1);
                            big_cloud2.setLayoutParams(param_big_cloud2);
                            little_cloud.setLayoutParams(param_little_cloud);
                            build = true; // Initialisation completed
                        }
                    }
                });

        return view;
    }


    /**
     * Closes the soft keyboard using the given view's window token. A null view is skipped, so
     * this can run from an event or menu callback before onCreateView has set the fields. When the
     * input manager reports no active input, it is not asked to hide anything.
     */
    public void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * EventBus delivers this on the main thread, so it may touch the keyboard and views. It hides
     * the keyboard for both fields and does nothing else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiLoginSuccess(ApiLoginSuccess apiLoginSuccess){

        hideKeyboard(et_password);
        hideKeyboard(et_email);

    }


    /**
     * The home arrow hides the keyboard for both fields, then pops the top back-stack entry. The
     * method still returns the superclass result rather than true, for home as for any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                hideKeyboard(et_password);
                hideKeyboard(et_email);

                // Assumes the host is an AppCompatActivity; any other host makes this cast throw.
                FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                fragmentManager.popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only defers to the superclass and inflates no items, so the home arrow is the only item
     * handled above.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Contract the host activity must implement; this fragment calls onLoginEvent,
     * onForgotPasswordEvent and setToolBar.
     */
    public interface OnFragmentInteractionListener {
        void onLoginEvent(String email, String password);
        void onForgotPasswordEvent(String email);

        void hiddenKeyBoard();
        void setToolBar(Toolbar toolbar);
    }
}
