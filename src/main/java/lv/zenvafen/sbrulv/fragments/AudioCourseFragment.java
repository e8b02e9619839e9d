/*
 * Lists the dialogs of a set of audio modules under the module image, and opens a dialog only when
 * it is bought. Loading is a two-step chain through the host. The module ids go to
 * loadDictionaryList, and the ApiUpdateDictionaryList reply yields dictionary ids that are passed
 * to loadItemList. The ApiUpdateItemListSuccess reply then yields the dialogs, which are saved
 * locally, sorted and shown. The chain starts when the view is created and again on every resume,
 * and the progress dialog stays open until the item reply or an error. A tap either hands the
 * dialog's id and title to the host or asks it to show the subscription screen.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AudioCourseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioCourseFragment extends EventBusFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown dialogs in sorted order; positions in the list view index into this list.
     */
    private ArrayList<AudioCourseDialog> dialogsList;
    /**
     * Index of the highlighted dialog, or -1; it is reset whenever a new list replaces the old
     * one.
     */
    private int currentSelectedAudioModule = -1;
    private AudioCourseDialogAdapter audioCourseDialogAdapter;
    /**
     * Dictionary ids from the last ApiUpdateDictionaryList reply, in the order that names()
     * returned them.
     */
    private int ids[];
    /**
     * Drawable id shown in the header image.
     */
    private int imageResource;
    /**
     * Module ids from the arguments, passed to loadDictionaryList on each load.
     */
    private ArrayList<Integer> audioModuleId;

    public AudioCourseFragment() {
        // Required empty public constructor
    }

    public static AudioCourseFragment newInstance(ArrayList<Integer> audioModuleId, int imageResource) {
        AudioCourseFragment fragment = new AudioCourseFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("audioModuleId", audioModuleId);
        args.putInt("imageResource", imageResource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            audioModuleId = getArguments().getIntegerArrayList("audioModuleId");
            imageResource = getArguments().getInt("imageResource");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_course, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_audio_orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner; reloading happens on resume.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a host, taps do nothing, not even the highlight.
                if (mListener != null) {

                    if (currentSelectedAudioModule >= 0) {
                        dialogsList.get(currentSelectedAudioModule).setSelected(false);
                    }

                    currentSelectedAudioModule = position;
                    dialogsList.get(currentSelectedAudioModule).setSelected(true);

                    // Only a bought value of exactly 1 opens the dialog. Any other value sends the
                    // user to subscribe, although the row is still highlighted.
                    if (dialogsList.get(currentSelectedAudioModule).getBought() == 1) {
                        mListener.openAudioCourseDialogItemFragment(
                                dialogsList.get(position).getId(),
                                dialogsList.get(position).getTitle()
                        );
                    } else {
                        mListener.showSubscribeActivity();
                    }

                    audioCourseDialogAdapter.notifyDataSetChanged();
                }
            }
        });
        ImageView iv_moduleImage = view.findViewById(R.id.moduleImage);
        iv_moduleImage.setImageResource(imageResource);
        // The progress dialog stays up across both requests until onApiUpdateItemListSuccess or an
        // error closes it.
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

    /**
     * A host that does not implement the listener fails at once with a RuntimeException.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {

            // Every return to this screen resets the toolbar title and repeats the whole load
            // chain, so bought flags from the server are read again.
            mListener.onSetToolbarTitle();
            mListener.onShowProgressDialog();
            mListener.loadDictionaryList(audioModuleId);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateDictionaryList(ApiUpdateDictionaryList event) {
        try {
            // Expects result.dictionaries to be an object whose values each carry an id; for
            // {'a':{'id':4},'b':{'id':9}} the ids are 4 and 9. A missing key throws a
            // JSONException, which closes the progress dialog, and no item request is made.
            JSONObject result = event.getResponse().getJSONObject("result");
            JSONObject dictionaries = result.getJSONObject("dictionaries");
            // names() is null for an empty object, so an empty id list is sent on.
            JSONArray names = dictionaries.length() > 0 ? dictionaries.names() : new JSONArray();
            ids = new int[names.length()];
            for (int i = 0; i < names.length(); i++) {


                JSONObject object = dictionaries.getJSONObject(names.get(i).toString());
                int id = object.getInt("id");
                ids[i] = id;
            }
            if (mListener != null) {

                // The progress dialog is left open for the item request.
                mListener.loadItemList(ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event) {
        // Closed first, so a malformed reply still leaves no spinner; if parsing fails, the
        // previous list stays on screen.
        dismissProgressDialog();
        try {
            JSONObject result = event.getResponse().getJSONObject("result");
            JSONArray dialogs = result.getJSONArray("dialogs");
            // Filled apart from the field, which the adapter and the selection index keep until the
            // whole reply is read.
            ArrayList<AudioCourseDialog> dialogsList = new ArrayList<>();

            for (int i = 0; i < dialogs.length(); i++) {
                // Each of id, dictionary, title, bought, sound and text is required; one missing
                // key aborts the whole list.
                JSONObject object = dialogs.getJSONObject(i);
                int id = object.getInt("id");
                int dictionary = object.getInt("dictionary");
                String title = object.getString("title");
                int isBought = object.getInt("bought");
                String sound = object.getString("sound");
                String text = object.getString("text");

                // Dialogs are stored under the server id. A known dialog gets its bought flag,
                // sound name and text updated while keeping its title and dictionary; a new one is
                // created with an empty byte array. Either way it is saved, so the dialog screen
                // can find it by id.
                AudioCourseDialog audioCourseDialog = AudioCourseDialog.findById(AudioCourseDialog.class, (long) id);
                if (audioCourseDialog == null) {
                    audioCourseDialog = new AudioCourseDialog(dictionary, title, text, sound, isBought, new byte[0]);
                    audioCourseDialog.setId((long) id);
                } else {
                    audioCourseDialog.setBought(isBought);
                    audioCourseDialog.setSoundName(sound);
                    audioCourseDialog.setText(text);
                }
                audioCourseDialog.save();
                dialogsList.add(audioCourseDialog);

            }

            // Dialogs with a higher bought value come first. Ties compare the title prefix,
            // ignoring case, and then the trailing number, so 'Dialog 9' sorts before 'Dialog 10',
            // unlike plain text order.
            Collections.sort(dialogsList, new Comparator<AudioCourseDialog>() {


                // Group 1 is the shortest prefix and group 2 the trailing digits, if any, and one
                // trailing '+' is dropped; 'Dialog 12+' gives 'Dialog ' and 12. The pattern is
                // compiled once per sort, not once per comparison.
                Pattern pattern = Pattern.compile("^(.*?)(\\d+)?[+]?$");

                @Override
                public int compare(AudioCourseDialog lhs, AudioCourseDialog rhs) {

                    if (rhs == null)
                        return 1;
                    if (lhs == null)
                        return -1;

                    if (lhs.getBought() > rhs.getBought())
                        return -1;
                    if (lhs.getBought() < rhs.getBought()) {
                        return 1;
                    }

                    Matcher leftMatcher = pattern.matcher(lhs.getTitle());
                    Matcher rightMatcher = pattern.matcher(rhs.getTitle());

                    leftMatcher.find();
                    rightMatcher.find();


                    // A title without a trailing number ranks as 0 within its prefix.
                    Integer leftNumber = 0;
                    Integer rightNumber = 0;

                    if (leftMatcher.group(2) != null)
                        leftNumber = Integer.parseInt(leftMatcher.group(2));
                    if (rightMatcher.group(2) != null)
                        rightNumber = Integer.parseInt(rightMatcher.group(2));

                    int result = new String(leftMatcher.group(1)).compareToIgnoreCase(new String(rightMatcher.group(1)));

                    if (result == 0) {
                        return leftNumber.compareTo(rightNumber);
                    } else
                        return result;
                }
            });

            // The sorted list replaces the old one in one step. The selection is cleared because
            // old positions no longer apply, and a new adapter shows the list.
            this.dialogsList = dialogsList;
            currentSelectedAudioModule = -1;
            audioCourseDialogAdapter = new AudioCourseDialogAdapter(dialogsList);
            listView.setAdapter(audioCourseDialogAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiVolleyErrorEvent(VolleyErrorBase event) {
        dismissProgressDialog();
        if (mListener != null) {
            // The host receives the error event itself and builds its dialog from it.
            mListener.showApiVolleyErrorDialog(event);
        }
    }

    /**
     * Host contract: the host runs both load steps and handles navigation, the toolbar title and
     * the progress dialog. This fragment reacts to the results only through its subscribed events.
     */
    public interface OnFragmentInteractionListener {

        void loadDictionaryList(ArrayList<Integer> modules);

        void loadItemList(int[] ids);

        void onSetToolbarTitle();

        void showApiVolleyErrorDialog(VolleyErrorBase error);

        void openAudioCourseDialogItemFragment(long id, String audioModuleName);

        void showSubscribeActivity();

        void onShowProgressDialog();

        void onDismissProgressDialog();

    }
}
