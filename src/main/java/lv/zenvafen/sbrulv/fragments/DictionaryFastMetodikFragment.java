/*
 * Plays a list of words as a timed slideshow: each tick shows the next word and its translation,
 * swings the word container and advances a circular progress view. A separate one-second countdown
 * shows the estimated remaining time. Word ids come from the arguments; delay, display order and
 * metronome come from default shared preferences read in onCreateView. The play button starts two
 * self-rescheduling Handler chains that stop once isPlay is false. After the last word, the host
 * activity is asked to show the finish screen.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

/**
 * Фрагмент для изучения слов по быстрой методике.
 */
public class DictionaryFastMetodikFragment extends Fragment {

    private ArrayList<Word> words;
    /**
     * The wordsId argument list copied into an array for the word lookup in onCreateView.
     */
    private String[] wordsId;
    private int arg_dictionaryId;
    private int arg_color;
    private String display_type;
    /**
     * Milliseconds each word stays on screen; onCreateView replaces it with the
     * lp_learning_words_delay preference, default 120.
     */
    private int setCurrentWordDuration = 120;
    private int duration = 100;
    private int countRepeats = 0;
    private int step = 0;
    private boolean metronom;

    /**
     * Remaining seconds shown by the timer. It drops by one per countdown tick and can go below 0,
     * and then setTime leaves the last text in place.
     */
    private int currentTime = 0;
    /**
     * Index of the next word to show; reaching words.size() ends the session.
     */
    private int currentWord = 0;
    private LinearLayout wordsContainer;
    private TextView tv_word;
    private TextView tv_translation;
    private TextView tv_timer;
    private Runnable timeRunnable;
    private Runnable playWordsRunnable;
    private Handler timeHandler;
    private Handler handlerPlayWords;
    private ImageButton btn_play;
    private CProgressView cprogress;
    /**
     * Shared stop flag for both Handler chains: their runnables check it before doing any work, so
     * setting it to false ends playback at the next tick.
     */
    private boolean isPlay = false;
    private OnFragmentInteractionListener mListener;

    private int rotate = 1;// для вращения слов (если включен режим "с вращением")

    /**
     * Created only when the metronome preference is on; every use checks it for null.
     */
    private MediaPlayer mediaPlayer;

    public DictionaryFastMetodikFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment DictionaryFastMetodikFragment.
     */
    public static DictionaryFastMetodikFragment newInstance(int dictionaryId, ArrayList<String> wordsId, int color) {
        DictionaryFastMetodikFragment fragment = new DictionaryFastMetodikFragment();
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
            wordsId = getArguments().getStringArrayList("wordsId").toArray(new String[0]);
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
                    mListener.showMetodikDescriptionActivity("TYPE_FAST_LEARN");
                    // Clearing isPlay stops both chains, and their pending runnables are removed,
                    // as pausing does. The new background needs the colour filter again.
                    if (isPlay) {
                        handlerPlayWords.removeCallbacks(playWordsRunnable);
                        timeHandler.removeCallbacks(timeRunnable);
                    }
                    isPlay = false;
                    btn_play.setBackgroundResource(R.mipmap.ic_play_words);
                    btn_play.getBackground().setColorFilter(arg_color, PorterDuff.Mode.SRC_IN);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words_fast_metodik, container, false);

        // Preferences store numbers as strings, and Integer.parseInt throws NumberFormatException
        // if a stored value is not a whole number.
        String delay = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getString("lp_learning_words_delay", "120");
        Log.i("prefs", delay);
        setCurrentWordDuration = Integer.parseInt(delay);

        String lp_learning_words = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("lp_learning_words_display_type", "Слово-перевод");
        Log.i("lp_learning_words", lp_learning_words);
        display_type = lp_learning_words;

        String number_of_repeats = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getString("lp_learning_words_number_of_repeats", "1");
        Log.i("countRepeats", number_of_repeats);
        countRepeats = Integer.parseInt(number_of_repeats);

        metronom = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getBoolean("sp_learning_words_metronom", false);
        if (metronom) {
            mediaPlayer = MediaPlayer.create(inflater.getContext(), R.raw.metr);
        }

        wordsContainer = (LinearLayout) view.findViewById(R.id.words_container);
        tv_word = (TextView) view.findViewById(R.id.tv_word);
        tv_translation = (TextView) view.findViewById(R.id.tv_translation);
        tv_timer = (TextView) view.findViewById(R.id.tv_timer);
        tv_timer.setTextColor(arg_color);

