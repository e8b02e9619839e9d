/*
 * Lists the phonetics module's top-level help entries and sends a tap to a subscription screen, an
 * alphabet screen or a text screen. The host activity must implement OnFragmentInteractionListener
 * and does the network work. onCreateView and onResume ask it to load the dictionary list for the
 * module ids. The dictionary-list event turns that response into dictionary ids for loadItemList,
 * and the item-list event saves each entry locally, keeps the top-level ones, sorts them and binds
 * the adapter. A progress dialog opens before loading and closes when the item list arrives, when
 * the dictionary response can't be parsed, or on a network error event.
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
import lv.zenvafen.sbrulv.adapters.PhoneticsDialogAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.PhoneticsDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneticsDialogFragment extends EventBusFragment {

    /**
     * Dictionary ids from the last dictionary-list response, in the order of that response's keys,
     * handed to loadItemList.
     */
    private int[] ids;
    /**
     * The host activity, set in onAttach and cleared in onDetach; every call through it is
     * null-checked, so work that runs after onDetach does nothing.
     */
    private OnFragmentInteractionListener mListener;
    private PhoneticsDialogAdapter phoneticsDialogAdapter;
    /**
     * Entries shown in the list; rebuilt from scratch on each item-list response, so it is null
     * until the first one arrives.
     */
    private ArrayList<PhoneticsDialog> dialogsList;
    private ListView listView;
    private ArrayList<Integer> moduleIds;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Position in dialogsList of the highlighted row; -1 means no row has been tapped yet.
     */
    private int currentSelectedDialog = -1;

    public PhoneticsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the module ids in the arguments bundle under "audioModuleId" so they survive the system
     * recreating the fragment; onCreate reads them back.
     */
    public static PhoneticsDialogFragment newInstance(ArrayList<Integer> moduleIds) {
        PhoneticsDialogFragment fragment = new PhoneticsDialogFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("audioModuleId", moduleIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Left null when the fragment has no arguments, and then passed as null to
            // loadDictionaryList.
            moduleIds = getArguments().getIntegerArrayList("audioModuleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grammar_dialog, container, false);
        ImageView moduleImage = (ImageView) view.findViewById(R.id.moduleImage);
        moduleImage.setImageResource(R.drawable.grammatika_module_image_phonetics);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        // Pull-to-refresh only hides the spinner again; it does not reload anything.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mListener != null) {

                    // Clears the old highlight before marking the new row, so at most one entry is
                    // selected; the flag is set even when the tap leads to the subscription
                    // screen.
                    if (currentSelectedDialog >= 0) {
                        dialogsList.get(currentSelectedDialog).setSelected(false);
                    }

                    currentSelectedDialog = position;

                    dialogsList.get(currentSelectedDialog).setSelected(true);

                    // An entry whose bought value is 0 is locked and opens the subscription screen
                    // instead of its content.
                    if (dialogsList.get(position).getBought() == 0) {
                        mListener.showSubscribeActivity();
                    } else {
                        long dialogId = dialogsList.get(position).getId();
                        String title = dialogsList.get(position).getName();

                        // Entry 54 opens the alphabet screen with dictionary id -13 instead of the
                        // text screen; both constants are passed through unchanged.
                        if (dialogId == 54) {
                            mListener.showPhoneticsAlphabetFragment(dialogId, -13, title);
                        } else {
                            // The entry's dictionary is stored as a string and is parsed to an int
                            // here for the text screen.
                            mListener.showPhoneticsDialogTextActivity(dialogId, Integer.parseInt(dialogsList.get(position).getDictionary()), title);
                        }
                    }


                    // Redraws the rows so the moved highlight shows.
                    phoneticsDialogAdapter.notifyDataSetChanged();
                }

            }
        });
        // Starts step one of the load; the results come back through the subscribed event methods
        // below.
        if (mListener != null) {
            showProgressDialog();
            mListener.loadDictionaryList(moduleIds);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again each time the fragment resumes, so the list is refreshed whenever the screen
        // comes back into view.
        if (mListener != null) {
            mListener.onShowProgressDialog();
            mListener.loadDictionaryList(moduleIds);
        }
    }

    public void showProgressDialog() {
        if (mListener != null) {
            mListener.onShowProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (mListener != null) {
            mListener.onDismissProgressDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once if the host doesn't implement the listener, so mListener is null only
        // before attach or after detach.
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
     * First step of the load: collects the ids of every dictionary in result.dictionaries and
     * requests their entries. A malformed response is logged and closes the progress dialog, and
     * the list stays as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateDictionaryList(ApiUpdateDictionaryList event) {
        Log.i("GrammarDialogFragment", event.getResponse().toString());

        try {
            JSONObject result = event.getResponse().getJSONObject("result");
            JSONObject dictionaries = result.getJSONObject("dictionaries");
            // names() is null for an empty object, so an empty id list is sent on.
            JSONArray names = dictionaries.length() > 0 ? dictionaries.names() : new JSONArray();
            ids = new int[names.length()];
            for (int i = 0; i < names.length(); i++) {
                // Each key of "dictionaries" maps to an object whose "id" is used, not the key
                // itself: {"a":{"id":7},"b":{"id":9}} gives ids [7, 9] in the order names()
                // returns.
                int dictionaryId = dictionaries.getJSONObject(names.get(i).toString()).getInt("id");
                ids[i] = dictionaryId;
            }


            // Step two asks for the entries of all collected dictionaries; an empty id array is
            // still sent.
            if (mListener != null) {
                mListener.loadItemList(ids);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event) {
        // Closed first, so the progress dialog goes away even if the parsing below fails.
        dismissProgressDialog();

        try {
            Log.i("PhoneticsDialogFragment", event.getResponse().toString());
            JSONObject result = event.getResponse().getJSONObject("result");
            JSONArray dialogArray = result.getJSONArray("help");
            // A new list replaces the old one, and a new adapter is built over it further down.
            dialogsList = new ArrayList<>();
            for (int i = 0; i < dialogArray.length(); i++) {
                JSONObject dialog = dialogArray.getJSONObject(i);
                Log.i("Names", dialog.names().toString());
                Log.i("diolog" + i, dialog.toString());
                int helpId = dialog.getInt("id");
                // Every field is read with a get method, so one entry missing a key throws
                // JSONException, which stops the loop and leaves the list view's old adapter in
                // place.
                String dictionary = dialog.getString("dictionary");
                String content = dialog.getString("content");
                String parent = dialog.getString("parent");
                String name = dialog.getString("name");
                int bought = dialog.getInt("bought");


                // Upsert into the local store keyed by the server id. A new record gets all fields
                // and the server id. An existing record only has bought, name and content
                // refreshed and keeps its stored parent and dictionary.
                PhoneticsDialog phoneticsDialog = PhoneticsDialog.findById(PhoneticsDialog.class, helpId);
                if (phoneticsDialog == null) {
                    phoneticsDialog = new PhoneticsDialog(name, content, parent, dictionary, bought);
                    phoneticsDialog.setId((long) helpId);
                } else {
                    phoneticsDialog.setBought(bought);
                    phoneticsDialog.setName(name);
                    phoneticsDialog.setContent(content);
                }

                // Saved for every entry, child entries included, so the text fragments, which read
                // entries by id from the store, can find them.
                phoneticsDialog.save();

                // Only top-level entries are listed
                if (parent.equals("null")) {
                    this.dialogsList.add(phoneticsDialog);
                }
            }
            Log.i("dialogList", String.valueOf(dialogsList.size()));
            // Bought entries first, then by name
            Collections.sort(dialogsList, new Comparator<PhoneticsDialog>() {
                @Override
                public int compare(PhoneticsDialog lhs, PhoneticsDialog rhs) {
                    // Higher bought values come first, and ties go by case-insensitive name: (1,
                    // "Zeta") sorts before (0, "Alpha"), and (0, "beta") before (0, "Gamma").
                    if (lhs.getBought() > rhs.getBought()) return -1;
                    if (lhs.getBought() < rhs.getBought()) return 1;
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            phoneticsDialogAdapter = new PhoneticsDialogAdapter(dialogsList);
            // Row clicks index into dialogsList, which is the same list this adapter shows.
            listView.setAdapter(phoneticsDialogAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        // On a network error the dialog is closed and the host shows an error dialog tinted with
        // the grammar colour.
        dismissProgressDialog();
        if (mListener != null) {
            mListener.showVolleyErrorDialog(ContextCompat.getColor(App.getInstance(), R.color.color_grammar_main));
        }
    }


    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onShowProgressDialog();

        void onDismissProgressDialog();

        void loadDictionaryList(ArrayList<Integer> moduleIds);

        /**
         * Called with the ids collected in onApiUpdateDictionaryList, which may be an empty array.
         */
        void loadItemList(int[] ids);

        void showPhoneticsAlphabetFragment(Long dialogId, int dictionaryId, String name);

        void showVolleyErrorDialog(int color);

        /**
         * Called when a locked entry (bought 0) is tapped.
         */
        void showSubscribeActivity();

        void showPhoneticsDialogTextActivity(Long dialogId, int dictionaryId, String name);

    }
}
