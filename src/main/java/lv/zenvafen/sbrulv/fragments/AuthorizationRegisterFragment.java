/*
 * Builds the registration screen: name, email and password fields, a register button, a toolbar
 * passed to the host, and three clouds sized from their container's width on the first layout
 * pass. Name, email and password are checked in that order with Helper.isNameValid,
 * Helper.isEmailValid and Helper.isPasswordValid. The first failure shows a toast, focuses that
 * field and stops. Only fully valid input reaches the host through onRegisterEvent. The listener
 * is required in onAttach and cleared in onDetach. The keyboard is hidden on submission, on the
 * home arrow, and when an ApiRegisterSuccess event arrives.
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
import lv.zenvafen.sbrulv.events.ApiRegisterSuccess;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorizationRegisterFragment extends EventBusFragment {
    private EditText et_name;
    private EditText et_email;
    private EditText et_password;
    private ImageView little_cloud;
    private ImageView big_cloud1;
    private ImageView big_cloud2;

    /**
     * Host activity set in onAttach and nulled in onDetach; all calls through it check for null
     * first.
     */
    private OnFragmentInteractionListener mListener;

    public AuthorizationRegisterFragment() {
    }

    /**
     * False for each newly built view, true once the layout listener has sized its clouds.
     */
    boolean build = false;
    /**
     * Returns a fragment whose argument Bundle is empty.
     */
    public static AuthorizationRegisterFragment newInstance() {
        AuthorizationRegisterFragment fragment = new AuthorizationRegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected is called for the toolbar home arrow.
        setHasOptionsMenu(true);
        getArguments();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorization_register, container, false);


        // The toolbar title is cleared, and the toolbar goes to the host only while one is
        // attached.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (mListener != null) {
            mListener.setToolBar(toolbar);
        }

        et_name = view.findViewById(R.id.et_name);
        // Focus starts on the name field, the first one checked.
        et_name.requestFocus();
        Helper.showKeyBoard();
        et_email = view.findViewById(R.id.et_email);
        et_password = view.findViewById(R.id.et_password);
        // Done on the password keyboard runs the three checks. Unlike the login screen there is no
        // separate empty check, so an empty field is judged by its Helper validator alone. It
        // returns false for a failed check or another action, and true once all checks pass.
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = et_name.getText().toString();
                    if (!Helper.isNameValid(name)){
                        Toast.makeText(inflater.getContext(), "Неправильное имя", Toast.LENGTH_SHORT).show();
                        et_name.requestFocus();
                        return false;
                    }
                    String email = et_email.getText().toString();
                    if (!Helper.isEmailValid(email)){
                        Toast.makeText(inflater.getContext(), "Неправильный e-mail", Toast.LENGTH_SHORT).show();
                        et_email.requestFocus();
                        return false;
                    }
                    String password = et_password.getText().toString();
                    if (!Helper.isPasswordValid(password)){
                        Toast.makeText(inflater.getContext(), "Неправильный пароль", Toast.LENGTH_SHORT).show();
                        et_password.requestFocus();
                        return false;
                    }
                    // Only the password field's keyboard is hidden before the three values go to
                    // the host.
                    if (mListener != null) {
                        hideKeyboard(et_password);
                        mListener.onRegisterEvent(name, email, password);
                    }
                    return true;
                }
                return false;
            }
        });
        Button btn_register = view.findViewById(R.id.btn_register);


        // Same three checks as the Done action. On success the keyboard is hidden for all three
        // fields, then onRegisterEvent is called. The fields keep their text, so pressing again
        // resends the same values.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                if (!Helper.isNameValid(name)){
                    Toast.makeText(inflater.getContext(), "Неправильное имя", Toast.LENGTH_SHORT).show();
                    et_name.requestFocus();
                    return;
                }
                String email = et_email.getText().toString();
                if (!Helper.isEmailValid(email)){
                    Toast.makeText(inflater.getContext(), "Неправильный e-mail", Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                    return;
                }
                String password = et_password.getText().toString();
                if (!Helper.isPasswordValid(password)){
                    Toast.makeText(inflater.getContext(), "Неправильный пароль", Toast.LENGTH_SHORT).show();
                    et_password.requestFocus();
                    return;
                }
                if (mListener != null) {
                    hideKeyboard(et_name);
                    hideKeyboard(et_email);
                    hideKeyboard(et_password);
                    mListener.onRegisterEvent(name, email, password);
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
                        // Sizing runs once after onCreateView clears the flag. Every later layout
                        // pass returns without change, including the one triggered by setting the
                        // new params below.
                        if (!build) {
                            // With a 1080 px container: the little cloud is 324 × 207 with a 270
                            // px right margin, and each big cloud is 540 × 342. The constants and
                            // truncation match the login screen.
                            float cloudContainer_width_px = rl_cloudContainer.getWidth(); // Pixels
                            float little_cloud_width_px = cloudContainer_width_px / 4; // Pixels
                            float big_cloud_width_px = cloudContainer_width_px / 2; // Pixels


                            // Little cloud
                            int little_cloud_height_px = (int) (float) ((float) (little_cloud_width_px * 1.2) / 1.55813953);


                            // Lay little_cloud:
                            RelativeLayout.LayoutParams param_little_cloud = new RelativeLayout.LayoutParams((int) (float) (little_cloud_width_px * 1.2), little_cloud_height_px);
                            param_little_cloud.setMargins(0, 0, (int) little_cloud_width_px, 0);
                            param_little_cloud.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            // Lay big_cloud_1:
                            int big_cloud_height_px = (int) (float) (big_cloud_width_px / 1.57435897);

                            RelativeLayout.LayoutParams param_big_cloud1 = new RelativeLayout.LayoutParams((int) big_cloud_width_px, big_cloud_height_px);
                            // Placed below the little cloud but raised 40 dp so the two overlap,
                            // and shifted 20 dp past the container's left edge.
                            param_big_cloud1.setMargins((int)-Helper.dpToPx(20), (int)-Helper.dpToPx(40), 0, 0);
                            param_big_cloud1.addRule(RelativeLayout.BELOW, R.id.little_cloud);

                            // Lay big_cloud_2:
                            RelativeLayout.LayoutParams param_big_cloud2 = new RelativeLayout.LayoutParams((int) big_cloud_width_px, big_cloud_height_px);
                            // Right-aligned below the little cloud and pushed 50 dp past the
                            // container's right edge.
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
     * Skips a null view. Otherwise it asks the input manager to hide the keyboard for the view's
     * window, but only when some input is active.
     */
    public void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Delivered on the main thread by EventBus; it only hides the keyboard for all three fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiRegisterSuccess(ApiRegisterSuccess apiRegisterSuccess){

        hideKeyboard(et_name);
        hideKeyboard(et_email);
        hideKeyboard(et_password);

    }

    /**
     * The home arrow hides the keyboard for all three fields and pops the top back-stack entry.
     * The superclass result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                hideKeyboard(et_name);
                hideKeyboard(et_email);
                hideKeyboard(et_password);

                // The cast requires an AppCompatActivity host.
                FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                fragmentManager.popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Adds no menu items; the home arrow is the only item acted on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        // A host without OnFragmentInteractionListener is rejected at attach time with a
        // RuntimeException.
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
        // After detaching, the null host makes every later submission skip the call.
        super.onDetach();
        mListener = null;
    }


    /**
     * The host must implement onRegisterEvent, for validated input, and setToolBar, for the
     * toolbar built in onCreateView.
     */
    public interface OnFragmentInteractionListener {
        void onRegisterEvent(String name, String email, String password);
        void setToolBar(Toolbar toolbar);
    }
}
