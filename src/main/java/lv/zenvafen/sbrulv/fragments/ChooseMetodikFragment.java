/*
 * Shows two tinted image buttons for picking the root or the fast learning method for one
 * dictionary division, and forwards the choice to the host activity. The dictionary id, division
 * id and colour go into the argument bundle in newInstance and are read back in onCreate before
 * onCreateView uses them. Each click checks an App flag: when it is set, the host starts that
 * method with the ids. Otherwise the host is asked to open that method's description fragment.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;

/**
 * Фрагмент который позволяет выбрать одну из двух методик изучения словаря: Быстрый и Корневой
 */
public class ChooseMetodikFragment extends Fragment {

    /**
     * Background and tint colour; it stays 0, which is fully transparent, when the fragment has no
     * arguments, since onCreate reads the bundle only when one exists.
     */
    private int color;
    private int dictionaryId;
    private int divisionsId;

    private OnFragmentInteractionListener mListener;

    private ImageButton rootMetodik;
    private ImageButton fastMetodik;

    private ArrayList<Word> words;

    /**
     * Set after the first resize of a view in the global layout listener, so later layout passes
     * do not repeat it. This includes the pass that its own setLayoutParams calls trigger.
     */
    boolean build = false;

    /**
     * @return A new instance of fragment ChooseMetodikFragment.
     */
    public static ChooseMetodikFragment newInstance(int dictionaryId, int dividionsId, int color) {
        // Values travel in the argument bundle so they survive recreation of the fragment by the
        // system; the keys must match the ones read in onCreate.
        ChooseMetodikFragment fragment = new ChooseMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putInt("divisionsId", dividionsId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            color = getArguments().getInt("color");
            dictionaryId = getArguments().getInt("dictionaryId");
            divisionsId = getArguments().getInt("divisionsId");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_help:
                if (mListener != null) {
                    // The item counts as handled even when no listener is attached, so it never
                    // falls through to the superclass.
                    mListener.showMetodikDescriptionActivity(MetodikDescriptionFragment.TYPE_CHOOSE_METODIK);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_metodik, container, false);

        view.setBackgroundColor(color);

        words = new ArrayList<>();

        rootMetodik = (ImageButton) view.findViewById(R.id.btn_rootMetodik);
        // SRC_IN keeps only the drawable's alpha shape and fills it with the argument colour.
        rootMetodik.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Helper.setColor(rootMetodik, color, getResources());
        rootMetodik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // True sends the ids straight to the root method; false opens the root
                    // method's description fragment with the same ids.
                    if(App.getInstance().isRootLearnMetodik()) {
                        mListener.onChooseRootMetodik(dictionaryId, divisionsId);
                    }else{
                        mListener.onStartMetodikDescriptionFragment(MetodikDescriptionFragment.TYPE_ROOT_LEARN, dictionaryId, divisionsId);
                    }
                }
            }
        });

        fastMetodik = (ImageButton) view.findViewById(R.id.btn_fastMetodik);
        fastMetodik.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Helper.setColor(fastMetodik, color, getResources());
        fastMetodik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if(App.getInstance().isFastLearnMetodik()){
                        // The ids are read from the argument bundle here rather than from the
                        // fields; after onCreate both hold the same values.
                        mListener.onChooseFastMetodik(getArguments().getInt("dictionaryId"), getArguments().getInt("divisionsId"));
                    }else{
                        mListener.onStartMetodikDescriptionFragment(MetodikDescriptionFragment.TYPE_FAST_LEARN, dictionaryId, divisionsId);
                    }
                }
            }
        });

        // Heights are known only after layout, so the resize waits for this callback. Each button
        // gets new params that are a square of its own measured height, centred horizontally,
        // which replaces any other rules or margins from the layout file. For example, a button
        // measured 240 px high becomes 240 x 240 px. A view built again, as after the back stack,
        // is resized again.
        build = false;
        fastMetodik.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!build) {
                    float heightFast = fastMetodik.getHeight();
                    float heightRoot = rootMetodik.getHeight();
                    RelativeLayout.LayoutParams fastParams = new RelativeLayout.LayoutParams((int) heightFast, (int) heightFast);
                    fastParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams((int) heightRoot, (int) heightRoot);
                    rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    fastMetodik.setLayoutParams(fastParams);
                    rootMetodik.setLayoutParams(rootParams);
                    build = true;
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at once with a
        // RuntimeException.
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
        // Every click and menu path checks for null, so after detach they do nothing.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onStartMetodikDescriptionFragment(String type, int dictionaryId, int divisionId);

        void showMetodikDescriptionActivity(String s);

        void setToolBarIcon(int res);

        void onChooseRootMetodik(int dictionaryId, int divisionsId);

        void onChooseFastMetodik(int dictionaryId, int divisionsId);
    }
}
