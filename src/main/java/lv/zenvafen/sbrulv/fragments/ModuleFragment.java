/*
 * Lists the dictionaries of one module, keeps dictionaries, divisions and words in a local
 * database, and refreshes them from the server through a chain of requests. onCreateView starts
 * updateDictionaryList, which asks the server for the module's dictionaries. Their response event
 * is parsed on a worker thread that stores new rows, hands the list to the handler and requests
 * the words. The words event counts words per dictionary, stores new words, updates the module's
 * word total and ends the progress display. A network error event falls back to the dictionaries
 * already stored locally. The worker threads change views only by sending messages to the handler,
 * which runs them on the main thread. onResume shows the share of tested words.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.ModulesAdapter;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.OnUpdateDictionaryListFragment;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleFragment extends EventBusFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the module id, which is read into paramModuleId.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_COLOR = "color1";
    /**
     * Nothing is stored under this key in newInstance, so moduleId stays 0; the module is
     * identified by paramModuleId.
     */
    private static final String ARG_MODULE_ID = "moduleId1";
    /**
     * The module whose picture, local rows and server data this fragment handles. It comes from
     * the ARG_PARAM1 argument.
     */
    private int paramModuleId;
    private int paramColor;
    private int moduleId;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ModulesAdapter modulesAdapter;
    /**
     * The adapter keeps this exact list, so the handler refills it in place. onVolleyErrorEvent
     * replaces it and builds a new adapter at the same time.
     */
    private ArrayList<Dictionary> modules;
    private FrameLayout dialogContainer;
    private FrameLayout dialogBackGround;
    private CProgressView cprogress;
    private TextView tv_progress;
    private ImageView moduleImage;
    /**
     * Created in onCreate, which runs on the main thread, so its messages are handled there.
     */
    private Handler handler;
    /**
     * The codes only need to differ from each other, since the handler switches on them.
     */
    private final static int SHOW_PROGRESS_DIALOG = 0x70;
    private final static int DISMISS_PROGRESS_DIALOG = 0x71;
    private final static int NOTIFY_DATA_SET_CHANGE = 0x72;
    /**
     * Not used.
     */
    private final int DOT_COUNT = 8;
    private LinearLayout dotContainer;

    /**
     * The module id chooses the picture, the local queries and the request sent to the server.
     */
    public static ModuleFragment newInstance(int moduleId, int color) {
        ModuleFragment fragment = new ModuleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, moduleId);
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    public ModuleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called, and the host would not be asked
        // to remove its toolbar menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            paramModuleId = getArguments().getInt(ARG_PARAM1);
            paramColor = getArguments().getInt(ARG_COLOR);
            moduleId = getArguments().getInt(ARG_MODULE_ID);
        }
        // Runs UI updates requested by the worker threads on the main thread
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case SHOW_PROGRESS_DIALOG:
                        showProgressDialog();
                        break;
                    case DISMISS_PROGRESS_DIALOG:
                        dismissProgressDialog();
                        break;
                    case NOTIFY_DATA_SET_CHANGE:
                        // A message with a list carries the dictionaries read by a worker thread;
                        // the adapter's list is refilled here, on the main thread, and redrawn.
                        if (msg.obj != null){
                            modules.clear();
                            modules.addAll((List<Dictionary>) msg.obj);
                        }
                        // An empty message, with a null obj, only redraws. This is used after the
                        // word counts have been changed on the listed objects in place.
                        modulesAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host's toolbar menu is removed before the default menu creation runs.
        if (mListener != null){
            mListener.removeToolbarMenu();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_module, container, false);
        dialogContainer = (FrameLayout) rootView.findViewById(R.id.dialogContainer);
        dialogBackGround = (FrameLayout) rootView.findViewById(R.id.dialogBackground);
        RelativeLayout imageContainer = rootView.findViewById(R.id.imageContainer);
        // The module color tints the picture's background here and the refresh spinner below. The
        // spinner gets the same color three times, so it does not change as it spins.
        imageContainer.setBackgroundColor(paramColor);
        moduleImage = (ImageView) rootView.findViewById(R.id.imageView);
        Helper.initModuleImage(paramModuleId, moduleImage);
        // The adapter holds this list instance; the worker threads hand it new dictionaries in a
        // NOTIFY_DATA_SET_CHANGE message, and the handler fills it in place.
        modules = new ArrayList<Dictionary>();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLAyout);
        refreshLayout.setColorSchemeColors(paramColor, paramColor, paramColor);
        refreshLayout.setOnRefreshListener(this);
        cprogress = (CProgressView) rootView.findViewById(R.id.cprogress);
        listView = (ListView) rootView.findViewById(R.id.listView);
        modulesAdapter = new ModulesAdapter(modules, paramColor, dialogContainer, dialogBackGround, getContext());
        listView.setAdapter(modulesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row may hold a Dictionary or a Division. For a Dictionary, divisionId stays 0.
                // For a Division, both ids come from it; for example, division 3 of dictionary 7
                // gives (7, 3).
                Object object = adapterView.getItemAtPosition(i);
                int dictionaryId = 0;
                int divisionId = 0;
                if (Dictionary.class.isInstance(object)){
                    dictionaryId = ((Dictionary)object).getDictionaryId();
                }
                if (Division.class.isInstance(object)){
                    Division div = (Division) object;
                    divisionId = div.getDivisionId();
                    dictionaryId = div.getDictionaryId();
                }
                Dictionary dictionary = null;
                // The dictionary is found by id in the listed dictionaries. An object of neither
                // type leaves dictionaryId 0, which matches only a dictionary whose id is 0. When
                // nothing matches, the click only logs an error.
                for (Dictionary module : modules){
                    if (dictionaryId == module.getDictionaryId()) {
                        dictionary = module;
                        break;
                    }
                }
                if (dictionary == null){
                    System.err.println("Dictionary not found");
                }else {
                    // A mode_memo of exactly 1 opens the choose screen, and any other value opens
                    // the root screen. Both get the same two ids.
                    if (dictionary.getMode_memo() == 1){
                        if (mListener != null){
                            mListener.onOpenChooseMetodikFragment(dictionaryId , divisionId);
                        }
                    }else {
                        if (mListener != null){
                            mListener.onOpenRootMetodikFragment(dictionaryId, divisionId);
                        }
                    }
                }
            }
        });
        tv_progress = (TextView) rootView.findViewById(R.id.tv_progress);
        // Every creation of the view starts a fresh server request for this module.
        updateDictionaryList(new int[] {paramModuleId});
        return rootView;
    }

    /**
     * The parameter shadows the field of the same name. It holds the module ids sent to the
     * server, while the local query uses paramModuleId.
     */
    private void updateDictionaryList(final int[] modules){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local result is only logged here. The list is filled from the server
                // response, or from this same query in onVolleyErrorEvent.
                List<Dictionary> dictList = Dictionary.find(Dictionary.class, "module_id = ?", String.valueOf(paramModuleId));
                Log.i("dictionaryList", String.valueOf(dictList.size()));
                // The progress display is shown through the handler, because this code runs on a
                // worker thread.
                handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
                // Nothing is returned, and this fragment takes the outcome only through its event
                // subscribers below.
                RestApi.getInstance().updateDictionaryList(App.getInstance().getUserToken(), modules);
            }
        }).start();

    }

    /**
     * Both dialog methods delegate to the host and do nothing while the fragment is detached.
     */
    public void showProgressDialog(){
        if (mListener != null){
            mListener.onShowProgressDialog();
        }
    }

    public void dismissProgressDialog(){
        if (mListener != null){
            mListener.onDismissProgressDialog();
        }
    }

    /**
     * The event arrives on the main thread, but parsing and database work are moved to a new
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDictionaryListSuccess(final ApiUpdateDictionaryList event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled off the main thread and handed to the handler, as the adapter reads modules.
                ArrayList<Dictionary> dictionaryList = new ArrayList<>();
                Log.i("UpdateDictionaryList", event.getResponse().toString());
                ArrayList<Integer> dictionaryIdsForQuery = new ArrayList<>();
                ArrayList<Integer> divisionIdsForQuery = new ArrayList<>();
                try {
                    // Expects result.dictionaries as an object and result.divisions as an array. A
                    // missing key or a wrong type throws JSONException, and then the progress is
                    // dismissed, the list is not updated and no word request is sent.
                    JSONObject dictionaries = event.getResponse().getJSONObject("result").getJSONObject("dictionaries");
                    JSONArray names = dictionaries.names();
                    // The dictionaries come as an object keyed by name, so they are read through
                    // names(); an empty object gives null names, which reads as no dictionaries.
                    for (int i = 0; names != null && i < names.length(); i++){
                        JSONObject dictionaryObject = dictionaries.getJSONObject(names.get(i).toString());
                        int dictionaryId = dictionaryObject.getInt("id");
                        Log.i("dictionaryId", String.valueOf(dictionaryId));
                        int moduleId = dictionaryObject.getInt("module");
                        String name = dictionaryObject.getString("name");
                        int mode_dialogs = dictionaryObject.getInt("mode_dialogs");
                        int mode_memo = dictionaryObject.getInt("mode_memo");
                        int mode_teacher = dictionaryObject.getInt("mode_teacher");
                        int mode_reverse = dictionaryObject.getInt("mode_reverse");
                        int mode_archive = dictionaryObject.getInt("mode_archive");
                        int mode_orthography = dictionaryObject.getInt("mode_orthography");
                        int mode_pronunciation = dictionaryObject.getInt("mode_pronunciation");
                        int transcription = dictionaryObject.getInt("transcription");
                        int article = dictionaryObject.getInt("article");
                        dictionaryIdsForQuery.add(dictionaryId);
                        // Only dictionaries with new ids are inserted, and rows already stored
                        // keep their values rather than taking the server's. The record id is set
                        // to the server id, so the next response's findById with that id finds the
                        // row; for example, dictionary 12 is saved under record id 12.
                        Dictionary dictionary = Dictionary.findById(Dictionary.class, dictionaryId);
                        if (dictionary == null){
                            dictionary = new Dictionary(dictionaryId, moduleId, name, mode_dialogs, mode_memo, mode_teacher, mode_reverse,
                                    mode_archive, mode_orthography, mode_pronunciation, transcription, article);
                            dictionary.setId(Long.valueOf(dictionaryId));
                            dictionary.save();
                        }
                        dictionaryList.add(dictionary);
                    }
                    // Divisions are stored but not added to the list. Only their ids are
                    // collected, for the word request.
                    JSONArray divisions = event.getResponse().getJSONObject("result").getJSONArray("divisions");
                    for (int i = 0; i < divisions.length(); i++){
                        JSONObject divisionObject = divisions.getJSONObject(i);
                        int  divisonId = divisionObject.getInt("id");
                        int divisionDictionaryId= divisionObject.getInt("dictionary");
                        String divisonName = divisionObject.getString("name");
                        String translation = divisionObject.getString("translation");
                        Division division = Division.findById(Division.class, divisonId);
                        divisionIdsForQuery.add(divisonId);
                        if (division == null){
                            division =  new Division(divisonId, divisionDictionaryId, divisonName, translation);
                            division.setId(Long.valueOf(divisonId));
                            division.save();
                        }
                    }
                    // The list goes to the handler before the words are asked for, so it is in
                    // place when their answer comes.
                    handler.obtainMessage(NOTIFY_DATA_SET_CHANGE, dictionaryList).sendToTarget();
                    // The word request covers every dictionary and division id in this response,
                    // and its result arrives as ApiUpdateItemListSuccess.
                    RestApi.getInstance().updateItemList(App.getInstance().getUserToken(),
                            dictionaryIdsForQuery.toArray(new Integer[]{}),
                            divisionIdsForQuery.toArray(new Integer[]{}));
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                }
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(final ApiUpdateItemListSuccess event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("ItemResponse", event.getResponse().toString());
                try {
                    JSONArray words = event.getResponse().getJSONObject("result").getJSONArray("words");
                    Log.i("WordsCount", String.valueOf(words.length()));
                    // The response holds the words of every dictionary asked for, so each
                    // dictionary gets the count of its own words.
                    for (int i = 0; i < modules.size(); i++){
                        int count = 0;
                        for (int j = 0; j < words.length(); j++){
                            // For example, words from dictionaries 5, 5 and 9, with dictionaries 5
                            // and 9 listed, give counts of 2 and 1. A listed dictionary with no
                            // words gets 0, and the count is saved to its row.
                            if (words.getJSONObject(j).getInt("dictionary") == modules.get(i).getDictionaryId()){
                                count++;
                            }
                        }
                        modules.get(i).setWordsCount(count);
                        modules.get(i).save();
                    }
                    // The counts were changed on the listed objects, so an empty message is enough
                    // to redraw them.
                    handler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGE);
                    for (int i = 0; i < words.length(); i++){
                        JSONObject wordJSONObject = words.getJSONObject(i);
                        int wordId = wordJSONObject.getInt("id");
                        String word = wordJSONObject.getString("word");
                        String translation = wordJSONObject.getString("translation");
                        String transcription = wordJSONObject.getString("transcription");
                        String sound = wordJSONObject.getString("sound");
                        int dictionaryId = wordJSONObject.getInt("dictionary");
                        // The division is optional and defaults to 0 when the key is absent. Every
                        // other field is required and throws if missing.
                        int division = wordJSONObject.optInt("division", 0);
                        // Only words with new ids are inserted, under record id equal to the
                        // server id. Words already stored are not saved again, so their stored
                        // columns, such as the tested flag queried in onResume, stay as they were.
                        Word wordModel = Word.findById(Word.class, wordId);
                        if (wordModel ==  null){
                            wordModel = new Word(wordId, word, translation, sound, transcription, dictionaryId, division, paramModuleId);
                            wordModel.setId(Long.valueOf(wordId));
                            wordModel.save();
                        }
                    }
                    // The module total is the number of this module's words stored locally, not
                    // just those in this response. It is left unchanged when no words are stored
                    // or the module row is absent.
                    WordsModule wordsModule = WordsModule.findById(WordsModule.class, paramModuleId);
                    if (wordsModule != null){
                        List<Word> wordList = Word.find(Word.class, "module_id = ?", String.valueOf(paramModuleId));
                        if (wordList.size() > 0){
                            wordsModule.setWordsCount(wordList.size());
                            wordsModule.save();
                        }
                    }
                    handler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGE);
                    // Dismissing the progress is the last step of a successful chain that started
                    // in updateDictionaryList.
                    handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                }
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateDictionaryListEvent(OnUpdateDictionaryListFragment event){
        updateDictionaryList(new int[] {paramModuleId});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event){
        dismissProgressDialog();
        if (mListener != null){
            mListener.showVolleyErrorDialog(paramColor);
        }
        List<Dictionary> dictList = Dictionary.find(Dictionary.class, "module_id = ?", String.valueOf(paramModuleId));
        Log.i("dictionaryList", String.valueOf(dictList.size()));
        if (dictList.size() > 0){
            // When stored rows exist, the field and the adapter are both replaced, so later
            // handler messages fill this new list. With no stored rows, the list shown stays as it
            // was.
            modules = (ArrayList<Dictionary>) dictList;
            modulesAdapter = new ModulesAdapter(modules, paramColor, dialogContainer, dialogBackGround, getContext());
            listView.setAdapter(modulesAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null){
            mListener.setToolBarIcon(R.mipmap.ic_back);
        }
        // Progress is tested words over the module's stored total, in whole percent. For example,
        // 10 tested of 40 gives 100*10/40 = 25. The multiplication comes first so the integer
        // division does not round small shares to 0.
        WordsModule module = WordsModule.findById(WordsModule.class, paramModuleId);
        int totalCount = module.getWordsCount();
        // A total of 0 skips the division by zero and leaves the progress text and view unchanged.
        if (totalCount != 0){
            List<Word> words = Word.find(Word.class, "module_id = ? and tested = ?", String.valueOf(paramModuleId), "1");
            Log.i("PercentProgress", String.valueOf(totalCount));
            int percent = 100*words.size() / totalCount;
            tv_progress.setText(percent + "%");
            cprogress.setProgress(percent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener, or attaching throws.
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
        // After this, every listener call in the class is skipped, including those from handler
        // messages that arrive late.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // Pull to refresh only stops the spinner and loads nothing.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Implemented by the hosting context. It opens the next screens, shows the progress and error
     * dialogs, and manages the toolbar.
     */
    public interface OnFragmentInteractionListener {
        void onOpenChooseMetodikFragment(int dictionaryId, int divisionId);
        void onOpenRootMetodikFragment(int dictionaryId, int divisionId);
        void setToolBarIcon(int res);
        void showVolleyErrorDialog(int color);
        void onShowProgressDialog();
        void onDismissProgressDialog();
        void removeToolbarMenu();
    }
}
