/*
 * Hosts a four-item bottom menu and a content area. onCreateView wires the four container views
 * into a MyBottomMenu that reports clicks back through onMenuClick, and puts a WordsFragment into
 * the content area. Each click sets the content area's background colour and asks the host
 * activity to show the screen for that item.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.view.MyBottomMenu;
import lv.zenvafen.sbrulv.view.MyBottomMenuItem;

public class MainFragment extends Fragment implements MyBottomMenu.MyBottomMenuListener {
    private FrameLayout fragmentContainer;
    private OnFragmentInteractionListener mListener;
    private int currentMenuId = -1;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // These four containers are the menu items, and their ids are the values onMenuClick
        // switches on.
        RelativeLayout wordsContainer = (RelativeLayout) view.findViewById(R.id.rl_wordsContainer);
        RelativeLayout grammarContainer = (RelativeLayout) view.findViewById(R.id.rl_grammarContainer);
        RelativeLayout audioContainer = (RelativeLayout) view.findViewById(R.id.rl_audioContainer);
        RelativeLayout dictionaryContainer = (RelativeLayout) view.findViewById(R.id.rl_dictionaryContainer);

        ImageView iv_words = (ImageView) view.findViewById(R.id.iv_words);
        ImageView iv_grammar = (ImageView) view.findViewById(R.id.iv_grammar);
        ImageView iv_audio = (ImageView) view.findViewById(R.id.iv_audio);
        ImageView iv_dictionary = (ImageView) view.findViewById(R.id.iv_dictionary);

        TextView tv_words = (TextView) view.findViewById(R.id.tv_words);
        TextView tv_grammar = (TextView) view.findViewById(R.id.tv_grammar);
        TextView tv_audio = (TextView) view.findViewById(R.id.tv_audio);
        TextView tv_dictionary = (TextView) view.findViewById(R.id.tv_dictionary);

        // This fragment is passed in as the listener, so menu clicks arrive in onMenuClick.
        MyBottomMenu bottomMenu = new MyBottomMenu(this);
        bottomMenu.add(new MyBottomMenuItem(wordsContainer, iv_words, tv_words));
        bottomMenu.add(new MyBottomMenuItem(grammarContainer, iv_grammar, tv_grammar));
        bottomMenu.add(new MyBottomMenuItem(audioContainer, iv_audio, tv_audio));
        bottomMenu.add(new MyBottomMenuItem(dictionaryContainer, iv_dictionary, tv_dictionary));

        // The first screen is placed into fragmentContainer2, which is part of this fragment's own
        // layout, through the activity's fragment manager. commitAllowingStateLoss lets the commit
        // go through even after the activity has saved its state, at the cost that the change may
        // not be restored.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer2, WordsFragment.newInstance())
                .commitAllowingStateLoss();

        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragmentContainer2);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the interface,
        // because every menu click is passed on through it.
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
     * One method per menu item, each called from onMenuClick after the content background is set.
     */
    public interface OnFragmentInteractionListener {
        void showWordsMainFragment();
        void showDictionaryMainFragment();
        void showGrammarMainFragment();
        void showAudioMainFragment();
    }

    /**
     * Colours the content area first and then hands over to the host; with no host attached,
     * neither step happens. Dictionary and audio share the orange colour, words uses white and
     * grammar has its own colour. An id that matches none of the four containers is ignored.
     */
    @Override
    public void onMenuClick(int menuId) {
        switch (menuId) {
            case R.id.rl_wordsContainer:
                if (mListener != null) {
                    fragmentContainer.setBackgroundColor(
                            ContextCompat.getColor(App.getInstance(),
                                    android.R.color.white));
                    mListener.showWordsMainFragment();}
                break;
            case R.id.rl_dictionaryContainer:
                if (mListener != null) {
                    fragmentContainer.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
                    mListener.showDictionaryMainFragment();
                }
                break;
            case R.id.rl_grammarContainer:
                if (mListener != null){
                    fragmentContainer.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.color_grammar_main));
                    mListener.showGrammarMainFragment();
                }
                break;
            case R.id.rl_audioContainer:
                if (mListener != null) {
                    fragmentContainer.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
                    mListener.showAudioMainFragment();}
                break;
        }
    }
}
