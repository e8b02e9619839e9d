/*
 * Shows a list of phrase-book dialogs for a set of audio modules, loaded in two chained requests
 * through the host activity. Opening or resuming the view first asks the host for the dictionary
 * list for the module ids. The dictionary reply yields dictionary ids, and those ids are sent back
 * to the host to fetch the dialogs. The dialog reply is merged into locally stored
 * AudioCourseDialog records, sorted, and bound to the list. Tapping a row either opens that dialog
 * or, if it is not bought, sends the user to subscribe.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.AudioCourseDialogAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.AudioCourseDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPhraseBookFragment extends EventBusFragment {

    /**
     * Backing list for the adapter, replaced by each dialog reply that is read whole. It stays
     * null until the first such reply, which is also when the adapter is first set, so row clicks
     * can only happen after it exists.
     */
    private ArrayList<AudioCourseDialog> dialogsList;
    private ArrayList<Integer> audioModuleId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView                       listView;
    private OnFragmentInteractionListener   mListener;
    private AudioCourseDialogAdapter        audioCourseDialogAdapter;
    private int                             imageResource;
    /**
     * Dictionary ids from the latest dictionary reply, in the order the JSON object reports its
     * keys.
     */
    private int[]                           ids;
    /**
     * Index into dialogsList of the highlighted row; -1 means no row has been tapped yet.
     */
    private int                             currentSelectedAudioModule = -1;
    private String                          title;

    public AudioPhraseBookFragment() {
    }

    /**
     * Packs the constructor data into the arguments Bundle, which onCreate reads back, so it
     * survives when the fragment is recreated.
     */
    public static AudioPhraseBookFragment newInstance(ArrayList<Integer>  audioModuleId, String title, int imageResource) {
        AudioPhraseBookFragment fragment = new AudioPhraseBookFragment();
        Bundle                  arguments = new Bundle();

        arguments.putIntegerArrayList("audioModuleId", audioModuleId);
        arguments.putInt("imageResource", imageResource);
        arguments.putString("title", title);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            audioModuleId = getArguments().getIntegerArrayList("audioModuleId");
            imageResource = getArguments().getInt("imageResource");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_course, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_audio_orange);
        // Pull-to-refresh loads nothing here; it only hides the spinner at once.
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

                // The click does nothing while detached, so selection and navigation both need a
                // host.
                if (mListener != null) {
                    // Clears the flag on the previously tapped item so that at most one item is
                    // flagged as selected.
                    if (currentSelectedAudioModule >= 0) {
                        dialogsList.get(currentSelectedAudioModule).setSelected(false);
                    }

                    currentSelectedAudioModule = position;
                    dialogsList.get(currentSelectedAudioModule).setSelected(true);

                    // Only bought == 1 opens the dialog; any other value, including 0, routes to
                    // the subscribe screen.
                    if(dialogsList.get(currentSelectedAudioModule).getBought() == 1) {
                        mListener.openAudioCourseDialogItemFragment(dialogsList.get(position).getId(),
                                                                    dialogsList.get(position).getTitle());
                    } else {
                    mListener.showSubscribeActivity();
                    }
                    // Redraws rows so the changed selected flags become visible.
                    audioCourseDialogAdapter.notifyDataSetChanged();
                }
            }
        });

        ImageView moduleImage = (ImageView) view.findViewById(R.id.moduleImage);
        moduleImage.setImageResource(imageResource);

        // The dictionary request is also sent again from onResume, which runs right after this on
        // first display.
        showProgressDialog();
        if (mListener != null) {
            mListener.loadDictionaryList(audioModuleId);
        }

        return view;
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
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.setActionBarTitle(title);
            mListener.onShowProgressDialog();
            mListener.loadDictionaryList(audioModuleId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface; attaching to any other context
        // fails immediately.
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
        // Cleared so that late events and clicks after detach do not call into an old activity;
        // every use checks for null.
        mListener = null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateDictionaryList(ApiUpdateDictionaryList event) {
        dismissProgressDialog();
        Log.i("AudioCourseFragment", event.getResponse().toString());
        try {
            JSONObject        dictionaries = event.getResponse().getJSONObject("result")
                    .getJSONObject("dictionaries");
            // names() is null for an empty object, so an empty id list is sent on.
            JSONArray         keys = dictionaries.length() > 0 ? dictionaries.names() : new JSONArray();

                ids = new int[keys.length()];
            for (int i = 0; i < keys.length(); i++) {
                JSONObject dictionary = null;
                int        modId = 0;

                dictionary = dictionaries.getJSONObject(keys.get(i).toString());
                modId = dictionary.getInt("id");
                    ids[i] = modId;
            }
            if (mListener != null) {
                mListener.loadItemList(ids);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event) {
        try {
            Log.i("AudioModuleDescription", event.getResponse().toString());
            JSONArray dialogs = event.getResponse()
                                    .getJSONObject("result")
                                    .getJSONArray("dialogs");
            Log.i("Dialogs", dialogs.toString());

            Log.i("Dialogs", String.valueOf(dialogs.length()));

            // Filled apart from the field, which the adapter and the selection index keep until the
            // whole reply is read.
            ArrayList<AudioCourseDialog> dialogsList = new ArrayList<>();
            for (int i = 0; i < dialogs.length(); i++) {
                JSONObject         js = dialogs.getJSONObject(i);
                int                id = js.getInt("id");
                int                audioModuleId = js.getInt("dictionary");
                String             title = js.getString("title");
                int                bought = js.getInt("bought");
                String             soundName = js.getString("sound");
                String             text = js.getString("text");
                AudioCourseDialog  dialog = AudioCourseDialog.findById(AudioCourseDialog.class, id);

                if(dialog == null) {
                    dialog = new AudioCourseDialog(audioModuleId, title, text, soundName, bought);
                    dialog.setId((long) id);
                }else {
                    dialog.setBought(bought);
                    dialog.setSoundName(soundName);
                    dialog.setText(text);
                }

                dialog.save();
                dialogsList.add(dialog);
            }
            // Bought dialogs first, then by title prefix and trailing number
            Collections.sort(dialogsList, new Comparator<AudioCourseDialog>() {
                // The reluctant first group takes the shortest prefix, leaving any trailing digits
                // to group 2 and an optional final '+' outside both groups. For example, "Dialog
                // 12+" splits into "Dialog " and "12". "Intro" splits into "Intro" and null, and
                // null is then treated as 0.
                private final Pattern pattern    = Pattern.compile("^(.*?)(\\d+)?[+]?$");

                @Override
                public int compare(AudioCourseDialog o1, AudioCourseDialog o2) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    // A higher bought value sorts earlier, so bought dialogs come before locked
                    // ones.
                    if(o1.getBought() > o2.getBought()) {
                        return -1;
                    }else if(o1.getBought() < o2.getBought()) {
                        return 1;
                    }
                    Matcher m1 = pattern.matcher(o1.getTitle());
                    Matcher m2 = pattern.matcher(o2.getTitle());
                    Integer i1 = 0, i2 = 0;
                    int     compare;

                    m1.find();
                    m2.find();
                    if (m1.group(2) != null) {
                        i1 = Integer.parseInt(m1.group(2));
                    }
                    if (m2.group(2) != null) {
                        i2 = Integer.parseInt(m2.group(2));
                    }
                    compare = m1.group(1).compareToIgnoreCase(m2.group(1));
                    // Equal prefixes are ordered by number rather than by text. For example,
                    // "Dialog 2" and "Dialog 10" compare 2 against 10, so 2 comes first, whereas a
                    // plain string compare would put "10" first.
                    return (compare == 0) ? i1.compareTo(i2) : compare;
                }
            });
            // A new adapter replaces the old one on every reply, and the selection starts afresh.
            this.dialogsList = dialogsList;
            currentSelectedAudioModule = -1;
            audioCourseDialogAdapter = new AudioCourseDialogAdapter(dialogsList);
            listView.setAdapter(audioCourseDialogAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both success and a JSONException, so the spinner never stays up because of
        // this reply.
        dismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        // Tints the error dialog with the same orange used by this screen's refresh indicator.
        dismissProgressDialog();
        if (mListener != null) {
            mListener.showVolleyErrorDialog(
                    ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
        }
    }

    /**
     * Callbacks the host activity provides. The fragment performs no network work itself; it only
     * asks the host to load data and receives the results as bus events.
     */
    public interface OnFragmentInteractionListener {

        void onShowProgressDialog();

        void onDismissProgressDialog();

        void loadItemList(int[] dictionaryIds);

        void loadDictionaryList(ArrayList<Integer> audioModuleId);

        void openAudioCourseDialogItemFragment(long id, String title);

        void showVolleyErrorDialog(int color);

        void setActionBarTitle(String title);

        void showSubscribeActivity();
    }
}
