/*
 * Offers the same root and fast method buttons as the per-division chooser, but for an explicit
 * list of word ids instead of a dictionary and division. The id list and colour go from
 * newInstance through the argument bundle to onCreate. A click hands the list to the host activity
 * with a dictionary id of 0, with no description step. The help item asks the host for the
 * method-choice description, and after the first layout pass both buttons are made square and
 * centred.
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

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.utils.Helper;

/**
 * Фрагмент который позволяет выбрать одну из двух методик изучения словаря: Быстрый и Корневой
 */
public class DictionaryChooseMetodikFragment extends Fragment {

    /**
     * Guards the one-time resize in the global layout listener, which stays registered and fires
     * again after its own setLayoutParams calls. Each new view clears it, so its buttons get the
     * resize too.
     */
    private boolean build = false;
    private int color;
    /**
     * Word ids as strings; it is null if the fragment was created without arguments, and it is
     * passed to the host unchanged on either click.
     */
    private ArrayList<String> wordsId;

    private OnFragmentInteractionListener mListener;

    private ImageButton rootMetodik;
    private ImageButton fastMetodik;

    /**
     * @return A new instance of fragment DictionaryChooseMetodikFragment.
     */
    public static DictionaryChooseMetodikFragment newInstance(ArrayList<String> wordsId, int color) {
        DictionaryChooseMetodikFragment fragment = new DictionaryChooseMetodikFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("wordsId", wordsId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu callbacks for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            color = getArguments().getInt("color");
            wordsId = getArguments().getStringArrayList("wordsId");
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
                    mListener.showMetodikDescriptionActivity("TYPE_CHOOSE_METODIK");
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_metodik, container, false);

        view.setBackgroundColor(color);

        rootMetodik = (ImageButton) view.findViewById(R.id.btn_rootMetodik);
        Helper.setColor(rootMetodik, color, getResources());
        // Fills the button image's alpha shape with the argument colour (SRC_IN).
        rootMetodik.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        rootMetodik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Always passes 0 as the dictionary id, so the word selection rests entirely
                    // on wordsId.
                    mListener.onChooseRootMetodik(0, wordsId);
                }
            }
        });

        fastMetodik = (ImageButton) view.findViewById(R.id.btn_fastMetodik);
        Helper.setColor(fastMetodik, color, getResources());
        fastMetodik.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        fastMetodik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChooseFastMetodik(0, wordsId);
                }
            }
        });

        build = false;
        // Runs after layout so that real heights are available. Each button gets square params of
        // its own height, for example 180 px high becomes 180 x 180, with only horizontal centring
        // in place of the rules from the layout file.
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
        // Attaching to a host that does not implement the listener throws.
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
        // The click and help handlers check for null, so they do nothing after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void showMetodikDescriptionActivity(String type);

        void onChooseRootMetodik(int dictionaryId, ArrayList<String> wordsId);

        void onChooseFastMetodik(int dictionaryId, ArrayList<String> wordsId);
    }
}
