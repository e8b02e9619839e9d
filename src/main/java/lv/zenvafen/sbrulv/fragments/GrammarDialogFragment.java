/*
 * Shows the grammar module's list of dialogs, built by a two-step request chain that the host
 * activity carries out. On view creation and on each resume, the fragment shows a progress dialog
 * and asks the host to load dictionaries for moduleIds. The ApiUpdateDictionaryList event yields
 * dictionary ids, which go back to the host's loadItemList. The ApiUpdateItemListSuccess event
 * yields items that are saved locally, filtered to top-level entries, sorted and bound to the
 * list. A VolleyErrorBase event closes the progress dialog and asks for an error dialog, and a tap
 * opens a bought item or asks the host for the subscribe screen.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.GrammarDialogAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.GrammarDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrammarDialogFragment extends EventBusFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; each call to the host is guarded by
     * a null check, so events or taps while detached never reach it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Read back from the "audioModuleId" argument and sent unchanged to loadDictionaryList.
     */
    private ArrayList<Integer> moduleIds;
    /**
     * Position in dialogsList of the highlighted row, -1 until the first tap; each tap deselects
     * the old row before selecting the new one, so at most one row is marked.
     */
    private int currentSelectedDialog = -1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    private GrammarDialogAdapter grammarDialogAdapter;
    /**
     * Dictionary ids from the last dictionary response, in the order names() listed the keys.
     */
    private int[] ids;
    /**
     * Top-level dialogs being shown; replaced by a new list on each item response and indexed by
     * list positions in the click handler.
     */
    private ArrayList<GrammarDialog> dialogsList;

    public GrammarDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Module ids travel in the arguments bundle so onCreate can read them back even when the
     * fragment is recreated.
     */
    public static GrammarDialogFragment newInstance(ArrayList<Integer> moduleIds) {
        GrammarDialogFragment fragment = new GrammarDialogFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("audioModuleId", moduleIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            moduleIds = getArguments().getIntegerArrayList("audioModuleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grammar_dialog, container, false);

        ImageView image = (ImageView) view.findViewById(R.id.moduleImage);
        image.setImageResource(R.drawable.grammatika_module_inage_grammatika);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only clears the spinner; reloading is done by onCreateView and onResume,
                // not here.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    if (currentSelectedDialog >= 0) {
                        dialogsList.get(currentSelectedDialog).setSelected(false);
                    }
                    currentSelectedDialog = position;
                    dialogsList.get(currentSelectedDialog).setSelected(true);
                    // An item with bought 0 is locked and leads to the subscribe screen; any other
                    // value opens it. The dictionary string must be a decimal integer, or parseInt
                    // throws NumberFormatException here.
                    if (dialogsList.get(position).getBought() == 0) {
                        mListener.showSubscribeActivity();
                    } else {
                        mListener.onShowGrammarDialogItemActivity(dialogsList.get(position).getId(), Integer.parseInt(dialogsList.get(position).getDictionary()), dialogsList.get(position).getName());
                    }
                    // Redraws the rows so the selection flags set above show.
                    grammarDialogAdapter.notifyDataSetChanged();
                }
            }
        });

        // Starts the request chain; its results arrive as the events handled below, which end by
        // building the adapter.
        if (mListener != null) {
            showProgressDialog();
            mListener.loadDictionaryList(moduleIds);
        }
        return view;

    }

    public void showProgressDialog(){
        if(mListener != null){
            mListener.onShowProgressDialog();
        }
    }

    public void dismissProgressDialog(){
        if(mListener != null){
            mListener.onDismissProgressDialog();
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

    /**
     * Runs on the main thread. Expects result.dictionaries to be an object of objects that each
     * hold an integer id, e.g. {"a":{"id":3},"b":{"id":7}} gives ids [3, 7] in the order names()
     * lists the keys.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateDictionaryList(ApiUpdateDictionaryList event){
        Log.i("GrammarDialogFragment", event.getResponse().toString());
        try {
            JSONObject resultObject = event.getResponse().getJSONObject("result").getJSONObject("dictionaries");
            // names() is null for an empty object, so an empty id list is sent on.
            JSONArray jsonNames = resultObject.length() > 0 ? resultObject.names() : new JSONArray();
            ids = new int[jsonNames.length()];
            for (int i = 0; i < jsonNames.length(); i++){
                JSONObject currentObject = resultObject.getJSONObject(jsonNames.get(i).toString());
                int dictionaryId = currentObject.getInt("id");
                this.ids[i] = dictionaryId;

            }
            // The item request goes out only when the parse succeeded; a JSON error closes the
            // progress dialog instead.
            if (mListener != null) {
                mListener.loadItemList(ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * The progress dialog closes first, so it closes even when parsing fails. Expects result.help
     * to be an array of objects with id, dictionary, content, name, bought and parent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event){
        dismissProgressDialog();
        try {
            Log.i("GrammarResponse", event.getResponse().toString());
            JSONObject resultObject = event.getResponse().getJSONObject("result");
            JSONArray itemArray =  resultObject.getJSONArray("help");
            dialogsList = new ArrayList<>();

            for(int i = 0; i < itemArray.length(); i++){
                JSONObject itemObject = itemArray.getJSONObject(i);
                int id = itemObject.getInt("id");
                String dictionary = itemObject.getString("dictionary");
                String content = itemObject.getString("content");
                String name = itemObject.getString("name");
                Log.i("Name", name);
                int bought = itemObject.getInt("bought");
                String parent = itemObject.getString("parent");
                Log.i("Parent", parent);
                // Upserts into local storage by id: new rows get the server id set explicitly,
                // while existing rows refresh only bought, name and content and keep their stored
                // dictionary and parent. The item fragments later read this saved content by id.
                GrammarDialog grammarDialog = GrammarDialog.findById(GrammarDialog.class, id);
                if(grammarDialog == null){
                    grammarDialog = new GrammarDialog(dictionary, name, content, parent, bought);
                    grammarDialog.setId((long) id);
                }else {
                    grammarDialog.setBought(bought);
                    grammarDialog.setName(name);
                    grammarDialog.setContent(content);
                }

                grammarDialog.save();
                // Only entries whose parent is the text "null", which getString yields for a JSON
                // null, are top-level and listed; child entries are still saved above for later
                // lookup.
                if(parent.equals("null")) {
                    dialogsList.add(grammarDialog);
                }
            }
            Log.i("dialogList", String.valueOf(dialogsList.size()));
            // Bought descending, then name ignoring case: bought 1 "Verbs" comes before bought 0
            // "Articles", and bought-0 items "b" and "A" end up as "A", "b".
            Collections.sort(dialogsList, new Comparator<GrammarDialog>() {
                @Override
                public int compare(GrammarDialog lhs, GrammarDialog rhs) {
                    if (lhs.getBought() > rhs.getBought()) {
                        return -1;
                    } else if (lhs.getBought() < rhs.getBought()) {
                        return 1;
                    } else {
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                }
            });

            // A new adapter is built on each response; row taps become possible only after this,
            // so dialogsList is set before the click handler reads it.
            grammarDialogAdapter = new GrammarDialogAdapter(dialogsList);
            listView.setAdapter(grammarDialogAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        dismissProgressDialog();
        if (mListener != null) {
            // The grammar color tints the error dialog.
            mListener.showVolleyErrorDialog(ContextCompat.getColor(App.getInstance(), R.color.color_grammar_main));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the full load on each resume, including the first, right after onCreateView
        // started the same request.
        if(mListener != null){
            mListener.onShowProgressDialog();
            mListener.loadDictionaryList(moduleIds);
        }
    }

    /**
     * Implemented by the host activity, and onAttach throws RuntimeException when it is not. The
     * host is expected to answer loadDictionaryList and loadItemList with the events handled
     * above.
     */
    public interface OnFragmentInteractionListener {
        void onShowGrammarDialogItemActivity(Long id, int dictionaryId, String name);
        void loadDictionaryList(ArrayList<Integer> moduleIds);
        void loadItemList(int[] ids);
        void onShowProgressDialog();
        void onDismissProgressDialog();
        void showVolleyErrorDialog(int color);
        void showSubscribeActivity();
    }

}
