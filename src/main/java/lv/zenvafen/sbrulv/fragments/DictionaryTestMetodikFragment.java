/*
 * Runs a multiple-choice vocabulary quiz. For each selected word it shows the translation and
 * three candidate words on buttons: one is correct and two come from the same dictionary.
 * onCreateView loads the words and calls setCurrentWord. A tap goes through btn_click, which
 * records the result on the Word, plays audio and schedules startNextWord, either directly or via
 * searchTrueResponse after a wrong pick; startNextWord then calls setCurrentWord again.
 * currentWordIndex, doneResponse and currentWord are shared by these steps, the buttons stay
 * unclickable between a tap and the next word, and when every word has been asked the host
 * listener receives the totals.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.TestButton;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.view.CProgressView;

public class DictionaryTestMetodikFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private AudioPlayer audioPlayer;

    /**
     * Loaded words keyed by getWordId. SparseArray keeps its keys sorted, so the quiz runs in
     * ascending word id order rather than the order of wordsId, and a repeated id keeps only one
     * entry.
     */
    private SparseArray words;
    private int dictionaryId;

    private TextView tv_word;
    private LinearLayout btnContainer;
    private TextView tv_translation_1;
    private TextView tv_translation_2;
    private TextView tv_translation_3;
    private Word currentWord;
    private CProgressView cprogress;

    private int color;
    /**
     * Base pause in milliseconds. The answer delays add the audio duration to it, and
     * startNextWord waits it once more before showing the next word.
     */
    private final int HANDLER_DURATION = 1000;
    /**
     * Position in the sorted keys of words; a value equal to words.size() means the quiz is
     * finished.
     */
    private int currentWordIndex = 0;
    private int doneResponse = 0; // Сколько верных ответов
    private String[] wordsId;
    /**
     * Cleared in onPause so that both playWord overloads stop starting audio.
     */
    private boolean canPlay = true;

    private TestButton[] buttons;

    /**
     * Packs the dictionary id, the ids of the words to quiz and the background colour into
     * arguments, which onCreate reads back.
     */
    public static DictionaryTestMetodikFragment newInstance(int dictionaryId, ArrayList<String> wordsId, int color) {
        DictionaryTestMetodikFragment fragment = new DictionaryTestMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putStringArrayList("wordsId", wordsId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    public DictionaryTestMetodikFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            color = getArguments().getInt("color");
            // Assumes the id list was supplied, as newInstance does; getStringArrayList returns
            // null for a missing key, and toArray would then throw here.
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
        // Only the help item is handled; any other item returns false so it can be processed
        // elsewhere.
        switch (item.getItemId()) {
            case R.id.item_help:
                if (mListener != null) {
                    mListener.showMetodikDescriptionActivity("TYPE_TEST");
                }

                return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_words_test, container, false);
        v.setBackgroundColor(color);
        audioPlayer = new AudioPlayer();
        words = new SparseArray();
        tv_word = (TextView) v.findViewById(R.id.tv_word);
        btnContainer = (LinearLayout) v.findViewById(R.id.btn_container);
        cprogress = (CProgressView) v.findViewById(R.id.cprogress);

        RelativeLayout btn_response_1 = (RelativeLayout) v.findViewById(R.id.btn_response_1);
        btn_response_1.setOnClickListener(btn_click);
        RelativeLayout btn_response_2 = (RelativeLayout) v.findViewById(R.id.btn_response_2);
        btn_response_2.setOnClickListener(btn_click);
        RelativeLayout btn_response_3 = (RelativeLayout) v.findViewById(R.id.btn_response_3);
        btn_response_3.setOnClickListener(btn_click);

        tv_translation_1 = (TextView) v.findViewById(R.id.tv_translation_1);
        tv_translation_2 = (TextView) v.findViewById(R.id.tv_translation_2);
        tv_translation_3 = (TextView) v.findViewById(R.id.tv_translation_3);

        ImageView imageCheck1 = (ImageView) v.findViewById(R.id.imageCheck1);
        ImageView imageCheck2 = (ImageView) v.findViewById(R.id.imageCheck2);
        ImageView imageCheck3 = (ImageView) v.findViewById(R.id.imageCheck3);

        // The array order ties each response layout to its translation text and its check image,
        // and both the click listener and btn_click index into it.
        buttons = new TestButton[]{
            new TestButton(btn_response_1, tv_translation_1, imageCheck1),
            new TestButton(btn_response_2, tv_translation_2, imageCheck2),
            new TestButton(btn_response_3, tv_translation_3, imageCheck3)
        };

        // The fetched records are re-keyed by word id. If none are found, no word is shown and the
        // finish callback is never reached.
        List<Word> wordsSelect = Word.findById(Word.class, wordsId);

        if(wordsSelect.size() != 0) {
            for (int i = 0; i < wordsSelect.size(); i++) {
                Word item = wordsSelect.get(i);
                words.put(item.getWordId(), item);
            }

            setCurrentWord();
        }

        return v;
    }

    /**
     * Routes a tap to the TestButton whose layout id matches the clicked view.
     */
    View.OnClickListener btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == buttons[0].getRelativeLayout().getId()){
                btn_click(buttons[0]);
            }
            else if(v.getId() == buttons[1].getRelativeLayout().getId()){
                btn_click(buttons[1]);
            }
            else if(v.getId() == buttons[2].getRelativeLayout().getId()){
                btn_click(buttons[2]);
            }
        }
    };

    /**
     * Отмечаем нажатую кнопку как верную или неверную
     * Если неправильный ответ ищем кнопку с верным ответом и отмечаем её
     */
    public void btn_click(TestButton testButton){
        // All buttons are disabled first so a second tap cannot record another answer before the
        // delayed callbacks move on; startNextWord re-enables them.
        for(int i = 0; i < buttons.length; i++){
            buttons[i].getRelativeLayout().setClickable(false);
        }

        // The answer counts as correct when the tapped button's text equals currentWord.getWord().
        // A correct answer stores tested 1 with a Unix-seconds timestamp and adds to doneResponse.
        if (testButton.getTextView().getText().toString().equals(currentWord.getWord())){
            testButton.getImageView().setImageResource(R.mipmap.ic_check_true);
            currentWord.setTested(1);
            currentWord.setTimeStamp((int) (System.currentTimeMillis() / 1000L));
            currentWord.save();

            playWord(currentWord);
            doneResponse++;
            // The wait is HANDLER_DURATION plus the player's reported duration, so the clip can
            // play before moving on. For example, a 1500 ms clip gives 2500 ms, and startNextWord
            // then adds another 1000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    currentWordIndex++;
                    startNextWord();
                }
            }, HANDLER_DURATION + audioPlayer.getDuration());
        }
        else{
            // A wrong pick is marked false and the chosen word's audio is played; doneResponse is
            // not increased, and the correct button is revealed after the delay.
            testButton.getImageView().setImageResource(R.mipmap.ic_check_false);
            playWord(testButton.getWord());

            // Найдём кнопку с верным ответом
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    searchTrueResponse();
                }
            }, HANDLER_DURATION + audioPlayer.getDuration());
        }
    }

    /**
     * Ищем правильный ответ
     */
    public void searchTrueResponse(){
        // Finds the button whose text matches the current word, stores tested 2 with a timestamp,
        // marks that button true and plays it, then advances after the same delay.
        for(int i = 0; i < buttons.length; i++){
            if(!buttons[i].getTextView().getText().toString().equals(currentWord.getWord())){
                continue;
            }

            currentWord.setTested(2);
            currentWord.setTimeStamp((int) (System.currentTimeMillis() / 1000L));
            currentWord.save();
            buttons[i].getImageView().setImageResource(R.mipmap.ic_check_true);
            playWord(buttons[i].getWord());

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    currentWordIndex++;
                    startNextWord();
                }
            }, HANDLER_DURATION + audioPlayer.getDuration());

            return;
        }
    }

    /**
     * Запускаем следующее слово
     */
    public void startNextWord(){
        // After HANDLER_DURATION, clears the marks, re-enables the buttons and loads the next
        // word; the caller has already advanced currentWordIndex.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clearButton();
                for(int i = 0; i < buttons.length; i++){
                    buttons[i].getRelativeLayout().setClickable(true);
                }
                setCurrentWord();
            }
        }, HANDLER_DURATION);
    }

    public void clearButton(){
        for(int i = 0; i < buttons.length; i++){
            // Resets each check image to transparent so the marks from the previous word
            // disappear.
            buttons[i].getImageView().setImageResource(android.R.color.transparent);
        }
    }

    public void setCurrentWord(){
        // The finish check runs before any lookup. With 5 words, index 5 reports 5 words and the
        // doneResponse count to the listener, then returns.
        if(currentWordIndex == words.size()) {
            if (mListener != null) {
                mListener.showWordsFinishActivity(words.size(), doneResponse, dictionaryId, "FRAGMENT_TEST_METODIK");
            }

            return;
        }

        // Any index past the end is clamped to the last word.
        if(currentWordIndex >= words.size()){
            currentWordIndex = words.size() - 1;
        }

        Random r = new Random();
        currentWord = (Word) words.get(words.keyAt(currentWordIndex));
        tv_word.setText(currentWord.getTranslation() );

        // Выберем слова к которым будет три варианта перевода
        List<Word> addWords = Word.find(Word.class, "dictionary = ? and word_id != ?", String.valueOf(currentWord.getDictionary()), String.valueOf(currentWord.getWordId()));
        // A word alone in its dictionary has no wrong answers to offer, so it is skipped.
        if (addWords.size() == 0) {
            currentWordIndex++;
            setCurrentWord();
            return;
        }
        // The first pick is taken out of the list, so the second differs from it when it can.
        Word word2 = addWords.remove(r.nextInt(addWords.size()));
        Word word3 = addWords.size() == 0 ? word2 : addWords.get(r.nextInt(addWords.size()));

        ArrayList<Word> inLine = new ArrayList<>(Arrays.asList(currentWord, word2, word3));

        // Shuffles the three candidates onto the buttons. Each pass picks a random index in the
        // remaining list (size 3, then 2, then 1) and removes it, so every candidate lands on
        // exactly one button.
        for(int i = 0; i < buttons.length; i++){
            int index = (int) (Math.random() * inLine.size());
            buttons[i].setWord(inLine.get(index));
            inLine.remove(index);
        }

        // Integer percentage of words already passed; for example, index 2 of 3 gives 66.
        cprogress.setProgress(currentWordIndex * 100 / words.size());
    }

    /**
     * Looks the word up by id and plays its audio only when a record exists and playback is
     * allowed.
     */
    public void playWord(int wordId){
        if(!canPlay) return;
        Word item = Word.findById(Word.class, wordId);
        if (item != null) {
            audioPlayer.play(item.getAudio());
        }
    }

    public void playWord(Word word){
        if(!canPlay || word == null) return;
        audioPlayer.play(word.getAudio());
    }

    @Override
    public void onResume() {
        super.onResume();
        canPlay = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disables further playback and stops the clip that is already playing.
        canPlay = false;
        audioPlayer.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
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
     * Callbacks to the host. One shows the results screen with total words, correct answers,
     * dictionary id and a mode tag; the other shows the help description for a mode tag.
     */
    public interface OnFragmentInteractionListener {
        void showWordsFinishActivity(int wodsCount, int tested, int dictionaryId,  String fragmentMetodikName);
        void showMetodikDescriptionActivity(String fragmentMetodikName);
    }
}
