/*
 * Runs an orthography practice session over the words whose ids arrive in the arguments, one word
 * per ViewPager page. setCurrentWord moves the session forward; the skip button calls it directly,
 * and an OnSetOrthograthyCurrentWordEvent calls it after an 800 ms delay.
 * OnDoneResponseIncremitEvent posts raise doneResponseCount, which is reported to the host with
 * the word count once the last word is passed. Page changes come only from code, through a fake
 * drag and a replaced scroller. The soft keyboard is shown on resume and hidden on pause while
 * words are on screen.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.FixedSpeedScroller;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.WordsOrthograthyMetodikPagerAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.OnDoneResponseIncremitEvent;
import lv.zenvafen.sbrulv.events.OnSetOrthograthyCurrentWordEvent;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictionaryOrphographyMetodikFragment extends EventBusFragment {

    private final int DOT_COUNT = 12;
    /**
     * Delay in milliseconds between an OnSetOrthograthyCurrentWordEvent and moving to the next
     * word.
     */
    private final int HANDLER_DURATION = 800;
    private int arg_dictionaryId;
    private String[]wordsId;
    private ArrayList<Word> words;
    private byte[] audoiTrack = null;

    private OnFragmentInteractionListener mListener;

    private EditText editText;
    private ImageView imageView;

    /**
     * Starts at -1 so that the first setCurrentWord shows index 0; reaching words.size() means the
     * session is finished.
     */
    private int currentWord = -1;
    private int step = 0;
    private int currentDot = 0;
    /**
     * Counts OnDoneResponseIncremitEvent posts and is passed to showWordsFinishActivity.
     */
    private int doneResponseCount = 0;
    private int selection = 0;

    private View view;
    private boolean isTrue = false;
    private boolean isHint = false;
    private TextView tv_translation;
    private ViewPager viewPager;

    private CProgressView cprogress;
    private int arg_color;
    /**
     * Stays true when no words load, so onResume and onPause then leave the keyboard alone.
     */
    private boolean keyBoardHide = true;
    private ConstraintLayout mainContainer;
    private LinearLayout errorContainer;
    private String word;

    private MaskedTextChangedListener listener;

    public DictionaryOrphographyMetodikFragment() {
    }

    public static DictionaryOrphographyMetodikFragment newInstance(int dictionaryId, ArrayList<String> wordsId,
                                                                   int color) {
        DictionaryOrphographyMetodikFragment fragment = new DictionaryOrphographyMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putStringArrayList("wordsId", wordsId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            arg_dictionaryId = getArguments().getInt("dictionaryId");
            arg_color = getArguments().getInt("color");
            // The wordsId list must be present in the arguments; it is turned into an array for
            // Word.findById.
            wordsId = getArguments().getStringArrayList("wordsId").toArray(new String[0]);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_words_orphography_metodik, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(24);
        // While a fake drag is active, ViewPager eats real touch drags without moving, so only
        // setCurrentWord changes the page.
        viewPager.beginFakeDrag();

        // Replaces ViewPager's private mScroller with FixedSpeedScroller to control the page
        // animation; if the field cannot be set, the default scroller stays.
        try{
            Field mScroller;
            mScroller=ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller=new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager,scroller);
        }catch(NoSuchFieldException |IllegalArgumentException|IllegalAccessException e)
        {
        }

        mainContainer = (ConstraintLayout) view.findViewById(R.id.mainContainer);
        errorContainer = (LinearLayout) view.findViewById(R.id.errorContainer);

        List<Word> list = Word.findById(Word.class, wordsId);

        // Only a non-empty result switches to mainContainer and wires the controls; otherwise
        // cprogress stays null and no word is shown.
        if (list.size() != 0){

            view.setBackgroundColor(arg_color);
            keyBoardHide = false;

            words = (ArrayList<Word>) list;
            viewPager.setAdapter(new WordsOrthograthyMetodikPagerAdapter(words, inflater.getContext(), arg_color));

            cprogress = (CProgressView) view.findViewById(R.id.cprogress);

            errorContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            tv_translation = (TextView) view.findViewById(R.id.tv_word) ;

            TextView tv_skip_word = (TextView) view.findViewById(R.id.tv_skip_word);
            tv_skip_word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentWord();
                }
            });
            // Shows the first word, moving currentWord from -1 to 0.
            setCurrentWord();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_help :
                // The host opens the orthography method description, named by the string
                // "TYPE_ORPHOGRAPHY".
                if (mListener!=null){
                    mListener.showMetodikDescriptionActivity("TYPE_ORPHOGRAPHY");
                }
                return true;
            default:
                break;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }

    public void setCurrentWord(){
        currentWord++;
        // Once the index reaches the word count, the session ends and the host gets the totals;
        // the progress bar is not moved to 100 here.
        if (currentWord == words.size()){
            if (mListener!=null){
                mListener.showWordsFinishActivity(words.size(), doneResponseCount, arg_dictionaryId,
                        "FRAGMENT_ORPHOGRAPHY_METODIK");
            }
        }else{
            // A call after the finish pulls the index back to the last word, so the call after
            // that reaches words.size() and reports the finish again.
            if (currentWord>=words.size()){
                currentWord = words.size()-1;
            }
            viewPager.setCurrentItem(currentWord);
            isHint = false;
            // Integer percent of words already passed, e.g. index 2 of 3 words gives 66.
            cprogress.setProgress(currentWord*100/words.size());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mainContainer is visible only when words loaded, so the keyboard is hidden only when the
        // word screen was shown.
        if (mainContainer.getVisibility() == View.VISIBLE){
            if (!keyBoardHide) {
                View view = viewPager.getFocusedChild();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // hide the keyboard
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Kept false so that onResume opens the keyboard again when the user comes
                    // back.
                    keyBoardHide = false;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener!=null){
            if (!keyBoardHide){

                InputMethodManager imm = (InputMethodManager)App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it, for typing the word on
                // the current page.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }
        }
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

    public interface OnFragmentInteractionListener {
        void showWordsFinishActivity(int num, int doneResponseCount, int dictionary, String sourceFragment);
        void showMetodikDescriptionActivity(String string);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoneResponseIncremitEvent(OnDoneResponseIncremitEvent event){
        doneResponseCount++;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetOrthograthyCurrentWordEvent(OnSetOrthograthyCurrentWordEvent event){
        // The handler is created on the main thread, as the MAIN thread mode makes this method run
        // there, so the delayed advance also runs there.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                setCurrentWord();
            }
        }, HANDLER_DURATION);
    }
}
