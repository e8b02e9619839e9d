/*
 * Shows a dictionary's words as swipeable pages, plays each word's audio when its page is
 * selected, and can step through the words automatically from the play button. onCreate reads the
 * arguments set by newInstance. onCreateView then loads the words by id, appends an empty finish
 * entry, attaches the pager and plays the first word. The play button starts a Handler loop in
 * startPlayWords that reschedules itself while the shared isPlay flag stays true; dragging, the
 * help menu, the last page, onPause and onDestroyView clear that flag to stop it. The host must
 * implement OnFragmentInteractionListener, which onAttach checks.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lv.zenvafen.sbrulv.FixedSpeedScroller;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.adapters.WordsRootMetodikPagerAdapter;
import lv.zenvafen.sbrulv.events.OnPlayWordAudioEvent;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictionaryRootMetodikFragment extends EventBusFragment {

    /**
     * Index of the page the auto-play loop shows next. It is set from the pager's current item
     * when play starts and incremented by each scheduled step.
     */
    private int currentWord;
    /**
     * Stop flag for the auto-play loop: each scheduled step checks it before advancing, so
     * clearing it ends the loop at the next tick.
     */
    private boolean isPlay = false;
    /**
     * Pause in milliseconds added after a word's audio before advancing; with 1500 ms of audio,
     * the next page comes 2500 ms later.
     */
    private final int HANDLER_DURATION = 1000;
    private ArrayList<Word> words;

    private int color;

    private int dictionaryId;
    private String[] wordsId;

    /**
     * Created on the first play; notification holds the pending step so that pausing can remove
     * it.
     */
    private Handler handler;
    private Runnable notification;

    private ViewPager viewPager;
    private ImageButton btn_play;
    private CProgressView cprogress;

    private WordsRootMetodikPagerAdapter pagerAdapter;

    private AudioPlayer audioPlayer;

    private OnFragmentInteractionListener mListener;

    public DictionaryRootMetodikFragment() {
        currentWord = 0;
    }

    public static DictionaryRootMetodikFragment newInstance(int dictionaryId, ArrayList<String> wordsId, int color) {
        DictionaryRootMetodikFragment fragment = new DictionaryRootMetodikFragment();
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
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            color = getArguments().getInt("color");
            // Converted to an array so it can be passed to Word.findById in onCreateView.
            wordsId = getArguments().getStringArrayList("wordsId").toArray(new String[0]);
        }
        setHasOptionsMenu(true);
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
                // Opening the help screen also stops audio and resets the button, but only when a
                // host listener is attached.
                if (mListener != null) {
                    mListener.showMetodikDescriptionActivity("TYPE_ROOT_LEARN");
                    audioPlayer.stop();
                    isPlay = false;
                    btn_play.setBackgroundResource(R.mipmap.ic_play_words);
                }
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words_root_metodik, container, false);

        view.setBackgroundColor(color);
        audioPlayer = new AudioPlayer();

        // An empty list and adapter are attached first, so the pager still has an adapter if no
        // words are found and the method returns early.
        words = new ArrayList<>();
        pagerAdapter = new WordsRootMetodikPagerAdapter(words, inflater.getContext(), color);

        cprogress = (CProgressView) view.findViewById(R.id.cprogress);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(24);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last page is the appended finish entry. Reaching it stops playback and
                // reports words.size() - 1 as the count; for example, 5 real words give a size of
                // 6 and a count of 5.
                if (position == words.size() - 1 && mListener != null) {
                    isPlay = false;
                    audioPlayer.stop();
                    mListener.showWordsFinishActivity(words.size() - 1, words.size() - 1, dictionaryId, "FRAGMENT_ROOT_METODIK");
                    return;
                }

                if (position >= words.size()) {
                    position = words.size() - 1;
                }
                // Integer percentage of pages passed; position 2 of 6 gives 2*100/6 = 33.
                cprogress.setProgress(position * 100 / words.size());
                playWord(words.get(position).getWordId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A manual drag clears the flag, resets the icon and removes the pending step, so
                // playing again starts only one chain.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPlay = false;
                    btn_play.setBackgroundResource(R.mipmap.ic_play_words);
                    if (handler != null) handler.removeCallbacks(notification);
                }
            }

        });

        // Swaps ViewPager's private mScroller for a FixedSpeedScroller through reflection; if that
        // fails, the exception is swallowed and the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        btn_play = (ImageButton) view.findViewById(R.id.btn_play);
        btn_play.getBackground().setColorFilter(ContextCompat.getColor(inflater.getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlay) {
                    isPlay = true;
                    // Playback resumes from whatever page the user is on rather than from the
                    // start.
                    currentWord = viewPager.getCurrentItem();
                    btn_play.setBackgroundResource(R.mipmap.ic_pause_words);
                    btn_play.getBackground().setColorFilter(ContextCompat.getColor(inflater.getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
                    startPlayWords();
                } else {
                    isPlay = false;
                    btn_play.setBackgroundResource(R.mipmap.ic_play_words);
                    btn_play.getBackground().setColorFilter(ContextCompat.getColor(inflater.getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
                    audioPlayer.stop();
                    // Removing the pending step matters: otherwise a quick pause then play would
                    // leave the old step to fire with isPlay true and start a second, parallel
                    // chain.
                    handler.removeCallbacks(notification);
                }
            }
        });

        // Replaces the placeholder list with the words stored under the passed ids.
        words = (ArrayList<Word>) Word.findById(Word.class, wordsId);

        Log.i("DictionaryRootMetodik", String.valueOf(words.size()));

        if (words.size() == 0)
            return view;

        // Id -1 marks the extra finish page that onPageSelected treats as the end of the list.
        words.add(new Word(-1, "", ""));

        pagerAdapter = new WordsRootMetodikPagerAdapter(words, inflater.getContext(), color);
        viewPager.setAdapter(pagerAdapter);

        // currentWord is 0 here, so the first word plays when the view opens.
        playWord(words.get(currentWord).getWordId());

        return view;
    }

    /**
     * Moves to currentWord, plays it and, while isPlay holds, reschedules itself with currentWord
     * one higher. The loop ends when the finish page is selected, because onPageSelected then
     * clears isPlay.
     */
    public void startPlayWords() {
        viewPager.setCurrentItem(currentWord);
        playWord(words.get(currentWord).getWordId());
        // Each call creates a fresh Handler, and only the latest step is kept in notification.
        handler = new Handler();
        if (isPlay) {
            notification = new Runnable() {

                public void run() {
                    try {
                        if (isPlay) {
                            currentWord++;
                            startPlayWords();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The delay is the audio duration read right after play starts plus HANDLER_DURATION,
            // so the next page waits for the current word to finish.
            handler.postDelayed(notification, audioPlayer.getDuration() + HANDLER_DURATION);
        }
    }

    /**
     * Looks the word up again by id to get its audio; if no word is found, nothing plays.
     */
    public void playWord(int wordId) {
        Word word = Word.findById(Word.class, wordId);
        if (word != null)
            audioPlayer.play(word.getAudio());
    }

    /**
     * Plays the word whose id the event carries, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayWordAudioEvent(OnPlayWordAudioEvent event) {
        playWord(event.getWordId());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("RootMetodik", "onPause");
        // Pausing stops the loop: the flag, the pending step and the icon, so play starts it again.
        isPlay = false;
        audioPlayer.stop();
        if (handler != null) handler.removeCallbacks(notification);
        btn_play.setBackgroundResource(R.mipmap.ic_play_words);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast if the host cannot receive the help and finish callbacks.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Log.i("RootMetodik", "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("RootMetodik", "onDestroyView");
        isPlay = false;
    }

    /**
     * Lets the host stop or allow the auto-play loop without touching the button icon.
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Stops the current audio but leaves isPlay and any pending step unchanged.
     */
    public void destroyMediaPlayer() {
        audioPlayer.stop();
    }

    /**
     * Callbacks the host uses to open the method description screen and the finish screen.
     */
    public interface OnFragmentInteractionListener {
        void showMetodikDescriptionActivity(String type);

        void showWordsFinishActivity(int wordCount, int wordsLearnCount, int dictionaryId, String fromFragment);
    }
}
