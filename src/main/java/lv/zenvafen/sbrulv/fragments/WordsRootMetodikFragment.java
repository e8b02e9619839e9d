/*
 * Shows the words of one dictionary or division as pages in a ViewPager and plays each word's
 * audio when its page is selected, with an optional auto-play mode that moves through the pages by
 * itself. Words come from local records when the stored count matches the expected count;
 * otherwise a progress dialog is shown and the list arrives later through an
 * ApiUpdateItemListSuccess event. In both paths a Word with id -1 is appended as the last page,
 * and selecting it stops playback and asks the host to show the finish screen. Auto-play is a
 * chain of delayed Runnables guarded by isPlay, so any code that clears isPlay ends the chain at
 * its next step. The host activity provides dialogs, audio downloads and navigation through
 * OnFragmentInteractionListener and must implement it.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.FixedSpeedScroller;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.activities.WordsFinishActivity;
import lv.zenvafen.sbrulv.adapters.WordsRootMetodikPagerAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.OnFinishLoadWordsNoSound;
import lv.zenvafen.sbrulv.events.OnPlayWordAudioEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsRootMetodikFragment extends EventBusFragment {
    private ImageButton btn_play;
    /**
     * True while auto-play runs; the pending Runnable checks it before advancing, so clearing it
     * (drag, help, pause button, onPause, onDestroyView) stops the chain at the next tick.
     */
    private boolean isPlay;
    /**
     * Both are replaced on every auto-play step; playWordsRunnable always holds the latest pending
     * step so the pause button can remove it.
     */
    private Handler handler;
    private Runnable playWordsRunnable;

    private ViewPager viewPager;
    private WordsRootMetodikPagerAdapter pagerAdapter;
    /**
     * Pager contents; once loading finishes, the last element is always the id -1 finish page.
     */
    private ArrayList<Word> words;
    private int color;
    private int moduleId;
    private int dictionaryId;
    /**
     * 0 means no division filter when server words are added in onApiUpdateItemListSuccess.
     */
    private int divisionsId;
    private boolean loadTo3g;
    private AudioPlayer audioPlayer;
    /**
     * Index of the page auto-play is on; it is taken from the pager when play starts, incremented
     * by each step, and also used for the first playWord after loading.
     */
    private int currentWord;
    private CProgressView cprogress;
    private SwipeRefreshLayout refreshLayout;

    private final int DOT_COUNT = 12;
    /**
     * Milliseconds added after the audio length before the next step, so a 1400 ms word advances
     * after 2400 ms.
     */
    private final int HANDLER_DURATION = 1000;

    private OnFragmentInteractionListener mListener;

    public WordsRootMetodikFragment() {
        isPlay = false;
        currentWord = 0;
    }

    /**
     * The ids and color go into the arguments so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static WordsRootMetodikFragment newInstance(int dictionaryId, int divisionsId, int color) {
        WordsRootMetodikFragment fragment = new WordsRootMetodikFragment();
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
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            divisionsId = getArguments().getInt("divisionsId");
            color = getArguments().getInt("color");
        }
        // Required so that onCreateOptionsMenu is called and the help item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the description screen, stops audio and resets the button; other
        // items return false so the host handles them.
        switch (item.getItemId()) {
            case R.id.item_help:
                if (mListener != null) {
                    mListener.showMetodikDescriptionActivity(MetodikDescriptionFragment.TYPE_ROOT_LEARN);

                    audioPlayer.stop();
                    isPlay = false;
                    btn_play.setImageResource(R.drawable.player_play);
                    // The play icon uses an 11 dp right padding and the pause icon 19 dp on all
                    // sides, so every place that switches the icon also sets the matching padding.
                    btn_play.setPadding(
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(11),
                            (int) Helper.dpToPx(19)
                    );
                }
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_words_root_metodik, container, false);
        view.setBackgroundColor(color);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        loadTo3g = sp.getBoolean("sp_downloadWith3G", false);



        audioPlayer = new AudioPlayer();
        // The toolbar shows a close icon while this screen is open.
        if (mListener != null) mListener.setToolBarIcon(R.mipmap.ic_close);

        // Starts with an empty list so the pager has an adapter before any data exists; the local
        // path later replaces both, while the server path fills this same list in place.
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
                // The last page is the finish placeholder
                if (position == words.size() - 1 && mListener != null) {
                    isPlay = false;
                    audioPlayer.stop();
                    mListener.showWordsFinishFragment(words.size() - 1, words.size() - 1, dictionaryId, divisionsId, WordsFinishActivity.FRAGMENT_ROOT_METODIK);
                } else {
                    if (position >= words.size()) {
                        position = words.size() - 1;
                    }
                    // Integer percent of the current page, e.g. page 3 of 11 entries gives 300 /
                    // 11 = 27.
                    cprogress.setProgress(position * 100 / words.size());
                    // Selecting a page sounds its word, so both manual swipes and auto-play steps
                    // play audio.
                    playWord(words.get(position).getWordId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A user drag leaves auto-play mode; the already posted step does nothing because
                // isPlay is false, and play removes it before starting again.
                if (viewPager.SCROLL_STATE_DRAGGING == state) {
                    isPlay = false;
                    btn_play.setImageResource(R.drawable.player_play);
                    btn_play.setPadding(
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(11),
                            (int) Helper.dpToPx(19)
                    );
                }
            }
        });

        // Replace the pager's scroller to control the page change speed
        try {
            Field mScroller;
            // Reads ViewPager's private field by reflection; if it is missing or inaccessible, the
            // exceptions are swallowed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        btn_play = (ImageButton) view.findViewById(R.id.btn_play);
        btn_play.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
        // The button background must be a GradientDrawable or this cast throws; it gets a 1.7 dp
        // white stroke.
        GradientDrawable drawable = (GradientDrawable) btn_play.getBackground();
        drawable.setStroke((int)Helper.dpToPx(1.7f), ContextCompat.getColor(inflater.getContext(), android.R.color.white));
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlay) {
                    isPlay = true;
                    // A step left pending by a drag, help or leaving the screen would run a second chain.
                    if (handler != null) handler.removeCallbacks(playWordsRunnable);
                    // Auto-play resumes from the page currently shown, not from where it last
                    // stopped.
                    currentWord = viewPager.getCurrentItem();
                    btn_play.setImageResource(R.drawable.player_pause);
                    btn_play.setPadding(
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(19)
                    );
                    startPlayWords();
                } else {
                    isPlay = false;
                    btn_play.setImageResource(R.drawable.player_play);
                    btn_play.setPadding(
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(19),
                            (int) Helper.dpToPx(11),
                            (int) Helper.dpToPx(19)
                    );


                    // Stopping the audio and removing the pending step ends the chain at once
                    // instead of at its next tick.
                    audioPlayer.stop();
                    handler.removeCallbacks(playWordsRunnable);
                }
                // The image was just replaced, so the white filter is applied again to the new
                // drawable.
                btn_play.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
            }
        });

        // Dismissed either on the local path below or by the API success or error events.
        if (mListener != null) mListener.onShowProgressDialog();
        Dictionary dictionary = Dictionary.findById(Dictionary.class, dictionaryId);
        Division division = Division.findById(Division.class, divisionsId);

        if (dictionary != null) {
            Log.i("SugarApp", dictionary.getName());
        }
        // When both records exist, the division wins: words are queried by the division column and
        // compared with the division's word count.
        if (dictionary != null || division != null) {

            List<Word> dbWords = null;
            int divisionWordCount = 0;
            if (division != null) {
                dbWords = Word.find(Word.class, "division = ?", String.valueOf(divisionsId));
                divisionWordCount = division.getWordCount();
            } else {
                dbWords = Word.find(Word.class, "dictionary = ?", String.valueOf(dictionaryId));
                divisionWordCount = dictionary.getWordCount();
            }

            Log.i("SugarApp", String.valueOf(dbWords.size()));

            // All words are stored locally; otherwise they are loaded again
            if (dbWords.size() == divisionWordCount) {
                // Words whose stored audio array is empty must be downloaded before they can be
                // played.
                ArrayList<Word> downloadWords = new ArrayList<>();
                for (int i = 0; i < dbWords.size(); i++) {
                    if (dbWords.get(i).getAudio().length == 0) {
                        downloadWords.add(dbWords.get(i));
                    }
                }

                // The query result becomes the pager list itself and the finish page is appended
                // to it.
                words = (ArrayList<Word>) dbWords;
                words.add(new Word(-1, "", ""));

                // A new adapter is needed because words now refers to a different list than the
                // placeholder adapter holds.
                pagerAdapter = new WordsRootMetodikPagerAdapter(words, inflater.getContext(), color);
                viewPager.setAdapter(pagerAdapter);

                if (mListener != null) mListener.onDismissProgressDialog();


                // With missing audio, the host downloads it and OnFinishLoadWordsNoSound plays the
                // first word afterwards; if Helper.canILoadAudio() refuses, only a toast is shown
                // and nothing plays.
                if (downloadWords.size() > 0) {
                    if (Helper.canILoadAudio()) {
                        if (mListener != null) mListener.loadWordsSound(downloadWords);
                    } else {
                        Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    playWord(words.get(currentWord).getWordId());
                }
            } else {
                // Local data is incomplete, so the list is expected to come through
                // ApiUpdateItemListSuccess.
                loadWords();
            }
        } else {
            loadWords();
        }
        return view;
    }

    /**
     * Only shows the progress dialog; the words are delivered later by the
     * ApiUpdateItemListSuccess event.
     */
    public void loadWords() {
        if (mListener != null) mListener.onShowProgressDialog();
    }

    /**
     * Each step moves the pager, plays the word, and while isPlay is true posts a Runnable that
     * increments currentWord and calls this method again, so playback advances one page per audio
     * length plus one second.
     */
    public void startPlayWords() {
        if (words.size() > 0) {
            viewPager.setCurrentItem(currentWord);

            playWord(words.get(currentWord).getWordId());

            // The no-argument Handler binds to the calling thread's Looper, here the main thread.
            handler = new Handler();
            if (isPlay) {
                playWordsRunnable =  new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isPlay) {
                                currentWord += 1;
                                startPlayWords();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                // The delay uses the duration of the audio just started.
                handler.postDelayed(playWordsRunnable, audioPlayer.getDuration() + HANDLER_DURATION);
            }
        }
    }

    /**
     * The word is re-read by id from storage, so audio stored after the list was built is used;
     * the finish page's id -1 finds no record and plays nothing.
     */
    public void playWord(int wordId) {
        Word w = Word.findById(Word.class, wordId);
        if (w != null) {
            audioPlayer.play(w.getAudio());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess itemApiResponse) {
        if (mListener != null) mListener.onDismissProgressDialog();

        Log.i("ItemResponse", itemApiResponse.getResponse().toString());
        // Words already loaded from the store are kept; a late list would add them again.
        if (words.size() > 0) return;
        ArrayList<Word> noSoundWords = new ArrayList<>();
        JSONArray array = null;
        try {
            array = itemApiResponse.getResponse().getJSONObject("result").getJSONArray("words");
            Log.i("WordsCount", String.valueOf(array.length()));
            for (int i = 0; i < array.length(); i++) {
                Word w;
                JSONObject itemJson = array.getJSONObject(i);

                int id = itemJson.getInt("id");
                String word = itemJson.getString("word");
                String translation = itemJson.getString("translation");
                String transcription = itemJson.getString("transcription");
                String sound = itemJson.getString("sound");
                int dictionaryId = itemJson.getInt("dictionary");
                int divisionId = itemJson.optInt("division", 0);

                w = Word.findById(Word.class, id);

                if (w == null) {
                    w = new Word(id, word, translation, sound, transcription, dictionaryId, divisionId, this.dictionaryId);
                    // The local key is forced to the server id so later findById(id) calls,
                    // including playWord, find this record.
                    w.setId((long) id);
                    w.save();
                }

                // With divisionsId 5, a word of division 5 is shown and a word of division 0 is
                // skipped but still saved.
                if (divisionsId == 0 || divisionId == divisionsId) {
                    if (w.getAudio() == null || w.getAudio().length == 0) {
                        noSoundWords.add(w);
                    }
                    words.add(w);
                }
            }

            // Appended after all words so it stays the last page; the list was changed in place,
            // so the adapter is only notified.
            words.add(new Word(-1, "", ""));

            pagerAdapter.notifyDataSetChanged();

            if (noSoundWords.size() == 0) {
                // All words have audio, so the word at currentWord plays at once; otherwise the
                // same download-or-toast choice as the local path applies.
                playWord(words.get(currentWord).getWordId());
            } else {
                if (Helper.canILoadAudio()) {
                    if (mListener != null) mListener.loadWordsSound(noSoundWords);
                } else {
                    Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the progress dialog was already dismissed above.
            e.printStackTrace();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayWordAudioEvent(OnPlayWordAudioEvent onPlayWordAudioEvent) {
        playWord(onPlayWordAudioEvent.getWordId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLoadWordsNoSound(OnFinishLoadWordsNoSound onFinishLoadWordsNoSound) {
        playWord(words.get(currentWord).getWordId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase errorBase) {
        if (mListener != null) {
            mListener.onDismissProgressDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("RootMetodik", "onPause");
        isPlay = false;
        audioPlayer.stop();
        btn_play.setImageResource(R.drawable.player_play);
        btn_play.setPadding(
                (int) Helper.dpToPx(19),
                (int) Helper.dpToPx(19),
                (int) Helper.dpToPx(11),
                (int) Helper.dpToPx(19)
        );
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
        Log.i("RootMetodik", "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("RootMetodik", "onDestroyView");
        isPlay = false;

    }

    /**
     * Changes the mode without touching the button icon or the pending step.
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Logs and shows a short toast for any broadcast it is registered for.
     */
    public static class switchButtonListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,Intent intent) {
            Log.i("Here", "I am here");
            Toast.makeText(App.getInstance(), "lololo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the current audio only; isPlay and any pending step are left unchanged.
     */
    public void destroyMediaPlayer(){
        audioPlayer.stop();
    }


    /**
     * Callbacks the host activity supplies for navigation, dialogs, toolbar and audio downloads.
     */
    public interface OnFragmentInteractionListener {
        /**
         * This fragment passes the real word count as both wordsCount and wordsDone.
         */
        void showWordsFinishFragment(int wordsCount, int wordsDone, int dictionaryId, int divisionId, String fragmentName);
        void setToolBarIcon(int icon);
        void loadWordsSound(ArrayList<Word> words);
        void onShowProgressDialog();
        void onDismissProgressDialog();
        void showVolleyErrorDialog(int color);
        void showMetodikDescriptionActivity(String typr);
    }
}
