/*
 * Shows the saved words of one tab, learned (tested = 1) or not learned (tested = 2), as a
 * date-grouped list, and lets the user multi-select words to open a practice screen.
 * setDictionaryLayout loads the words from the database, and sortWord orders them newest first and
 * inserts TITLE header entries. setDictionaryLayout runs on every onResume and on each
 * OnSwitchTextViewClick event. The tv_multiChoiceOn, tv_multiChoiceOff and tv_actions buttons
 * switch the adapter between plain and selection mode. The context-menu events received over
 * EventBus are passed to the host activity through OnFragmentInteractionListener, and each handler
 * leaves selection mode afterwards.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.DictionaryMainAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuLearnEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuOrthograthyEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuTalkEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuTestEvent;
import lv.zenvafen.sbrulv.events.OnSwitchTextViewClick;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.SwitchTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictionaryMainFragment extends EventBusFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach; the event handlers check it for
     * null before opening a practice screen.
     */
    private OnFragmentInteractionListener mListener;

    private ListView listView;
    private DictionaryMainAdapter dictionaryMainAdapter;

    private TextView tv_multiChoiceOn, tv_multiChoiceOff, tv_actions;
    /**
     * After a non-empty load this holds the grouped list built by sortWord, with TITLE entries
     * between the words; it is the list given to the adapter, and the click handlers read and
     * clear isSelected on its objects.
     */
    private ArrayList<Word>wordList;

    private SwitchTextView switchTextView;
    private RelativeLayout dictionaryEmptyLayout;

    public DictionaryMainFragment() {
    }

    /**
     * The fragment takes no parameters, so the argument bundle stays empty.
     */
    public static DictionaryMainFragment newInstance() {
        DictionaryMainFragment fragment = new DictionaryMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only finds views and wires listeners; wordList and dictionaryMainAdapter are filled
        // later by setDictionaryLayout, which onResume calls.
        View view = inflater.inflate(R.layout.fragment_dictionary, container, false);

        dictionaryEmptyLayout = (RelativeLayout) view.findViewById(R.id.dictonaryEmtyLayout);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        Drawable imageDrawable = imageView.getDrawable();
        // SRC_IN keeps the image's alpha shape and replaces its colours with tutorialGrey, so the
        // empty-state picture is drawn as a grey silhouette.
        imageDrawable.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.tutorialGrey), PorterDuff.Mode.SRC_IN);

        switchTextView = new SwitchTextView((TextView) view.findViewById(R.id.tv_switch_learned),
                        (TextView) view.findViewById(R.id.tv_switch_not_learned));

        tv_multiChoiceOn = (TextView) view.findViewById(R.id.tv_multiChoiceOn);
        tv_multiChoiceOff = (TextView) view.findViewById(R.id.tv_multiChoiceOff);
        tv_actions = (TextView) view.findViewById(R.id.tv_actions);
        // Enters selection mode: the adapter redraws its rows for selecting, the on button is
        // swapped for the off button and the actions button appears.
        tv_multiChoiceOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dictionaryMainAdapter.setMultiChoice(true);
                dictionaryMainAdapter.notifyDataSetChanged();
                tv_multiChoiceOn.setVisibility(View.GONE);
                tv_multiChoiceOff.setVisibility(View.VISIBLE);
                tv_actions.setVisibility(View.VISIBLE);
            }
        });
        // Leaving selection mode also clears every isSelected flag, so the next selection session
        // starts empty; it repeats the steps of multiChoiceOff.
        tv_multiChoiceOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dictionaryMainAdapter.setMultiChoice(false);
                dictionaryMainAdapter.notifyDataSetChanged();
                tv_multiChoiceOn.setVisibility(View.VISIBLE);
                tv_multiChoiceOff.setVisibility(View.GONE);
                tv_actions.setVisibility(View.GONE);
                for (int i=0; i<wordList.size(); i++){
                    Word word = wordList.get(i);
                    if (word.isSelected()){
                        word.setSelected(false);
                    }
                }
            }
        });
        tv_actions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both modes start enabled and are turned off if any selected word's dictionary
                // has that mode at 0; e.g. selecting words from two dictionaries, one with
                // mode_memo 0, gives memoMode false.
                boolean orthographyMode = true;
                boolean memoMode = true;

                ArrayList<String> tempWordList = new ArrayList<>();

                for (int i=0; i<wordList.size(); i++){
                    Word word = wordList.get(i);
                    Dictionary dictionary = Dictionary.findById(Dictionary.class, word.getDictionary());
                    if (word.isSelected()){
                        if (dictionary.getMode_orthography() == 0){
                            orthographyMode = false;
                        }
                        if (dictionary.getMode_memo() == 0){
                            memoMode = false;
                        }
                        // Ids are collected as strings because the context menu and every listener
                        // method take an ArrayList<String>.
                        tempWordList.add(String.valueOf(word.getWordId()));
                    }
                }

                Log.i("tempWordList", String.valueOf(tempWordList.size()));
                // With nothing selected, the actions button just leaves selection mode instead of
                // opening a menu for zero words.
                if (tempWordList.size() == 0){
                    dictionaryMainAdapter.setMultiChoice(false);
                    dictionaryMainAdapter.notifyDataSetChanged();
                    tv_multiChoiceOn.setVisibility(View.VISIBLE);
                    tv_multiChoiceOff.setVisibility(View.GONE);
                    tv_actions.setVisibility(View.GONE);
                }else {
                    // The two modes are passed as 1/0 flags, 1 only when every selected word's
                    // dictionary allows that mode.
                    Helper.showDictionaryContextMenu(orthographyMode?1:0, memoMode?1:0, tempWordList, inflater.getContext());
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    /**
     * The multi-choice controls are reset first because the list is rebuilt below and an older
     * selection mode would no longer match it. This touches the views, so it must run after
     * onCreateView.
     */
    public void setDictionaryLayout(boolean dictionaryMode) {

        tv_multiChoiceOn.setVisibility(View.VISIBLE);
        tv_multiChoiceOff.setVisibility(View.GONE);
        tv_actions.setVisibility(View.GONE);

        if (dictionaryMode) {
            wordList = (ArrayList<Word>) Word.find(Word.class, "tested = ?", "1"); // HAS BEEN LEARNED
        } else {
            wordList = (ArrayList<Word>) Word.find(Word.class, "tested = ?", "2"); // HAS NOT BEEN LEARNED
        }

        // An empty result shows the empty-state layout and hides the multi-choice button, so
        // selection mode cannot be entered; the previous adapter stays on the hidden listView.
        if (wordList.size() != 0){

            sortWord(wordList);

            // Here wordList is the grouped list that sortWord stored in the field, not the raw
            // query result.
            dictionaryMainAdapter = new DictionaryMainAdapter(wordList);
            listView.setAdapter(dictionaryMainAdapter);

            dictionaryEmptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }else{
            dictionaryEmptyLayout.setVisibility(View.VISIBLE);
            tv_multiChoiceOn.setVisibility(View.GONE);

            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts the argument in place, then builds a new list where each run of words with the same
     * date title starts with a TITLE Word whose wordId holds the run length; the new list replaces
     * the wordList field. Example: three words where the two newest share a date give [TITLE(2),
     * w1, w2, TITLE(1), w3].
     */
    public void sortWord(ArrayList<Word> list){

        Collections.sort(list, new Comparator<Word>() {
            public int compare(Word o1, Word o2) {
                // Comparing o2 to o1 orders by timestamp descending, newest first; Integer.compare
                // avoids the overflow a subtraction could hit.
                return Integer.compare(o2.getTimeStamp(), o1.getTimeStamp());
            }
        });

        ArrayList<Word> tempList = new ArrayList<>();
        int groupSize = 0;
        int titleIndex = 0;
        for (int i=0; i<list.size(); i++){
            // tempList is empty only for the first word, which opens the first group. Its title
            // starts with wordId 1, which stands for a one-word list, since the last-word check
            // below is only on the other branch.
            if (tempList.size() == 0){
                int stamp = list.get(i).getTimeStamp();
                Word object = new Word();
                object.setTimeStamp(stamp);
                object.setType("TITLE");
                object.setWordId(1);
                tempList.add(object);
                tempList.add(list.get(i));
                groupSize++;
                // This equals the title's position in tempList only because i is 0 here.
                titleIndex = i;

            }else{
                int stamp = list.get(i).getTimeStamp();
                // Groups are split by the date title (Helper.getFormatDate) of each word and the
                // previous one; a run stays one group while the two show the same title.
                String currentTitle = Helper.getFormatDate(stamp);
                if (currentTitle.equals(Helper.getFormatDate(list.get(i-1).getTimeStamp()))){
                    tempList.add(list.get(i));
                    // Within a group, groupSize counts the words seen so far, starting from 1 for
                    // the word that opened it.
                    groupSize++;
                }else{
                    // Closes the previous group by writing its word count into its title before a
                    // new title is started.
                    tempList.get(titleIndex).setWordId(groupSize);
                    Word object = new Word();
                    object.setTimeStamp(stamp);
                    object.setType("TITLE");
                    tempList.add(object);
                    // The new title's position is taken from tempList, because each inserted title
                    // shifts tempList indexes ahead of the list indexes.
                    titleIndex = tempList.size() -1;
                    tempList.add(list.get(i));
                    groupSize = 1;
                }
                // No later word will close the last group, so its count is written here.
                if (i==list.size()-1){
                    tempList.get(titleIndex).setWordId(groupSize);
                }
            }
        }
        wordList = tempList;
    }

    /**
     * Called after a context-menu choice has opened a practice screen; it needs an adapter, so it
     * assumes a non-empty list was loaded.
     */
    public void multiChoiceOff(){
        dictionaryMainAdapter.setMultiChoice(false);
        dictionaryMainAdapter.notifyDataSetChanged();
        tv_multiChoiceOn.setVisibility(View.VISIBLE);
        tv_multiChoiceOff.setVisibility(View.GONE);
        tv_actions.setVisibility(View.GONE);
        for (int i=0; i<wordList.size(); i++){
            Word word = wordList.get(i);
            if (word.isSelected()){
                word.setSelected(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the interface fails at once with a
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
    }

    public interface OnFragmentInteractionListener {
        void showDictionaryRootMetodikactivity(ArrayList<String> wordsId);
        void showDictionaryChooseMetodikActivity(ArrayList<String> wordsId);
        void showDictionaryTestMetodikActivity(ArrayList<String> wordsId);
        void showDictionaryOrthograthyMetodikActivity(ArrayList<String> wordsId);
        void showDictionaryTalkMetodikActivity(ArrayList<String> wordsId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("DictionaryMainFragment", "onResume");
        // Reloading on every resume lets words whose tested value changed in a practice screen
        // show up on the right tab; switchTextView keeps which tab was chosen.
        setDictionaryLayout(switchTextView.isLearned());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("DictionaryMainFragment", "onPause");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTextViewClick(OnSwitchTextViewClick event){

        // A tab switch reloads the list with that tab's tested value.
        setDictionaryLayout(event.isLearned());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContextMenuLearnEvent(OnDictionaryContextMenuLearnEvent event){

        // A dictionary without memo mode goes to the root method screen, otherwise to the choose
        // screen; unlike the other handlers, this one leaves selection mode even with no listener
        // attached.
        if (event.getMode_memo() == 0){
            if (mListener!=null){
                mListener.showDictionaryRootMetodikactivity(event.getWordsId());
            }
        }else{
            if (mListener!=null){
                mListener.showDictionaryChooseMetodikActivity(event.getWordsId());
            }
        }
        multiChoiceOff();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContextMenuTestEvent(OnDictionaryContextMenuTestEvent event){
        if (mListener!=null){
            mListener.showDictionaryTestMetodikActivity(event.getWordsId());
            multiChoiceOff();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContextMenuOrthograthyEvent(OnDictionaryContextMenuOrthograthyEvent event){
        if (mListener!=null){
            mListener.showDictionaryOrthograthyMetodikActivity(event.getWordsId());
            multiChoiceOff();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContextMenuTalkEvent(OnDictionaryContextMenuTalkEvent event){
        if (mListener!=null){
            mListener.showDictionaryTalkMetodikActivity(event.getWordsId());
            multiChoiceOff();
        }
    }

}
