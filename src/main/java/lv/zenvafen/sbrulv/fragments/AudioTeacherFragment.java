/*
 * Shows the audio course dialogs for a list of module ids and loads them in two steps through the
 * host activity. onCreateView and onResume show the progress dialog and ask the host for the
 * dictionary list. onApiUpdateDictionaryList turns that reply into dictionary ids and asks for
 * their item list. onApiUpdateItemListSuccess saves each dialog, sorts them, installs a new
 * adapter and hides the progress dialog. A click marks the row as selected and opens the dialog if
 * it is bought, or the subscribe screen if not; errors hide the progress dialog and go to the
 * host.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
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
 * Activities that contain this fragment must implement the
 * {@link AudioTeacherFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AudioTeacherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioTeacherFragment extends EventBusFragment {

    /**
     * Pulling to refresh only stops the spinner; it does not reload anything.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filled from the dictionary reply and passed to loadItemList; it holds one id per dictionary
     * entry.
     */
    private int[] ids;
    /**
     * Null until the first item-list reply arrives; the click handler indexes into it by list
     * position.
     */
    private ArrayList<AudioCourseDialog> dialogsList;
    private ListView listView;

    private ArrayList<Integer> audioModuleId;
    private AudioCourseDialogAdapter audioCourseDialogAdapter;
    private String title;
    private int imageResource;
    /**
     * Position in dialogsList of the selected row, or -1 when no row is selected.
     */
    private int currentSelectedAudioModule=-1;

    /**
     * Host activity; set in onAttach and cleared in onDetach, so every call is guarded by a null
     * check.
     */
    private OnFragmentInteractionListener mListener;

    public AudioTeacherFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param audioModuleId Audio module id.
     * @param title
     * @return A new instance of fragment AudioTeacherFragment.
     */
    public static AudioTeacherFragment newInstance(ArrayList<Integer> audioModuleId,String title,int imageResource) {
        AudioTeacherFragment fragment = new AudioTeacherFragment();
        Bundle args = new Bundle();
        // Arguments go into the Bundle so that onCreate can read them back when the system
        // recreates the fragment.
        args.putIntegerArrayList("audioModuleId", audioModuleId);
        args.putInt("imageResource", imageResource);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: audioModuleId and title stay null and
        // imageResource stays 0.
        if (getArguments() != null) {
            audioModuleId = getArguments().getIntegerArrayList("audioModuleId");
            imageResource = getArguments().getInt("imageResource");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_course, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_audio_orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks do nothing while the fragment is detached.
                if (mListener != null) {
                    // The old row is cleared before the new one is marked, so at most one dialog
                    // is flagged as selected; -1 skips the clearing.
                    if(currentSelectedAudioModule>=0){
                        dialogsList.get(currentSelectedAudioModule).setSelected(false);
                    }
                    currentSelectedAudioModule = i;
                    dialogsList.get(currentSelectedAudioModule).setSelected(true);
                    // Only a bought value of exactly 1 opens the dialog; 0 or any other value
                    // sends the user to the subscribe screen, but the row is still marked as
                    // selected.
                    if(dialogsList.get(currentSelectedAudioModule).getBought() == 1){
                        mListener.openAudioCourseDialogItemFragment(dialogsList.get(i).getId(),dialogsList.get(i).getTitle());
                    }else{
                        mListener.showSubscribeActivity();
                    }
                    // Redraws the rows so the changed selection flags are shown.
                    audioCourseDialogAdapter.notifyDataSetChanged();
                }
            }
        });

        ImageView img = (ImageView)view.findViewById(R.id.moduleImage);
        img.setImageResource(imageResource);
        // onResume sends this same request again, so the list is also reloaded each time the
        // fragment resumes.
        showProgressDialog();
        if(mListener != null){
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
        if(mListener != null){
            // The title is set again on each resume, along with the progress dialog and a new
            // dictionary request.
            mListener.setActionBarTitle(title);
            mListener.onShowProgressDialog();
            mListener.loadDictionaryList(audioModuleId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attach fail with a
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
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onShowProgressDialog();
        void onDismissProgressDialog();
        void showApiVolleyErrorDialog(VolleyErrorBase event);

        void openAudioCourseDialogItemFragment(long id,String title);
        void showSubscribeActivity();

        void setActionBarTitle(String title);
        /**
         * Step one of loading; its reply is handled by onApiUpdateDictionaryList.
         */
        void loadDictionaryList(ArrayList<Integer> audioModuleId);
        /**
         * Step two, called with the dictionary ids; its reply is handled by
         * onApiUpdateItemListSuccess.
         */
        void loadItemList(int[] ids);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateDictionaryList(ApiUpdateDictionaryList event) {
        try {
            // The dictionaries come as an object keyed by name. Example:
            // {"a":{"id":5},"b":{"id":9}} gives ids {5, 9}, in the order returned by names().
            JSONObject object = event.getResponse().getJSONObject("result").getJSONObject("dictionaries");
            // names() returns null for an empty object, so an empty JSONArray is used instead and
            // loadItemList receives a zero-length array.
            JSONArray names = object.length() > 0 ? object.names() : new JSONArray();
            ids = new int[names.length()];
            for(int i=0;i<names.length();i++){
                JSONObject dictionary = object.getJSONObject(names.get(i).toString());
                int currentId = dictionary.getInt("id");
                ids[i] = currentId;
            }
            if(mListener!=null)
                mListener.loadItemList(ids);


        } catch (JSONException e) {
            // On malformed JSON, loadItemList is not called and the progress dialog stays visible.
            e.printStackTrace();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event){
        try {
            Log.i("AudioModuleDescription", event.getResponse().toString());
            JSONArray dialogs = event.getResponse().getJSONObject("result").getJSONArray("dialogs");
            Log.i("Dialogs",dialogs.toString());
            Log.i("Dialogs",String.valueOf(dialogs.length()));
            // Filled apart from the field, which the adapter and the selection index keep until the
            // whole reply is read.
            ArrayList<AudioCourseDialog> dialogsList = new ArrayList<AudioCourseDialog>();
            for(int i=0;i<dialogs.length();i++){
                // Every element must have all six fields; a missing one throws, skips the rest of
                // the loop, and leaves the old list and adapter in place.
                JSONObject dialogObj = dialogs.getJSONObject(i);
                int id = dialogObj.getInt("id");
                int dictionary = dialogObj.getInt("dictionary");
                String title = dialogObj.getString("title");
                int bought = dialogObj.getInt("bought");
                String sound = dialogObj.getString("sound");
                String text = dialogObj.getString("text");
                // A stored record is updated only in bought, sound and text; its title and
                // dictionary stay as stored. A new record takes the server id, and save persists
                // both cases.
                AudioCourseDialog audioCourseDialog = AudioCourseDialog.findById(AudioCourseDialog.class,id);
                if(audioCourseDialog==null){
                     audioCourseDialog = new AudioCourseDialog(dictionary,title,text,sound,bought);
                     audioCourseDialog.setId((long)id);
                }else{
                    audioCourseDialog.setBought(bought);
                    audioCourseDialog.setSoundName(sound);
                    audioCourseDialog.setText(text);
                }
                audioCourseDialog.save();
                dialogsList.add(audioCourseDialog);
            }
            // Bought dialogs first, then by title name and trailing number
            Collections.sort(dialogsList, new Comparator<AudioCourseDialog>() {

                // Group 1 is the shortest prefix, group 2 the optional trailing digits, and a
                // single trailing plus sign is ignored. Example: "Dialog 12+" gives "Dialog " and
                // "12"; "Intro" gives "Intro" and no number, which counts as 0.
                Pattern pattern = Pattern.compile("^(.*?)(\\d+)?[+]?$");

                @Override
                public int compare(final AudioCourseDialog lhs, final AudioCourseDialog rhs) {
                    // A null element sorts before non-null ones.
                    if(rhs==null)
                        return 1;
                    if(lhs==null)
                        return -1;
                    // A higher bought value sorts first, so bought dialogs (1) come before
                    // unbought ones (0).
                    if(lhs.getBought()>rhs.getBought())
                        return -1;
                    if(lhs.getBought()<rhs.getBought())
                        return 1;
                    Matcher lhsMatcher = pattern.matcher(lhs.getTitle());
                    Matcher rhsMatcher = pattern.matcher(rhs.getTitle());
                    // For a single-line title the pattern always matches, because every part after
                    // ^ is optional.
                    lhsMatcher.find();
                    rhsMatcher.find();
                    Integer lhsNumber = 0;
                    Integer rhsNumber = 0;
                    if (lhsMatcher.group(2) != null)
                        lhsNumber = Integer.parseInt(lhsMatcher.group(2));
                    if (rhsMatcher.group(2) != null)
                        rhsNumber = Integer.parseInt(rhsMatcher.group(2));
                    // Prefixes are compared ignoring case, and equal prefixes fall back to the
                    // number. Example: "Dialog 2" sorts before "Dialog 10", while a plain string
                    // comparison would put "Dialog 10" first.
                    int differenceInNames = lhsMatcher.group(1).compareToIgnoreCase(rhsMatcher.group(1));
                    if (differenceInNames == 0) {
                        return lhsNumber.compareTo(rhsNumber);
                    } else {
                        return differenceInNames;
                    }
                }
            });
            // A new adapter is created on every response, and the selection starts afresh.
            this.dialogsList = dialogsList;
            // Old selection indices refer to the previous list, so the selection is cleared.
            currentSelectedAudioModule = -1;
            audioCourseDialogAdapter = new AudioCourseDialogAdapter(dialogsList);
            listView.setAdapter(audioCourseDialogAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try block, so the progress dialog is hidden even when parsing fails.
        dismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiVolleyErrorEvent(VolleyErrorBase event) {
        // Hides the progress dialog first, then lets the host show the error.
        dismissProgressDialog();
        if (mListener != null) {
            mListener.showApiVolleyErrorDialog(event);
        }
    }
}
