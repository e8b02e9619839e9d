/*
 * Shows one module's picture, background color and description, and on a button press asks the
 * hosting activity whether the module is bought, then has it open the module or the subscription
 * screen. newInstance packs the values into a Bundle, onCreate reads them back into fields, and
 * onCreateView builds the views from those fields. The host activity must implement the nested
 * listener interface, because onAttach throws otherwise. onDetach clears the listener, so clicks
 * and onResume do nothing once the fragment is detached.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.utils.Helper;

public class ModuleDescriptionFragment extends Fragment {
    private static final String ARG_NAME = "name1";
    private static final String ARG_DESCRIPTION = "description1";
    private static final String ARG_COLOR = "color1";
    private static final String ARG_MODULE_ID = "moduleId";
    private static final String ARG_BOUGHT = "bought";
    private String paramName;
    private String paramDescription;
    private int paramColor;
    private int moduleId;
    private OnFragmentInteractionListener mListener;
    public ModuleDescriptionFragment() {
    }

    /**
     * The values go into the arguments Bundle rather than constructor fields, so they survive the
     * framework recreating the fragment through the empty constructor. The name and the bought
     * flag are stored under their keys as well.
     */
    public static ModuleDescriptionFragment newInstance(int moduleId, String name, String description, int color, int isBought) {
        ModuleDescriptionFragment fragment = new ModuleDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODULE_ID, moduleId);
        args.putString(ARG_NAME, name);
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_COLOR, color);
        args.putInt(ARG_BOUGHT, isBought);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: color 0, which is fully transparent,
        // module id 0 and a null description.
        if (getArguments() != null) {
            paramName = getArguments().getString(ARG_NAME);
            paramDescription = getArguments().getString(ARG_DESCRIPTION);
            paramColor = getArguments().getInt(ARG_COLOR);
            moduleId = getArguments().getInt(ARG_MODULE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_description, container, false);
        RelativeLayout imageContainer = view.findViewById(R.id.imageContainer);
        // The same color is passed on to the host in the click handler, so the next screen can use
        // the module's color.
        imageContainer.setBackgroundColor(paramColor);
        ImageView modulePicture = (ImageView) view.findViewById(R.id.imageDescription);
        // The module id alone chooses the picture.
        Helper.initModuleImage(moduleId, modulePicture);
        ((TextView)view.findViewById(R.id.tv_description)).setText(paramDescription);
        final Button button = (Button) view.findViewById(R.id.btn_skip);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after onDetach, and a click then does nothing. Whether the
                // module is bought is asked of the host at click time.
                if (mListener != null){
                    if (mListener.isModuleBought()){
                        mListener.onOpenModuleFragment(paramColor);
                    }else {
                        mListener.showSubscribeActivity();
                    }
                }
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener. Checking it here makes a wrong host
        // fail as soon as it attaches, not later on a click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the back icon is set again after returning from another
        // screen.
        if (mListener != null){
            mListener.setToolBarIcon(R.mipmap.ic_back);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the context the fragment attaches to. The color passed to
     * onOpenModuleFragment is the one this fragment got in its arguments.
     */
    public interface OnFragmentInteractionListener {
        void onOpenModuleFragment(int color);
        void showSubscribeActivity();
        void setToolBarIcon(int res);
        boolean isModuleBought();
    }
}