        btn_play = (ImageButton) view.findViewById(R.id.btn_play);
        btn_play.getBackground().setColorFilter(arg_color, PorterDuff.Mode.SRC_IN);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting shows a word at once, then schedules the next word and the first
                // countdown tick. Pausing removes the single pending runnable of each chain, which
                // assumes an earlier start has created both handlers.
                if (!isPlay) {
                    isPlay = true;
                    btn_play.setBackgroundResource(R.mipmap.ic_pause_words);
                    setCurrentWord();
                    startPlayWords();
                    startTime();
                    if(mediaPlayer != null){
                        mediaPlayer.start();
                    }
                } else {
                    isPlay = false;
                    btn_play.setBackgroundResource(R.mipmap.ic_play_words);
                    if(mediaPlayer != null){
                        mediaPlayer.pause();
                    }
                    handlerPlayWords.removeCallbacks(playWordsRunnable);
                    timeHandler.removeCallbacks(timeRunnable);
                }
                // Reapplied because setBackgroundResource replaced the drawable that carried the
                // filter.
                btn_play.getBackground().setColorFilter(arg_color, PorterDuff.Mode.SRC_IN);
            }
        });

        cprogress = (CProgressView) view.findViewById(R.id.cprogress);
        cprogress.setColor(arg_color);

        words = (ArrayList<Word>) Word.findById(Word.class, wordsId);
        Log.i("DictionaryFastMetodik", String.valueOf(words.size()));

        // With no words the timer and texts stay empty; pressing play then makes setCurrentWord
        // report the finish at once, since currentWord 0 equals size 0.
        if (words.size() != 0) {
            // Integer arithmetic: 50 words at 120 ms give 6000 / 1000 = 6 seconds, while 5 words
            // give 600 / 1000 = 0. The flip mode shows each word for two ticks.
            currentTime = words.size() * setCurrentWordDuration * (display_type.equals("С перевёртыванием") ? 2 : 1) / 1000;// задаем время обучения (размер_словаря * время показа одного слова в мс / 1000)
            setTime();
            setCurrentWord();
        }

        return view;
    }

    /**
     * запускаем отсчет назад
     */
    public void startTime() {
        if (isPlay) {
            // A fresh Handler and runnable replace the fields on every tick, so the
            // removeCallbacks call on pause always targets the one tick still pending.
            timeHandler = new Handler();
            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isPlay) {
                            currentTime--;
                            setTime();
                            startTime();
                            if(mediaPlayer != null){
                                mediaPlayer.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            timeHandler.postDelayed(timeRunnable, 1000);// через 1000 мс обновляем, чтобы отсчет был каждую секунду
        }
    }

    /**
     * Устанавливаем отчет времени
     */
    public void setTime() {
        // Example: 125 seconds gives min 2 and sec 5 for the minutes-and-seconds text, 45 seconds
        // takes the second branch, and a negative value leaves the text unchanged.
        if (currentTime > 59) {// если текущее время секунд больше 59, отображаем с минутами
            int min = currentTime / 60;
            int sec = currentTime % 60;
            tv_timer.setText(Helper.getFormatTime(min) + ":" + Helper.getFormatTime(sec));
        } else if (currentTime >= 0) {// иначе в секундах
            tv_timer.setText("00:" + Helper.getFormatTime(currentTime));
        }
    }

    /**
     * Обновляем текущее слово, тектовое поле и круговую диаграмму
     */
    public void setCurrentWord() {

        // Equality means every word has been shown; the word count is reported as both the counted
        // and the total number of words.
        if (currentWord == words.size()) {
            if (mListener != null) {
                isPlay = false;
                mListener.showWordsFinishActivity(words.size(), words.size(), arg_dictionaryId, "FRAGMENT_FAST_METODIK");
            }
            return;
        } else if (currentWord >= words.size()) {
            currentWord = words.size() - 1;
        }

        String word = words.get(currentWord).getWord();
        String translation = words.get(currentWord).getTranslation();

        // display_type must equal one of these preference values exactly; any other value leaves
        // the texts unchanged but still animates and advances.
        switch (display_type) {
            case "Слово-перевод":
                tv_word.setText(word);
                tv_translation.setText(translation);
                break;
            case "Перевод-слово":
                tv_word.setText(translation);
                tv_translation.setText(word);
                break;
            case "С перевёртыванием":
                // Each word is shown twice in this mode. With odd rotate it shows word then
                // translation and returns without advancing or updating progress; on the next
                // tick, even rotate shows translation then word and advances. Since rotate starts
                // at 1, word 0 appears first as word-translation.
                if (rotate % 2 == 0) {
                    tv_word.setText(translation);
                    tv_translation.setText(word);
                    rotate++;
                } else {
                    tv_word.setText(word);
                    tv_translation.setText(translation);
                    rotate++;
                    animateWords();
                    return;
                }
        }
        animateWords();
        // Progress is taken before the index moves: showing index 2 of 10 words sets 20, and the
        // last word sets (size - 1) * 100 / size.
        cprogress.setProgress(currentWord * 100 / words.size());
        currentWord++;
    }

    /**
     * Анимация слов
     */
    public void animateWords() {
        // Alternates between +30 and -30 degrees: a negative angle swings to 30, zero or positive
        // to -30, so the first call from 0 goes to -30.
        int rotation = (int) wordsContainer.getRotation();
        if (rotation < 0) {
            wordsContainer.animate().rotation(30).setDuration(duration).start();
        } else {
            wordsContainer.animate().rotation(-30).setDuration(duration).start();
        }
    }

    /**
     * Запуск воспроизведения слов
     */
    public void startPlayWords() {
        // Each run shows one word and schedules the next, so the chain continues until isPlay is
        // false, for example after setCurrentWord reports the finish.
        if (isPlay) {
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the metronome sound is paused here; the Handler chains keep running while isPlay
        // stays true.
        if(mediaPlayer != null){
            mediaPlayer.pause();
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
        isPlay = false;//if isPlay !=false the run() method will be used continues and description will started
        // with fully started animation
    }

    /**
     * Implemented by the host activity: one method opens a method description, the other the
     * finish screen after the last word.
     */
    public interface OnFragmentInteractionListener {

        void showMetodikDescriptionActivity(String s);

        void showWordsFinishActivity(int countWords, int totalWords, int dictionaryId, String fragmentType);
    }
}
