/*
 * Runs an orthography drill over words that are tested but have orthography 0, with one word per
 * page of a non-swipeable pager. The words come from the local database for a division when
 * divisionsId is positive, and otherwise for the whole dictionary. Pages advance through
 * setCurrentWord, which is called by the skip button and, 800 ms after an
 * OnSetOrthograthyCurrentWordEvent, by a delayed task. OnDoneResponseIncremitEvent raises a
 * counter that the host receives, together with the word count, when it shows the finish screen
 * after the last word. The soft keyboard is toggled on resume and on pause while a word list is
 * loaded.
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
import lv.zenvafen.sbrulv.activities.WordsFinishActivity;
import lv.zenvafen.sbrulv.adapters.WordsOrthograthyMetodikPagerAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.OnDoneResponseIncremitEvent;
import lv.zenvafen.sbrulv.events.OnSetOrthograthyCurrentWordEvent;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.view.CProgressView;
import lv.zenvafen.sbrulv.view.TouchSafeViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordsOrphographyMetodikFragment extends EventBusFragment {

    private final int DOT_COUNT = 12;
    /**
     * Delay in milliseconds between an OnSetOrthograthyCurrentWordEvent and the move to the next
     * word.
     */
    private final int HANDLER_DURATION = 800;

    private View view;
    private LinearLayout errorContainer;
    private ConstraintLayout mainContainer;
    private MaskedTextChangedListener listener;

    private ArrayList<Word> words;
    private TouchSafeViewPager viewPager;
    private CProgressView cprogress;
    private TextView tv_translation;
    private ImageView imageView;
    private EditText editText;

    private int arg_color;
    private int arg_dictionaryId;
    private int arg_divisionsId;

    private OnFragmentInteractionListener mListener;

    private byte[] audoiTrack = null;
    private String word;
    /**
     * Index of the page shown; it is -1 before the first setCurrentWord call, which moves it to 0.
     */
    private int currentWord = -1;
    private int step = 0;
    private int currentDot = 0;
    /**
     * Number of OnDoneResponseIncremitEvent events received, reported to the finish screen.
     */
    private int doneResponseCount = 0;
    private int selection = 0;
    private boolean isTrue = false;
    private boolean isHint = false;
    /**
     * Stays true until a non-empty word list is loaded; while it is true, onPause and onResume
     * leave the keyboard alone.
     */
    private boolean keyBoardHide = true;


    public WordsOrphographyMetodikFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are read back in onCreate; a divisionsId above 0 selects a division, and
     * otherwise dictionaryId selects the whole dictionary.
     */
    public static WordsOrphographyMetodikFragment newInstance(int dictionaryId, int divisionsId, int color) {
        WordsOrphographyMetodikFragment fragment = new WordsOrphographyMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putInt("divisionsId", divisionsId);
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
            arg_divisionsId = getArguments().getInt("divisionsId");
            arg_color = getArguments().getInt("color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_words_orphography_metodik, container, false);

        viewPager = (TouchSafeViewPager) view.findViewById(R.id.viewPager);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(24);
        viewPager.setSwipeable(false);
        viewPager.beginFakeDrag();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                WordsOrthograthyMetodikPagerAdapter adapter = (WordsOrthograthyMetodikPagerAdapter) viewPager.getAdapter();
                // Looks up the page view whose tag equals the selected position and lets the
                // adapter update the cursor on that page.
                adapter.updateCursor(viewPager.findViewWithTag(position)); // that specific page
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // edit animations speed
        try {
            Field mScroller;
            // Swaps ViewPager's private mScroller for a FixedSpeedScroller so page changes from
            // setCurrentItem animate at that scroller's speed; if the field is missing or
            // inaccessible, the exceptions are ignored and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        mainContainer = (ConstraintLayout) view.findViewById(R.id.mainContainer);
        errorContainer = (LinearLayout) view.findViewById(R.id.errorContainer);
        List list;
        // Selection values are passed as strings: tested must be 1 and orthography must be 0.
        if (arg_divisionsId > 0) {
            list = Word.find(Word.class, "division = ? and tested = ? and orthography = ?", new String[]{String.valueOf(arg_divisionsId), "1", "0"});
        } else {
            list = Word.find(Word.class, "dictionary = ? and tested = ? and orthography = ?", new String[]{String.valueOf(arg_dictionaryId), "1", "0"});
        }

        // With no words the layout is left as inflated, setCurrentWord is not called, and
        // keyBoardHide stays true.
        if (list.size() == 0) {
        } else {
            view.setBackgroundColor(arg_color);
            keyBoardHide = false;
            words = (ArrayList<Word>) list;
            WordsOrthograthyMetodikPagerAdapter pagerAdapter = new WordsOrthograthyMetodikPagerAdapter(words, inflater.getContext(), arg_color);
            viewPager.setAdapter(pagerAdapter);

            cprogress = (CProgressView) view.findViewById(R.id.cprogress);

            errorContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            tv_translation = (TextView) view.findViewById(R.id.tv_word);

            TextView tv_skip = (TextView) view.findViewById(R.id.tv_skip_word);
            tv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentWord();
                }
            });

            // Moves currentWord from -1 to 0 to show the first word.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the method description for the orthography type and reports the item as
            // handled; other items return false so that something else can handle them.
            case R.id.item_help:
                if (mListener != null)
                    mListener.showMetodikDescriptionActivity(MetodikDescriptionFragment.TYPE_ORPHOGRAPHY);

                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Advances to the next word. Reaching words.size() hands off to the finish screen and returns,
     * and a later call past that clamps to the last page. Progress is the integer percent of words
     * passed: index 3 of 12 gives 300 / 12 = 25, and the last of 12 pages shows 91.
     */
    public void setCurrentWord() {
        currentWord++;
        if (currentWord == words.size()) {
            if (mListener != null)
                mListener.showWordsFinishFragment(words.size(), doneResponseCount, arg_dictionaryId, arg_divisionsId, WordsFinishActivity.FRAGMENT_ORPHOGRAPHY_METODIK);
            return;
        } else if (currentWord >= words.size()) {
            currentWord = words.size() - 1;
        }

        viewPager.setCurrentItem(currentWord);

        isHint = false;
        cprogress.setProgress(currentWord * 100 / words.size());
    }

    @Override
    public void onPause() {
        super.onPause();

        // toggle the soft keyboard
        if (mainContainer.getVisibility() == View.VISIBLE && !keyBoardHide) {
            InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            keyBoardHide = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mListener != null) {
            // Sets the close icon on the host toolbar each time the fragment returns.
            mListener.setToolBarIcon(R.mipmap.ic_close);
            if (!keyBoardHide) {
                InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Counts one done response per event; the total goes to showWordsFinishFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoneResponseIncremitEvent(OnDoneResponseIncremitEvent event) {
        doneResponseCount++;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetOrthograthyCurrentWordEvent(OnSetOrthograthyCurrentWordEvent event) {
        // The Handler is created on the main thread, since this subscriber runs there, so
        // setCurrentWord also runs on the main thread after the 800 ms pause.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setCurrentWord();
            }
        }, HANDLER_DURATION);
    }

    /**
     * Host callbacks for the toolbar icon, the help screen and the finish screen; onAttach
     * requires the host to implement them.
     */
    public interface OnFragmentInteractionListener {
        void setToolBarIcon(int resId);

        void showMetodikDescriptionActivity(String type);

        void showWordsFinishFragment(int wordsCount, int doneResponseCount, int dictionaryId, int divisionsId, String fragmentName);
    }
}
