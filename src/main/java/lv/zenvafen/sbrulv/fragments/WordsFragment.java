/*
 * Shows the list of word modules fetched from a server and keeps a local copy of each module in
 * the database. When the view is created and on every resume, the fragment asks the host activity,
 * through OnFragmentInteractionListener, to show a progress dialog and request the module list.
 * The reply arrives later as an ApiUpdateModuleList event, which saves or updates each module,
 * sorts the shared modules list and refreshes its adapter. A VolleyErrorBase event instead closes
 * the dialog and asks the host for an error dialog. Tapping a row hands that module's fields back
 * to the host.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.ModuleWordsAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.WordsModule;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsFragment extends EventBusFragment {


    /**
     * Host activity, set in onAttach and cleared in onDetach; every call on it is null-checked
     * because it is null outside that span.
     */
    private OnFragmentInteractionListener mListener;
    private ListView listView;
    private ModuleWordsAdapter moduleWordsAdapter;
    /**
     * Backing list handed to the adapter; onApiUpdateModuleList clears and refills this same
     * object rather than replacing it, so the reference given to the adapter stays the one that is
     * shown.
     */
    private ArrayList<WordsModule> modules;
    private ArrayList<Integer> colors;
    private SwipeRefreshLayout refreshLayout;

    public WordsFragment() {
        // Required empty public constructor
    }

    public static WordsFragment newInstance() {
        WordsFragment fragment = new WordsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_words, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        refreshLayout.setColorSchemeResources(
                R.color.color_audio_orange,
                R.color.color_audio_orange,
                R.color.color_audio_orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swiping only stops the spinner; fresh data is requested in onCreateView and
                // onResume, not here.
                refreshLayout.setRefreshing(false);
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // position indexes modules directly, so a tapped row resolves against the
                    // order sorted in onApiUpdateModuleList.
                    mListener.showWordsModuleActivity(
                            modules.get(position).getWordsModuleId(),
                            modules.get(position).getName(),
                            modules.get(position).getDescription(),
                            modules.get(position).getColor(),
                            modules.get(position).getBought()
                    );
                }
            }
        });

        modules = new ArrayList<>();

        // Nine palette colours are handed to the adapter along with the modules.
        colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color1));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color2));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color3));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color4));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color5));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color6));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color7));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color8));
        colors.add(ContextCompat.getColor(inflater.getContext(), R.color.color9));

        moduleWordsAdapter = new ModuleWordsAdapter(modules, colors);
        listView.setAdapter(moduleWordsAdapter);

        // onAttach has already run by this point in the fragment lifecycle, so the listener is
        // normally set and the request goes out at once; the result comes back through
        // onApiUpdateModuleList.
        showProgressDialog();
        if (mListener != null)
            mListener.onUpdateModuleList();

        return view;
    }

    public void showProgressDialog() {
        if (mListener != null)
            mListener.onShowProgressDialog();
    }

    public void dismissProgressDialog() {
        if (mListener != null)
            mListener.onDismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateModuleList(ApiUpdateModuleList event) {
        dismissProgressDialog();
        // Clearing first makes each reply replace the list instead of appending to it; if a
        // JSONException is thrown below, the list stays cleared or partly filled and the adapter
        // is not notified.
        modules.clear();

        try {
            JSONObject result = event.getResponse().getJSONObject("result");
            // names() is null when the result object has no entries
            JSONArray keys = result.names();
            // Entries are visited in the order names() returns them; that order does not matter
            // because the list is sorted afterwards.
            for (int i = 0; keys != null && i < keys.length(); i++) {
                JSONObject object = result.getJSONObject(keys.get(i).toString());
                int type_parent = object.getInt("type_parent");
                // Only entries with type_parent 1 become modules; entries with any other value are
                // skipped.
                if (type_parent == 1) {

                    int moduleId = object.getInt("id");
                    String name = object.getString("name");
                    String long_name = object.getString("long_name");
                    String description = object.getString("description");
                    String android_id = object.getString("android_id");
                    int type_sub = 0;
                    int enabled = object.getInt("enabled");
                    // bought may be absent and then counts as 0, while the other fields are
                    // required; a missing one throws and ends the whole loop.
                    int bought = object.optInt("bought", 0);


                    Log.i("moduleId | name", moduleId + " | " + name);

                    // The row id is set to the server id when the row is created, so looking up by
                    // moduleId finds the module saved from an earlier reply and updates it rather
                    // than duplicating it.
                    WordsModule module = WordsModule.findById(WordsModule.class, moduleId);
                    if (module == null) {
                        module = new WordsModule(moduleId, name, long_name, description, android_id, type_parent, type_sub, enabled, bought);
                        module.setId((long) moduleId);
                        module.save();
                    } else {
                        module.setWordsModuleId(moduleId);
                        module.setName(name);
                        module.setLongName(long_name);
                        module.setDescription(description);
                        module.setAndroidId(android_id);
                        module.setType_parent(type_parent);
                        module.setType_sub(type_sub);
                        module.setEnabled(enabled);
                        module.setBought(bought);
                        module.save();
                    }

                    modules.add(module);
                }
            }

            // Modules with the higher bought value come first, then names in case-insensitive
            // order: 'zoo' with bought 1, 'banana' with 0 and 'Apple' with 0 sort as zoo, Apple,
            // banana.
            Collections.sort(modules, new Comparator<WordsModule>() {
                public int compare(WordsModule m1, WordsModule m2) {
                    int b1 = m1.getBought();
                    int b2 = m2.getBought();
                    if (b1 > b2) return -1;
                    if (b1 < b2) return 1;
                    return m1.getName().compareToIgnoreCase(m2.getName());
                }
            });

            moduleWordsAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        // Closes the dialog opened before the request, then asks the host for an error dialog in
        // the orange accent colour.
        dismissProgressDialog();
        if (mListener != null) {
            mListener.showVolleyErrorDialog(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is fetched and sorted again each time;
        // on the first show the list is requested both from onCreateView and from here.
        if (mListener != null) {
            mListener.onShowProgressDialog();
            mListener.onUpdateModuleList();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other context fails at once with a
        // RuntimeException.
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
     * Callbacks the host activity provides: opening a module, starting the list request, and
     * showing or hiding the progress and error dialogs.
     */
    public interface OnFragmentInteractionListener {
        void showWordsModuleActivity(int id, String name, String description, int color, int bought);

        void onUpdateModuleList();

        void onShowProgressDialog();

        void onDismissProgressDialog();

        void showVolleyErrorDialog(int color);
    }
}
