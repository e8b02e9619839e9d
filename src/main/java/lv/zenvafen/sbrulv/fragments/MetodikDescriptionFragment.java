/*
 * Shows a description screen for one learning method, tinted with a colour passed in by the
 * caller. newInstance packs the method type, colour, dictionary id and divisions id into the
 * arguments, onCreate reads them back, and onCreateView picks the description text and icon for
 * the type. The skip button records in App whether this method was seen before, then passes the
 * type, a first or second launch marker and both ids to the host.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.utils.Helper;

public class MetodikDescriptionFragment extends Fragment {
    private static final String ARG_DESCRIPTION_TYPE = "ARG_DESCRIPTION_TYPE";
    private static final String ARG_COLOR = "ARG_COLOR";
    private static final String ARG_DICTIONARY_ID = "ARG_DICTIONARY_ID";
    private static final String ARG_DIVISIONS_ID = "ARG_DIVISIONS_ID";

    /**
     * Method types; the switches in onCreateView and the skip handler cover the five types other
     * than TYPE_CHOOSE_METODIK.
     */
    public static final String TYPE_FAST_LEARN = "TYPE_FAST_LEARN";
    public static final String TYPE_ROOT_LEARN = "TYPE_ROOT_LEARN";
    public static final String TYPE_TEST = "TYPE_TEST";
    public static final String TYPE_ORPHOGRAPHY = "TYPE_ORPHOGRAPHY";
    public static final String TYPE_TALK = "TYPE_TALK";
    public static final String TYPE_CHOOSE_METODIK = "TYPE_CHOOSE_METODIK";

    /**
     * Sent to the host as the launch value: LAUNCH_FIRST the first time a type's skip button is
     * pressed, LAUNCH_SECOND after that.
     */
    public static final String LAUNCH_FIRST = "LAUNCH_FIRST";
    public static final String LAUNCH_SECOND = "LAUNCH_SECOND";

    private ImageView imageView;
    private OnFragmentInteractionListener mListener;
    private String descriptionType;
    /**
     * Set only by the skip handler. For a type that matches no case it keeps its earlier value,
     * which is null before any match.
     */
    private String launch;
    private int color;
    private int dictionaryId, divisionsId;

    /**
     * color is a colour int used directly for backgrounds and tints, not a resource id.
     */
    public static MetodikDescriptionFragment newInstance(String descriptionType, int dictionaryId, int divisionsId,
                                                         int color) {
        MetodikDescriptionFragment fragment = new MetodikDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION_TYPE, descriptionType);
        args.putInt(ARG_COLOR, color);
        args.putInt(ARG_DICTIONARY_ID, dictionaryId);
        args.putInt(ARG_DIVISIONS_ID, divisionsId);
        fragment.setArguments(args);
        return fragment;
    }

    public MetodikDescriptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults: a null type and zero for the colour
        // and both ids.
        if (getArguments() != null) {
            descriptionType = getArguments().getString(ARG_DESCRIPTION_TYPE);
            color = getArguments().getInt(ARG_COLOR);
            dictionaryId = getArguments().getInt(ARG_DICTIONARY_ID);
            divisionsId = getArguments().getInt(ARG_DIVISIONS_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metodik_description, container, false);

        RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
        imageContainer.setBackgroundColor(color);

        imageView = (ImageView) view.findViewById(R.id.imageDescription);
        // The same colour tints the image container background, the image and the skip button's
        // background drawable.
        Helper.setColor(imageView, color, getResources());
        Button btn_skip = (Button) view.findViewById(R.id.btn_skip);
        btn_skip.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case reads the type's flag in App. If the flag is already set the launch is
                // LAUNCH_SECOND; otherwise it is LAUNCH_FIRST and the flag is set. For example,
                // the first skip on a TYPE_TEST screen sends LAUNCH_FIRST and later presses send
                // LAUNCH_SECOND.
                switch (descriptionType){
                    case TYPE_ROOT_LEARN:
                        if (App.getInstance().isRootLearnMetodik()) {
                            launch = LAUNCH_SECOND;
                        }else {
                            launch = LAUNCH_FIRST;
                            App.getInstance().setRootLearnMetodik(true);
                        }
                        break;
                    case TYPE_FAST_LEARN:
                        if (App.getInstance().isFastLearnMetodik()){
                            launch = LAUNCH_SECOND;
                        }else {
                            launch = LAUNCH_FIRST;
                            App.getInstance().setFastLearnMetodik(true);
                        }
                        break;
                    case TYPE_TEST:
                        if (App.getInstance().isTestMetodik()){
                            launch = LAUNCH_SECOND;
                        }else {
                            launch = LAUNCH_FIRST;
                            App.getInstance().setTestMetodik(true);
                        }
                        break;
                    case TYPE_ORPHOGRAPHY:
                        if (App.getInstance().isOrphographyMetodik()){
                            launch = LAUNCH_SECOND;
                        }else {
                            launch = LAUNCH_FIRST;
                            App.getInstance().setOrphographyMetodik(true);
                        }
                        break;
                    case TYPE_TALK:
                        if (App.getInstance().isTalkMetodik()){
                            launch = LAUNCH_SECOND;
                        }else {
                            launch = LAUNCH_FIRST;
                            App.getInstance().setTalkMetodik(true);
                        }
                        break;
                }

                if (mListener != null) mListener.onMetodikDescriptionFragmentButtonClick(descriptionType, launch, dictionaryId, divisionsId);
            }
        });
        
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
        // descriptionType must not be null here, because a switch on a null String throws
        // NullPointerException; newInstance is how it gets supplied. A type with no case keeps the
        // layout's own text and image.
        switch (descriptionType){
            case TYPE_ROOT_LEARN:
                tv_description.setText(R.string.description_metodik_root_learn);
                imageView.setImageResource(R.drawable.circle_eye);
                break;
            case TYPE_FAST_LEARN:
                tv_description.setText(R.string.description_metodik_fast_learn);
                imageView.setImageResource(R.drawable.circle_flash);
                break;
            case TYPE_TEST:
                tv_description.setText(R.string.description_metodik_test);
                imageView.setImageResource(R.drawable.circle_abc);
                break;
            case TYPE_ORPHOGRAPHY:
                tv_description.setText(R.string.description_metodik_orphography);
                imageView.setImageResource(R.drawable.circle_pen);
                break;
            case TYPE_TALK:
                tv_description.setText(R.string.description_metodik_talk);
                imageView.setImageResource(R.drawable.circle_mic);
                break;
        }
        // Runs after the switch so the tint lands on the drawable that setImageResource just set;
        // a filter applied earlier would stay on the replaced drawable.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the host toolbar switches to the close icon.
        if (mListener != null) mListener.setToolBarIcon(R.mipmap.ic_close);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching throw a RuntimeException.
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
     * Host callbacks: one receives the skip result with its type, launch value and ids, and the
     * other sets the toolbar icon from a resource id.
     */
    public interface OnFragmentInteractionListener {
        void onMetodikDescriptionFragmentButtonClick(String descriptionType, String launch, int dictionaryId, int divisionsId);
        void setToolBarIcon(int iconResId);
    }
}
