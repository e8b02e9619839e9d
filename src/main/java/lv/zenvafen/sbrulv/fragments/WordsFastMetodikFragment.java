/*
 * Runs a timed flash-card drill that steps through the words of one dictionary or division at a
 * delay read from preferences. Words come from the local Word store or from an
 * ApiUpdateItemListSuccess event, and are repeated the configured number of times. The play button
 * starts two self-rescheduling Handler loops: one advances the shown word and the progress ring,
 * the other counts down a seconds timer and ticks an optional metronome sound. Both loops keep
 * running only while isPlay is true. When the last entry has been shown, the host is told to open
 * the finish screen through OnFragmentInteractionListener.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.activities.WordsFinishActivity;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsFastMetodikFragment extends EventBusFragment {
    private OnFragmentInteractionListener mListener;
    private ArrayList<Word> words;

    //Views
    private TextView tv_word;
    private TextView tv_translation;
    private TextView tv_timer;
    private LinearLayout wordsContainer;
    private CProgressView cprogress;
    private ImageButton btn_play;

    private int arg_dictionaryId;
    private int arg_divisionsId;
    private int arg_color;

    //Vars
    private final int DOT_COUNT = 12;
    /**
     * Shared run flag checked by both Handler loops; clearing it stops each loop at its next tick
     * even if its callback is still queued.
     */
    private boolean isPlay = false;
    /**
     * Index of the next entry in words to display; setCurrentWord advances it, and it reaching
     * words.size() ends the drill.
     */
    private int currentWord = 0;
    /**
     * Milliseconds for each swing animation of the word container.
     */
    private int duration = 100;
    /**
     * Delay in milliseconds between word changes, overwritten from preferences in onCreateView
     * before anything uses it.
     */
    private int setCurrentWordDuration = 120;
    private Handler handlerPlayWords;
    private Runnable playWordsRunnable;
    private Handler timeHandler;
    private Runnable timeRunnable;
    /**
     * Remaining seconds on the countdown; it starts from an estimate of the whole run and is
     * decremented once per second while playing.
     */
    private int currentTime = 0;
    private String display_type;
    /**
     * How many times the loaded word list is appended to words; zero leaves the list empty.
     */
    private int countRepeats = 0;
    private MediaPlayer mediaPlayer;
    private boolean metronom;
    /**
     * Parity counter for the flipping display type: odd shows word over translation, even shows
     * the flipped pair and advances.
     */
    private int rotate = 1;
    /**
     * Set when the screen left while the drill played, so that it plays on when it returns.
     */
    private boolean playOnResume = false;

    /**
     * Packs the dictionary id, division id and accent colour into the arguments that onCreate
     * reads back.
     */
    public static WordsFastMetodikFragment newInstance(int dictionaryId, int divisionsId, int color) {
        WordsFastMetodikFragment fragment = new WordsFastMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putInt("divisionsId", divisionsId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    public WordsFastMetodikFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the ids and colour stay 0, so no dictionary or division is found and
        // the accent colour is 0.
        if (getArguments() != null) {
            arg_dictionaryId = getArguments().getInt("dictionaryId");
            arg_divisionsId = getArguments().getInt("divisionsId");
            arg_color = getArguments().getInt("color");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the description screen and only resets the paused look and flag; the
        // queued loop callbacks stay posted but do nothing once isPlay is false.
        switch (item.getItemId()){
            case R.id.item_help:
                if (mListener != null) {
                    mListener.showMetodikDescriptionActivity(MetodikDescriptionFragment.TYPE_FAST_LEARN);
                    // The pending runnables are removed, as pausing does, so play starts one chain.
                    if (isPlay) {
                        handlerPlayWords.removeCallbacks(playWordsRunnable);
                        timeHandler.removeCallbacks(timeRunnable);
                    }
                    isPlay = false;
                    btn_play.setImageResource(R.drawable.player_play);
                    btn_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(11), (int) Helper.dpToPx(19));
                }
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_words_fast_metodik, container, false);
        //Настройки
        String prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getString("lp_learning_words_delay", "120");
        Log.i("prefs", prefs);
        // The delay and repeat count are stored as strings, so a non-numeric preference value
        // makes parseInt throw here.
        setCurrentWordDuration = Integer.parseInt(prefs);
        String lp_learning_words = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("lp_learning_words_display_type", "Слово-перевод");
        Log.i("lp_learning_words", lp_learning_words);
        display_type = lp_learning_words;
        String sCountRepeats = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getString("lp_learning_words_number_of_repeats", "1");
        Log.i("countRepeats", sCountRepeats);
        countRepeats = Integer.parseInt(sCountRepeats);
        metronom = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getBoolean("sp_learning_words_metronom", false);
        // The player is created only when the metronome option is on; every later use checks it
        // for null.
        if (metronom){
            mediaPlayer = MediaPlayer.create(inflater.getContext(), R.raw.metr);
        }
        //Настройки

        words = new ArrayList<>();
        wordsContainer = (LinearLayout) view.findViewById(R.id.words_container);
        tv_word = (TextView) view.findViewById(R.id.tv_word);
        tv_translation = (TextView) view.findViewById(R.id.tv_translation);
        tv_timer = (TextView) view.findViewById(R.id.tv_timer);
        tv_timer.setTextColor(arg_color);
        //BTNPLAY
        btn_play = (ImageButton) view.findViewById(R.id.btn_play);
        // Tints the button icon and its outlined background with the accent colour; the background
        // must be a GradientDrawable or the cast fails.
        btn_play.getDrawable().setColorFilter(arg_color, PorterDuff.Mode.SRC_IN);
        GradientDrawable shape =  (GradientDrawable) btn_play.getBackground();
        shape.setStroke((int) Helper.dpToPx(1.7f), arg_color);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting shows the next word at once, then schedules the word loop and the timer
                // loop, and starts the metronome sound.
                if (!isPlay){
                    isPlay = true;
                    btn_play.setImageResource(R.drawable.player_pause);
                    btn_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(19));

                    setCurrentWord();
                    startPlayWords();
                    startTime();
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } else {
                    // Pausing cancels only the most recently posted callbacks, which are the only
                    // ones pending because each loop posts one callback at a time.
                    isPlay = false;
                    btn_play.setImageResource(R.drawable.player_play);
                    btn_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(11), (int) Helper.dpToPx(19));
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    handlerPlayWords.removeCallbacks(playWordsRunnable);
                    timeHandler.removeCallbacks(timeRunnable);
                }
                // The icon resource was just replaced, so the accent tint is applied again.
                btn_play.getDrawable().setColorFilter(arg_color, PorterDuff.Mode.SRC_IN);
            }
        });

        cprogress = (CProgressView) view.findViewById(R.id.cprogress);
        cprogress.setColor(arg_color);

        Dictionary dictionary = Dictionary.findById(Dictionary.class, arg_dictionaryId);
        Division division = Division.findById(Division.class, arg_divisionsId);
        // A division id takes precedence over the dictionary id when both exist.
        if (dictionary != null || division != null) {
            List<Word> wordsTemp;
            int wordsCount;
            if (division != null) {
                wordsTemp = Word.find(Word.class, "division = ?", String.valueOf(arg_divisionsId));
                wordsCount = division.getWordCount();
            } else {
                wordsTemp = Word.find(Word.class, "dictionary = ?", String.valueOf(arg_dictionaryId));
                wordsCount = dictionary.getWordCount();
            }
            Log.i("SugarApp", String.valueOf(wordsTemp.size()));
            // Words are used only when the stored count matches the recorded word count; otherwise
            // words stays empty until an API event fills it.
            if (wordsTemp.size() == wordsCount) {
                Log.i("words.size", String.valueOf(words.size()));
                // For example, 10 stored words with 3 repeats give 30 entries in words.
                for (int i = 0; i < countRepeats; i++) {
                    words.addAll(wordsTemp);
                }
                Log.i("words.size", String.valueOf(words.size()));
                setCurrentWord();
            }
        }

        // Estimated run time in whole seconds, e.g. 50 entries at 120 ms give 6000 / 1000 = 6
        // seconds, doubled to 12 for the flipping type because each word takes two ticks.
        currentTime = words.size() * setCurrentWordDuration / 1000;
        if (display_type.equals("С перевёртыванием")){
            currentTime *= 2;
        }
        setTime();
        return view;
    }

    /**
     * Posts one callback a second later that decrements the countdown, redraws it and schedules
     * the next callback. A new Handler is stored on each call, so the pause branch always removes
     * the latest one.
     */
    public void startTime(){
        if (isPlay){
            timeHandler = new Handler();
            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isPlay) {
                            currentTime--;
                            setTime();
                            startTime();
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            timeHandler.postDelayed(timeRunnable, 1000);
        }
    }

    /**
     * Splits the seconds into minutes and seconds once past 59, e.g. 75 gives minutes 1 and
     * seconds 15, each formatted by Helper.getFormatTime; negative values leave the last text
     * shown.
     */
    public void setTime(){
        if (currentTime > 59){
            int min = currentTime / 60;
            int sec = currentTime % 60;
            tv_timer.setText(Helper.getFormatTime(min) + ":" + Helper.getFormatTime(sec));
        } else if (currentTime >= 0) {
            tv_timer.setText("00:" + Helper.getFormatTime(currentTime));
        }
    }

    /**
     * Shows the entry at currentWord according to display_type, swings the container, updates the
     * progress ring and advances the index.
     */
    public void setCurrentWord() {
        // End of the list, which also fires at once for an empty list: play stops and the host
        // shows the finish screen with words.size() as both the learned and the total count.
        if (currentWord == words.size()) {
            if (mListener != null) {
                isPlay = false;
                mListener.showWordsFinishFragment(words.size(), words.size(), arg_dictionaryId, arg_divisionsId, WordsFinishActivity.FRAGMENT_FAST_METODIK);
            }
            return;
        }

        // Keeps the index inside the list before the lookups below.
        if (currentWord >= words.size()){
            currentWord = words.size() - 1;
        }
        String word = words.get(currentWord).getWord();
        String translate = words.get(currentWord).getTranslation();

        switch (display_type){
            case "Слово-перевод":
                tv_word.setText(word);
                tv_translation.setText(translate);

                animateWords();
                // Progress is the percentage of entries already passed, e.g. index 3 of 12 gives
                // 25.
                cprogress.setProgress(currentWord * 100 / words.size());
                currentWord++;
                break;
            case "Перевод-слово":
                tv_word.setText(translate);
                tv_translation.setText(word);

                animateWords();
                cprogress.setProgress(currentWord * 100 / words.size());
                currentWord++;
                break;
            case "С перевёртыванием":
                // Each word is shown twice: first as word-translation, then flipped; only the flipped step advances
                if (rotate % 2 == 0 ){
                    tv_word.setText(translate);
                    tv_translation.setText(word);
                    rotate++;

                    animateWords();
                    cprogress.setProgress(currentWord * 100 / words.size());
                    currentWord++;
                } else {
                    tv_word.setText(word);
                    tv_translation.setText(translate);
                    animateWords();
                    rotate++;
                }
                break;
            // An unrecognised display type does not change the texts but still advances the index
            // and the progress.
            default:
                animateWords();
                cprogress.setProgress(currentWord * 100 / words.size());
                currentWord++;
                break;
        }

    }

    /**
     * Alternates the container between +30 and -30 degrees based on the sign of its current
     * rotation, so the first call from 0 swings to -30.
     */
    public void animateWords(){
        int rotate = (int) wordsContainer.getRotation();
        if (rotate < 0) {
            wordsContainer.animate().rotation(30).setDuration(duration).start();
        } else {
            wordsContainer.animate().rotation(-30).setDuration(duration).start();
        }
    }

    /**
     * Word loop: every setCurrentWordDuration ms it shows the next entry and reschedules itself
     * while isPlay holds, and it stops once setCurrentWord clears the flag at the end of the list.
     */
    public void startPlayWords(){
        if (isPlay){
            handlerPlayWords = new Handler();
            playWordsRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isPlay) {
                            setCurrentWord();
                            startPlayWords();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handlerPlayWords.postDelayed(playWordsRunnable, setCurrentWordDuration);
        }
    }

    /**
     * Handles the server word list on the main thread: it parses result.words and stores each
     * unknown word locally under its server id. Words already loaded from the store are kept as
     * they are; otherwise the list is repeated and timed as in onCreateView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(final ApiUpdateItemListSuccess event){
        Log.i("ItemResponse", event.getResponse().toString());
        if (words.size() > 0) return;
        try {
            ArrayList<Word> wordsTemp = new ArrayList<>();
            JSONArray json_array = event.getResponse().getJSONObject("result").getJSONArray("words");
            Log.i("WordsCount", String.valueOf(json_array.length()));
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_object = json_array.getJSONObject(i);
                int id = json_object.getInt("id");
                String word = json_object.getString("word");
                String translation = json_object.getString("translation");
                String transcription = json_object.getString("transcription");
                String sound = json_object.getString("sound");
                int dictionary = json_object.getInt("dictionary");
                int division = json_object.optInt("division", 0);

                // Only new words are saved and have their audio requested, with the loop index
                // passed along.
                Word word1 = Word.findById(Word.class, id);
                if (word1 == null) {
                    word1 = new Word(id, word, translation, sound, transcription, dictionary, division, arg_dictionaryId);
                    word1.setId((long) id);
                    word1.save();

                    RestApi.getInstance().getAudioList(sound, i);
                }
                // A division id of 0 accepts every word; otherwise only words of that division are
                // added to the drill.
                if (arg_divisionsId == 0 || division == arg_divisionsId) {
                    wordsTemp.add(word1);
                }
            }
            for (int i = 0; i < countRepeats; i++) {
                words.addAll(wordsTemp);
            }
            currentTime = words.size() * setCurrentWordDuration / 1000;
            if (display_type.equals("С перевёртыванием")){
                currentTime *= 2;
            }
            setTime();
            // A JSON error stops parsing partway, and words stays empty.
            setCurrentWord();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null){
            mListener.setToolBarIcon(R.mipmap.ic_close);
        }
        if (playOnResume) {
            playOnResume = false;
            btn_play.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Pauses the drill as the pause button does; onResume starts it again.
        if (isPlay) {
            playOnResume = true;
            btn_play.performClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener, otherwise attaching fails with a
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
        mListener = null;
        isPlay = false;
    }

    /**
     * Host callbacks used for the toolbar icon, the finish screen and the method description.
     */
    public interface OnFragmentInteractionListener {
        void setToolBarIcon(int id);

        void showWordsFinishFragment(int wordsCount, int wordsDone, int dictionaryId, int divisionsId, String fragmentName);

        void showMetodikDescriptionActivity(String type);
    }
}
