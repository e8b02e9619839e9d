package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.activities.WordsFinishActivity;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.OnFinishLoadWordsNoSound;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.TestButton;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dictionary tests with words
 */

public class WordsTestMetodikFragment extends EventBusFragment {
    private final int HANDLER_DURATION = 1000;

    private OnFragmentInteractionListener mListener;

    private SparseArray words; //collection of Word.class
    private Word currentWord;

    private int color;
    private int dictionaryId;
    private int divisionsId;
    private int currentWordIndex = 0;
    private int doneResponse = 0;
    private boolean canPlay = true;
    /*Progress indication*/
    private CProgressView cprogress;

    /*Container of response buttons*/
    private LinearLayout btnContainer;

    /*Word text view*/
    private TextView tv_word;

    /*Buttons and response container*/
    private TestButton[] buttons;

    /*Play sound of word*/
    private AudioPlayer audioPlayer;

    /*Responses text view*/
    private TextView tv_translation_1;
    private TextView tv_translation_2;
    private TextView tv_translation_3;

    public WordsTestMetodikFragment() {

    }


    /**
     * Use this factory method to create a words test.
     *
     * @param dictionary_id Unique dictionary identifier
     * @param divisions_id  Divisions identifier
     * @param color         Background color
     * @return A new instance of fragment WordsTestMetodikFragment.
     */

