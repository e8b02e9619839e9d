/*
 * First-launch screen with three actions (log in, register, skip) that go to the host activity,
 * and with layout code that sizes a central image and three cloud images. Two global-layout
 * listeners do the sizing from measured widths. The build and buildClouds flags let each listener
 * run its sizing once. onResume clears the flags, so the next layout pass after resuming sizes the
 * images again.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.utils.Helper;

public class AuthorizationFirstLaunchFragment extends Fragment {

    /**
     * Host activity; set in onAttach and cleared in onDetach, so each click handler checks it for
     * null.
     */
    private OnFragmentInteractionListener mListener;

    private ImageView qt_image;
    private View view;

    private ImageView little_cloud;
    private ImageView big_cloud1;
    private ImageView big_cloud2;

    /**
     * The argument bundle is empty; the fragment takes no parameters.
     */
    public static AuthorizationFirstLaunchFragment newInstance() {
        AuthorizationFirstLaunchFragment fragment = new AuthorizationFirstLaunchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AuthorizationFirstLaunchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_authorization_first_launch, container, false);
        // Enter and register are TextViews used as click targets; only the skip control is a
        // Button.
        TextView btnEnter = (TextView)view.findViewById(R.id.btn_enter);

        TextView btnRegister = (TextView)view.findViewById(R.id.btn_register);
        Button btnSkipStep = (Button)view.findViewById(R.id.btn_skipStep);
        // Each click is passed to the host only while the fragment is attached.
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onStartAuthorizationLoginFragment();
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onStartAuthorizationRegisterFragment();
                }
            }
        });
        btnSkipStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onStartMainActivity();
                }
            }
        });

        qt_image = (ImageView)view.findViewById(R.id.qt_image);
        final FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.imageContainer);
        final RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_cloudContainer);

        little_cloud = (ImageView)view.findViewById(R.id.little_cloud);
        big_cloud1 = (ImageView)view.findViewById(R.id.big_cloud1);
        big_cloud2 = (ImageView)view.findViewById(R.id.big_cloud2);
        // Size the clouds relative to the container width once per layout pass
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and fires on every layout pass. The flag makes it
                // resize only once; this matters because setLayoutParams itself triggers another
                // layout pass.
                if(!buildClouds) {
                    int width = relativeLayout.getWidth();
                    float quarterSpace = width / 4f;
                    // Example with a container 800 px wide: quarterSpace is 200, so the little
                    // cloud is 240 wide and 240 / 1.55813953 ≈ 154 high, right-aligned with a 200
                    // px right margin.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(float)(1.2 * quarterSpace), (int)((float)((float)(1.2 * quarterSpace) / 1.55813953)));
                    layoutParams.setMargins(0, 0, (int) quarterSpace, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Both big clouds are half the width: 400 wide and 400 / 1.57435897 ≈ 254 high
                    // in the 800 px example, placed below the little cloud.
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int)(width / 2f), (int)((float)(width / 2.0 / 1.57435897)));
                    // Negative margins pull big_cloud1 left by Helper.dpToPx(20) and up by
                    // Helper.dpToPx(40), so it overlaps the little cloud.
                    layoutParams1.setMargins((int)-Helper.dpToPx(20), (int)-Helper.dpToPx(40), 0, 0);
                    layoutParams1.addRule(RelativeLayout.BELOW, R.id.little_cloud);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)(width / 2f), (int)((float)(width / 2.0 / 1.57435897)));
                    // A negative right margin lets big_cloud2 extend past the container's right
                    // edge.
                    layoutParams2.setMargins(0, 0, (int)-Helper.dpToPx(50), 0);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams2.addRule(RelativeLayout.BELOW, R.id.little_cloud);
                    big_cloud1.setLayoutParams(layoutParams1);
                    big_cloud2.setLayoutParams(layoutParams2);
                    little_cloud.setLayoutParams(layoutParams);
                    buildClouds = true;
                }
            }
        });
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(!build) {

                    // The width comes from the screen, not from the frame. Example: if
                    // screeWidthPx gives 1080 and dpToPx(80) gives 240, the image is 840 wide and
                    // 840 / 1.46546547 ≈ 573 high, centred in the frame.
                    float width = Helper.screeWidthPx() - Helper.dpToPx(80);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int)((float)(width / 1.46546547)));
                    layoutParams.gravity = Gravity.CENTER;
                    qt_image.setLayoutParams(layoutParams);

                    build = true;
                }
            }
        });
        return view;
    }

    /**
     * Package-private sizing flags; set by the layout listeners and cleared in onResume.
     */
    boolean build = false;
    boolean buildClouds = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attach throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle logging only; no other state changes here.
        Log.i("onStart", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "onResume");
        // Clearing both flags makes the next layout pass resize the central image and the clouds
        // again.
        build = false;
        buildClouds = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("onPause", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("onStop", "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks through which the three buttons hand navigation over to the host activity.
     */
    public interface OnFragmentInteractionListener {
        void onStartAuthorizationLoginFragment();
        void onStartAuthorizationRegisterFragment();
        void onStartMainActivity();
    }

}