    public static WordsTestMetodikFragment newInstance(int dictionary_id, int divisions_id, int color) {
        WordsTestMetodikFragment fragment = new WordsTestMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionary_id);
        args.putInt("divisionsId", divisions_id);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            divisionsId = getArguments().getInt("divisionsId");
            color = getArguments().getInt("color");
        }
    }

    /*Show help menu*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_help) {
            if (mListener != null) {
                mListener.showMetodikDescriptionActivity(MetodikDescriptionFragment.TYPE_TEST);
            }
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*RelativeLayout base layout, which contains all elements*/
        View view = inflater.inflate(R.layout.fragment_words_test, container, false);

        view.setBackgroundColor(color);
        /*Play sound of word*/
        audioPlayer = new AudioPlayer();
        /*Words collection*/
        words = new SparseArray();

        /*Word text view*/

        tv_word = (TextView) view.findViewById(R.id.tv_word);
        /*Buttons container*/
        btnContainer = (LinearLayout) view.findViewById(R.id.btn_container);
        /*CProgress indicate progress*/
        cprogress = (CProgressView) view.findViewById(R.id.cprogress);
        /*RelativeLayout of resopnse text view and response button*/
        RelativeLayout btn_response_1 = (RelativeLayout) view.findViewById(R.id.btn_response_1);
        btn_response_1.setOnClickListener(btn_click);
        RelativeLayout btn_response_2 = (RelativeLayout) view.findViewById(R.id.btn_response_2);
        btn_response_2.setOnClickListener(btn_click);
        RelativeLayout btn_response_3 = (RelativeLayout) view.findViewById(R.id.btn_response_3);
        btn_response_3.setOnClickListener(btn_click);

        /*Response text view for relative layout*/
        tv_translation_1 = (TextView) view.findViewById(R.id.tv_translation_1);
        tv_translation_2 = (TextView) view.findViewById(R.id.tv_translation_2);
        tv_translation_3 = (TextView) view.findViewById(R.id.tv_translation_3);

        /*Image view for true/false icons*/
        ImageView iv_1 = (ImageView) view.findViewById(R.id.imageCheck1);
        ImageView iv_2 = (ImageView) view.findViewById(R.id.imageCheck2);
        ImageView iv_3 = (ImageView) view.findViewById(R.id.imageCheck3);

        buttons = new TestButton[]{
                new TestButton(btn_response_1, tv_translation_1, iv_1),
                new TestButton(btn_response_2, tv_translation_2, iv_2),
                new TestButton(btn_response_3, tv_translation_3, iv_3)};

        /*Define dictionary object*/
        Dictionary dictionary = Dictionary.findById(Dictionary.class, dictionaryId); //Find dictionary by id
        /*Define division object*/
        Division division = Division.findById(Division.class, divisionsId); //Find division by id
        if (dictionary != null) {
            Log.i("SugarApp", dictionary.getName());
        }
        /*If Dictionary and divisions not exists load from server*/
        if (dictionary == null && division == null) {
            loadWords();
        } else {
            int wordCount;
            List<Word> dbwords;
            /*If we select division we set wordCount from division*/
            if (division != null) {
                dbwords = Word.find(Word.class, "division = ?", String.valueOf(divisionsId)); //Find collection of words
                wordCount = division.getWordCount();
            }//else get word count from dictionary
            else {
                dbwords = Word.find(Word.class, "dictionary = ?", String.valueOf(dictionaryId)); //Find collection of words
                wordCount = dictionary.getWordCount();
            }
            Log.i("SugarApp", String.valueOf(dbwords.size()));
            final ArrayList<Word> saveItems = new ArrayList<>();
            /*If db contains all need words execute task*/
            if (dbwords.size() == wordCount) {
                for (int i = 0; i < dbwords.size(); i++) {
                    Word word = dbwords.get(i);
                    /*Add word only with incomplete test control*/
                    if (word.isTested() != 1) {
                        words.put(word.getWordId(), word);
                    }
                    if (word.getAudio().length == 0) {
                        saveItems.add(word);
                    }
                }
                /*Set first word for test*/
                setCurrentWord();
                /*If sound not exists start load sound from server, we need check mobile internet is on or we
                * have wifi for this block*/
                if (saveItems.size() > 0) {
                    // Audio is fetched only when Helper allows it. Otherwise the test still runs,
                    // and playWord is given the empty audio of these words.
                    if (Helper.canILoadAudio()) {
                        if (mListener != null) {
                            mListener.loadWordsSound(saveItems);
                        }
                    } else {
                        Toast toast = Toast.makeText(App.getInstance(),
                                "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                /*If count of dictionary/division and dbwords don't match load words by server*/
            } else {
                loadWords();
            }
        }
        return view;
    }

    /*Show progress while words are loaded*/
    public void loadWords() {
        if (mListener != null) {
            /*Show spinner progress*/
            mListener.onShowProgressDialog();
        }
    }

    /*Main logic of test situation*/
    View.OnClickListener btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == buttons[0].getRelativeLayout().getId()) {
                btn_click(buttons[0]);
            } else if (v.getId() == buttons[1].getRelativeLayout().getId()) {
                btn_click(buttons[1]);
            } else if (v.getId() == buttons[2].getRelativeLayout().getId()) {
                btn_click(buttons[2]);
            }
        }
    };


    /*When user click on button*/
    public void btn_click(TestButton testButton) {
        /*Make all buttons unclickable, he can't push button with first word and then on second word*/
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].getRelativeLayout().setClickable(false);
        }
        /*If user response is true we will set check true icon on response,
        * change word tested status and update time*/
        if (testButton.getTextView().getText().toString().equals(currentWord.getWord())) {
            testButton.getImageView().setImageResource(R.mipmap.ic_check_true);
            currentWord.setTested(1);
            currentWord.setTimeStamp((int) (System.currentTimeMillis() / 1000L));
            currentWord.save();
            playWord(testButton.getWord());
            doneResponse++;
            /*Move to next word*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentWordIndex += 1;
                    startNextWord();
                }
            }, audioPlayer.getDuration() + HANDLER_DURATION);

        }
        /*In case user response is false we set false icon, play chosen word audio,
        * and after show correct response*/
        else {
            testButton.getImageView().setImageResource(R.mipmap.ic_check_false);
            playWord(testButton.getWord());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchTrueResponse();
                }
            }, audioPlayer.getDuration() + HANDLER_DURATION);
        }
    }

    /*Set true icon on button*/
    public void searchTrueResponse() {
        /*Search button with translation and set true icon*/
        for (int i = 0; i < buttons.length; i++) {
            // The correct button is found by comparing its text with the word. If two responses
            // have the same text, the first match is the one marked correct.
            if (buttons[i].getTextView().getText().toString().equals(currentWord.getWord())) {
                /*Set tested status incomplete, because this response wrong and we must
                * paste it for next iteration for good response */
                currentWord.setTested(2);
                currentWord.setTimeStamp((int) (System.currentTimeMillis() / 1000L));
                currentWord.save();
                playWord(buttons[i].getWord());
                buttons[i].getImageView().setImageResource(R.mipmap.ic_check_true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentWordIndex += 1;
                        startNextWord();
                    }
                }, audioPlayer.getDuration() + HANDLER_DURATION);
                break;
            }
        }
    }

    /*Move to next word*/
    public void startNextWord() {
        // This extra one-second delay runs after the delay already posted by the caller, so the
        // icons stay visible for the audio length plus two seconds in total before the buttons are
        // cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /*Clear images from buttons*/
                clearButton();
                /*Make buttons clickable again after clearing images*/
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i].getRelativeLayout().setClickable(true);
                }
                setCurrentWord();
            }
        }, HANDLER_DURATION);
    }


    /*Clear images from buttons*/
    public void clearButton() {
        /*Clear image from button*/
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].getImageView().setImageResource(android.R.color.transparent);
        }
    }

    /*Set current word and parse results*/
    public void setCurrentWord() {
        /* We have max index of words in currentWordIndex, when its equals size of words
        * all words are done, show finish fragment with result informations */
        if (currentWordIndex == words.size()) {
            if (mListener != null) {
                mListener.showWordsFinishFragment(words.size(), doneResponse,
                        dictionaryId, divisionsId, WordsFinishActivity.FRAGMENT_TEST_METODIK);
            }
        } else {
            /*Keep currentWordIndex inside the bounds of the array. */
            if (currentWordIndex >= words.size()) {
                currentWordIndex = words.size() - 1;
            }
            Random rand = new Random();

        /*Collection words conatains translation to current word and all response too*/
            ArrayList<Word> responseWords;

            /* Get wordId from index of side by side words array, we have index and hash to right object*/
            int wordId = words.keyAt(currentWordIndex); //Get word id from shortly words
            currentWord = (Word) words.get(wordId); //Get word by id
            tv_word.setText(currentWord.getTranslation()); //Show current word translate


            /* Find words with same dictionary without current word */
            List<Word> dbwords = Word.find(Word.class, "dictionary = ? and word_id != ?",
                    String.valueOf(currentWord.getDictionary()),
                    String.valueOf(currentWord.getWordId()));
            /*If in size of words less one words response creation is skipped*/
            if (dbwords.size() < 1) {
                currentWordIndex += 1;
                setCurrentWord();
            } else {
            /*Pick two random wrong responses*/
                Word fakeWord1 = dbwords.get(rand.nextInt(dbwords.size())); //Get random word from list
                Word fakeWord2 = dbwords.get(rand.nextInt(dbwords.size())); //Get random word from list


                responseWords = new ArrayList<>(Arrays.asList(currentWord, fakeWord1, fakeWord2));
                for (int i = 0; i < buttons.length; i++) {
                    // Each pass draws one of the remaining candidates and removes it, so the three
                    // buttons get the three responses in random order with none reused. The list
                    // shrinks 3, 2, 1, so the index stays in range.
                    int rnd = (int) (Math.random() * responseWords.size());
                    buttons[i].setWord(responseWords.get(rnd));
                    responseWords.remove(rnd);
                }
                // Progress is the share of words already passed, in percent, using integer
                // division: index 3 of 12 words gives 300 / 12 = 25. The last word shows
                // (11*100)/12 = 91, so 100 is never shown here.
                cprogress.setProgress((currentWordIndex * 100) / words.size());
            }
        }
    }

    /*Play word which came on params*/
    public void playWord(Word inpWord) {
        if (canPlay) {
            audioPlayer.play(inpWord.getAudio());
        }
    }

    /*Words loaded from server, update local DB*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event) {
        if (mListener != null) {
            /*May we dismiss progress dialog*/
            mListener.onDismissProgressDialog();
        }
        Log.i("ItemResponse", event.getResponse().toString());
        // Words already loaded from the store are kept; a late list would restart the question.
        if (words.size() > 0) return;
        ArrayList<Word> saveItems = new ArrayList<>();
        try {
            JSONArray wordsArray = event.getResponse().getJSONObject("result").getJSONArray("words");
            Log.i("WordsCount", String.valueOf(wordsArray.length()));
            for (int i = 0; i < wordsArray.length(); i++) {
                JSONObject item = wordsArray.getJSONObject(i);
                int word_id = item.getInt("id");
                String word = item.getString("word");
                String translate = item.getString("translation");
                String transcription = item.getString("transcription");
                String sound_url = item.getString("sound");
                int dictionary_id = item.getInt("dictionary");
                int division_id = item.optInt("division", 0);
                // A word already stored keeps its local fields, including tested status and audio.
                // The server values read above are used only when a new word is created.
                Word wordItem = Word.findById(Word.class, word_id);
                if (wordItem == null) {
                    /*Word not in DB yet, create and save it*/
                    wordItem = new Word(word_id, word, translate, sound_url,
                            transcription, dictionary_id, division_id, dictionaryId);
                    wordItem.setId((long) word_id);
                    wordItem.save();
                }
                /*Words of the chosen division, or all words when no division is chosen*/
                if (divisionsId == 0 || divisionsId == division_id) {
                    if (wordItem.getAudio() == null || wordItem.getAudio().length == 0) {
                        saveItems.add(wordItem);
                    }
                    words.put(word_id, wordItem);
                }
            }
            /*Set first word for test*/
            setCurrentWord();
            if (saveItems.size() > 0) {
                if (Helper.canILoadAudio()) {
                    if (mListener != null) {
                        mListener.loadWordsSound(saveItems);
                    }
                } else {
                    Toast toast = Toast.makeText(App.getInstance(),
                            "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*After loading sound start test words algorithm*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLoadWordsNoSound(OnFinishLoadWordsNoSound event) {
        List<Word> dbwords = divisionsId != 0
                ? Word.find(Word.class, "division = ?", String.valueOf(divisionsId))
                : Word.find(Word.class, "dictionary = ?", String.valueOf(dictionaryId));
        Log.i("SugarApp", String.valueOf(dbwords.size()));
        words.clear();
        // The test starts over the words not yet learned; answers given while the sounds loaded
        // are already saved.
        currentWordIndex = 0;
        doneResponse = 0;
        for (int i = 0; i < dbwords.size(); i++) {
            Word word = dbwords.get(i);
            if (word.isTested() != 1) {
                words.put(word.getWordId(), word);
            }
        }
        setCurrentWord();
    }

    /*On request error*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        /*Dismiss progress dialog*/
        if (mListener != null) {
            mListener.onDismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /*Set close button in toolbar*/
        if (mListener != null) {
            mListener.setToolBarIcon(R.mipmap.ic_close);
        }
        canPlay = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sound stays off while paused; onResume turns it back on.
        canPlay = false;
        audioPlayer.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach, so later calls only need to handle mListener being null after
        // detach, for example when a delayed task or event arrives late.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onShowProgressDialog();

        void onDismissProgressDialog();

        void loadWordsSound(ArrayList<Word> saveItems);

        void showWordsFinishFragment(int wordCount, int doneResponse, int currentDictionaryId, int currentDivisionsId, String testMetodik);

        void setToolBarIcon(int icon);

        void showMetodikDescriptionActivity(String type);
    }
}
