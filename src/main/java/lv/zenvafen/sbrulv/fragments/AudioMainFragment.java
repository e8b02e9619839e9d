/*
 * Shows a screen of three audio module rows (audio course, phrasebook, lessons with a teacher)
 * that are filled from modules parsed out of an event-bus API response, or from locally stored
 * modules when the request fails. onCreateView finds the row views, wraps them in AudioModuleGroup
 * objects indexed by the *_ID constants, shows the host's progress dialog and asks the host to
 * fetch the module list. The list event or the error event then feeds modules into
 * displayAudioModules, which sets titles, images, bought buttons, module ids and visibility per
 * group. A global layout listener sizes the rows and their images once per display pass. The
 * shared `build` flag links the two: displayAudioModules clears it so the next layout pass sizes
 * the rows again. Clicks on a row come back as events and are passed to the host by group id.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.events.OnAudioModuleClick;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.AudioModuleGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AudioMainFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AudioMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioMainFragment extends EventBusFragment {

    /**
     * Host activity set in onAttach and cleared in onDetach, so every call through it is
     * null-checked.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout audio_module_1;
    private LinearLayout audio_module_2;
    private LinearLayout audio_module_3;
    private TextView audio_module_title_1;
    private TextView audio_module_title_2;
    private TextView audio_module_title_3;
    private TextView audio_module_btn_bought_1;
    private TextView audio_module_btn_bought_2;
    private TextView audio_module_btn_bought_3;
    private ImageView audio_module_image_1;
    private ImageView audio_module_image_2;
    private ImageView audio_module_image_3;
    /**
     * Holds the three row groups in the order built by initAudioModuleGroup, so list index equals
     * the *_ID constant of each group.
     */
    private ArrayList<AudioModuleGroup> audioModuleGroups;
    private LinearLayout rowsContainer;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Modules gathered from API responses; created in onCreateView and appended to by
     * onApiUpdateModuleList, and replaced by a stored-module query in onVolleyErrorEvent.
     */
    private ArrayList<WordsModule> wordsModules;

    /**
     * Group indexes into audioModuleGroups; they also match the id carried by OnAudioModuleClick
     * events.
     */
    public static final int TEACHERS_LESSONS_ID = 2;
    public static final int AUDIO_PHRASEBOOK_ID = 1;
    public static final int AUDIO_COURSE_ID = 0;

    /**
     * Values of a module's type_sub; note they do not equal the group indexes (2 maps to index 0,
     * 3 to 1, 1 to 2).
     */
    public static final int TEACHERS_LESSONS_TYPE_SUB = 1;
    public static final int AUDIO_COURSE_TYPE_SUB = 2;
    public static final int AUDIO_PHRASEBOOK_TYPE_SUB = 3;


    public static final float IMAGE_PADDING_24 = 24;
    public static final float IMAGE_PADDING_16 = 16;
    public static final float IMAGE_PADDING_8 = 8;

    public AudioMainFragment() {
        // Required empty public constructor
    }


    /**
     * Reused for both row and image parameters inside the layout listener; each assignment creates
     * a new object, so the views do not share the second one.
     */
    LinearLayout.LayoutParams layoutParams;

    public static AudioMainFragment newInstance() {
        AudioMainFragment fragment = new AudioMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * False until the layout listener has sized the rows; reset by displayAudioModules so the next
     * layout pass recomputes sizes for the new visible count.
     */
    boolean build = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_audio_main, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLAyout);

        refreshLayout.setColorSchemeResources(R.color.color_audio_orange, R.color.color_audio_orange, R.color.color_audio_orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        final LinearLayout screenContainer = (LinearLayout) v.findViewById(R.id.screenContainer);

        rowsContainer = (LinearLayout) v.findViewById(R.id.rowsContainer);

        final RelativeLayout imageConatainer = (RelativeLayout) v.findViewById(R.id.imageContainerAudio);
        // The listener runs after onCreateView returns, so the audio_module_* fields it reads are
        // assigned by then even though they are looked up below it.
        imageConatainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!build){
                    Log.d("Log", "Height: " + imageConatainer.getHeight() );

                    float height1 = imageConatainer.getHeight();

                    int count = 0;

                    // Counts visible groups so the free height is split only among rows that are
                    // shown.
                    for(AudioModuleGroup amg: audioModuleGroups){
                        if(amg.getVisible()){
                            count++;
                        }
                    }

                    // With no visible group the count falls back to 3, so the division below never
                    // divides by zero.
                    if(count == 0){
                        count = 3;
                    }

                    // Example: screen container 1200 px, image container 300 px, two visible
                    // groups gives rows of (1200 - 300) / 2 = 450 px each.
                    float height2 = (screenContainer.getHeight() - height1)/ (1.0f * count);

                    // The image size always uses a third of the free height whatever the visible
                    // count, so images keep the same size when rows are fewer and taller; with the
                    // numbers above this is 300 px.
                    float height3 = (screenContainer.getHeight() - height1) / 3;

                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height2);
                    audio_module_1.setLayoutParams(layoutParams);
                    audio_module_2.setLayoutParams(layoutParams);
                    audio_module_3.setLayoutParams(layoutParams);

                    // Square image side is the third-height minus 16 dp on both sides; if 16 dp
                    // were 32 px, 300 - 64 = 236 px.
                    float imageAndPadding = height3 - 2*Helper.dpToPx(IMAGE_PADDING_16);
                    layoutParams = new LinearLayout.LayoutParams((int) imageAndPadding, (int) imageAndPadding);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;

                    audio_module_image_1.setLayoutParams(layoutParams);
                    audio_module_image_2.setLayoutParams(layoutParams);
                    audio_module_image_3.setLayoutParams(layoutParams);

                    // Inner image padding depends on screen width in px: 24 dp at 1080 and above,
                    // 16 dp from 720 to 1079, 8 dp below 720. The three branches cover every
                    // width, so `build` is set after the first run.
                    if(Helper.screeWidthPx() >= 1080) {
                        audio_module_image_1.setPadding((int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24));
                        audio_module_image_2.setPadding((int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24));
                        audio_module_image_3.setPadding((int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24), (int)Helper.dpToPx(IMAGE_PADDING_24));
                        build = true;
                    } else if(Helper.screeWidthPx() >= 720 && Helper.screeWidthPx() < 1080) {
                        audio_module_image_1.setPadding((int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16));
                        audio_module_image_2.setPadding((int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16));
                        audio_module_image_3.setPadding((int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16), (int)Helper.dpToPx(IMAGE_PADDING_16));
                        build = true;
                    } else if(Helper.screeWidthPx() < 720) {
                        audio_module_image_1.setPadding((int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8));
                        audio_module_image_2.setPadding((int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8));
                        audio_module_image_3.setPadding((int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8), (int)Helper.dpToPx(IMAGE_PADDING_8));
                        build = true;
                    }
                }
            }
        });

        audio_module_1 = (LinearLayout) v.findViewById(R.id.audio_module_1);
        audio_module_2 = (LinearLayout) v.findViewById(R.id.audio_module_2);
        audio_module_3 = (LinearLayout) v.findViewById(R.id.audio_module_3);

        audio_module_title_1 = (TextView) v.findViewById(R.id.audio_module_title_1);
        audio_module_title_2 = (TextView) v.findViewById(R.id.audio_module_title_2);
        audio_module_title_3 = (TextView) v.findViewById(R.id.audio_module_title_3);

        audio_module_btn_bought_1 = (TextView) v.findViewById(R.id.audio_module_btn_bought_1);
        audio_module_btn_bought_2 = (TextView) v.findViewById(R.id.audio_module_btn_bought_2);
        audio_module_btn_bought_3 = (TextView) v.findViewById(R.id.audio_module_btn_bought_3);

        audio_module_image_1 = (ImageView) v.findViewById(R.id.audio_module_image_1);
        audio_module_image_2 = (ImageView) v.findViewById(R.id.audio_module_image_2);
        audio_module_image_3 = (ImageView) v.findViewById(R.id.audio_module_image_3);


        // Must run after the findViewById calls, because the groups are built from these view
        // fields.
        initAudioModuleGroup();
        wordsModules = new ArrayList<>();
        // The dialog is dismissed later by onApiUpdateModuleList or onVolleyErrorEvent.
        showProgressDialog();

        // mListener is set by onAttach, which runs before onCreateView, so the host is normally
        // asked here to load the module list.
        if(mListener != null){
            mListener.onUpdateModuleList();
        }

        return v;
    }

    /**
     * Routes each module to its group by type_sub. The first module of a type, while the group has
     * no title text, sets its heading, name, image and orange tint. Every module of that type then
     * sets the bought button from its enabled value and adds its id to the group, in list order.
     * Modules with another type_sub are skipped.
     */
    public void displayAudioModules(ArrayList<WordsModule> wordsModules){

        for(int i = 0; i < wordsModules.size(); i++){
            WordsModule wordsModule = wordsModules.get(i);

            if(wordsModule.getType_sub() == AUDIO_COURSE_TYPE_SUB){
                if(audioModuleGroups.get(AUDIO_COURSE_ID).getTitleText() == null){
                    audioModuleGroups.get(AUDIO_COURSE_ID).setAudioModuleTitle("Аудио курс");
                    audioModuleGroups.get(AUDIO_COURSE_ID).setTitleText(wordsModule.getName());
                    audioModuleGroups.get(AUDIO_COURSE_ID).getAudioModuleImageView().setImageResource(R.drawable.audio_module_audiocourse);
                    // The tint is set on the drawable just loaded by setImageResource, so it must
                    // follow that call.
                    audioModuleGroups.get(AUDIO_COURSE_ID).getAudioModuleImageView().getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);

                }
                audioModuleGroups.get(AUDIO_COURSE_ID).setAudioModuleBoughtButton(wordsModule.getEnabled());
                audioModuleGroups.get(AUDIO_COURSE_ID).addAudioModuleId(wordsModule.getWordsModuleId());
            }

            if(wordsModule.getType_sub() == AUDIO_PHRASEBOOK_TYPE_SUB){
                if(audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).getTitleText() == null){
                    audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).setAudioModuleTitle("Аудио разговорник");
                    audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).setTitleText(wordsModule.getName());
                    audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).getAudioModuleImageView().setImageResource(R.drawable.audio_module_speaking);
                    audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).getAudioModuleImageView().getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                }
                audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).setAudioModuleBoughtButton(wordsModule.getEnabled());
                audioModuleGroups.get(AUDIO_PHRASEBOOK_ID).addAudioModuleId(wordsModule.getWordsModuleId());
            }

            if(wordsModule.getType_sub() == TEACHERS_LESSONS_TYPE_SUB){
                if(audioModuleGroups.get(TEACHERS_LESSONS_ID).getTitleText() == null) {
                    audioModuleGroups.get(TEACHERS_LESSONS_ID).setAudioModuleTitle("Уроки с преподавателем");
                    audioModuleGroups.get(TEACHERS_LESSONS_ID).setTitleText(wordsModule.getName());
                    audioModuleGroups.get(TEACHERS_LESSONS_ID).getAudioModuleImageView().setImageResource(R.drawable.audio_module_teacher);
                    audioModuleGroups.get(TEACHERS_LESSONS_ID).getAudioModuleImageView().getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                }
                audioModuleGroups.get(TEACHERS_LESSONS_ID).setAudioModuleBoughtButton(wordsModule.getEnabled());
                audioModuleGroups.get(TEACHERS_LESSONS_ID).addAudioModuleId(wordsModule.getWordsModuleId());
            }


        }

        // A group is shown only if at least one module id was added to it; a group with no
        // matching module is hidden.
        for(AudioModuleGroup amg : audioModuleGroups){
            if(amg.getAudioModuleId().length > 0){
                amg.setVisible(true);
            } else {
                amg.setVisible(false);
            }
        }


        // Clearing `build` makes the layout listener size the rows again for the new visible count
        // on its next run.
        build = false;
        rowsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each group takes its row, image, title, bought button and the id reported when it is
     * clicked. Adding them in this order makes list index match AUDIO_COURSE_ID,
     * AUDIO_PHRASEBOOK_ID and TEACHERS_LESSONS_ID.
     */
    public void initAudioModuleGroup(){
        audioModuleGroups = new ArrayList<>();
        audioModuleGroups.add(new AudioModuleGroup(audio_module_1, audio_module_image_1, audio_module_title_1, audio_module_btn_bought_1, AUDIO_COURSE_ID));
        audioModuleGroups.add(new AudioModuleGroup(audio_module_2, audio_module_image_2, audio_module_title_2, audio_module_btn_bought_2, AUDIO_PHRASEBOOK_ID));
        audioModuleGroups.add(new AudioModuleGroup(audio_module_3, audio_module_image_3, audio_module_title_3, audio_module_btn_bought_3, TEACHERS_LESSONS_ID));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other context fails at attach time with a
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
     * Callbacks the host activity provides: progress dialog control, an error dialog tinted with
     * the given color, opening each module type with its ids and title, and loading the module
     * list.
     */
    public interface OnFragmentInteractionListener {
        void onShowProgressDialog();
        void onDismissProgressDialog();
        void showVolleyErrorDialog(int color);
        void onOpenAudioCourseActivity(int byId[], String title);
        void onOpenAudioPhraseActivity(int byId[], String title);
        void onOpenAudioTeacherActivity(int byId[], String title);
        void onUpdateModuleList();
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

    /**
     * Handles the module list response on the main thread. Only entries with type_parent 3 are
     * kept. Each is looked up locally by its id; if it is missing, a record is built from the
     * parsed fields and saved under that id. A module already stored is used as stored, not
     * updated from the response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateModuleList(ApiUpdateModuleList event){
        // Dismissed first, so the dialog closes even if parsing then fails.
        dismissProgressDialog();

        try {
            JSONObject response = event.getResponse();
            JSONObject result = response.getJSONObject("result");

            // result is an object keyed by module, not an array, so its keys are iterated.
            // names() is null for an empty object, so no module is added.
            JSONArray jsonArray = result.length() > 0 ? result.names() : new JSONArray();

            JSONArray myArray = new JSONArray();

            for(int i = 0; i < jsonArray.length(); i++){
                // Each key of result names one module object; a missing or non-object value throws
                // JSONException and ends processing for the whole response.
                JSONObject dataModel = result.getJSONObject(jsonArray.get(i).toString());
                int type_parent = dataModel.getInt("type_parent");

                if (type_parent == 3) {

                    Log.i("Module", dataModel.toString());

                    int id =  dataModel.getInt("id");
                    myArray.put(dataModel);

                    String name = dataModel.getString("name");
                    String long_name = dataModel.getString("long_name");
                    String description = dataModel.getString("description");
                    String android_id = dataModel.getString("android_id");
                    int type_parent1 = dataModel.getInt("type_parent");
                    int type_sub = dataModel.getInt("type_sub");
                    int enabled = dataModel.getInt("enabled");
                    // optInt returns 0 when the response has no "bought" field, where getInt would
                    // throw.
                    int bought = dataModel.optInt("bought", 0);

                    WordsModule findWordsModule = WordsModule.findById(WordsModule.class, id);

                    if(findWordsModule == null){
                        findWordsModule = new WordsModule(id, name, long_name, description, android_id, type_parent1, type_sub, enabled, 1);
                        // The row id is set to the module id so later findById calls with that id
                        // return this record.
                        findWordsModule.setId((long)id);
                        findWordsModule.save();
                    }

                    wordsModules.add(findWordsModule);
                }
            }

            Log.i("AudioResponse", myArray.toString());

            displayAudioModules(wordsModules);
            rowsContainer.setVisibility(View.VISIBLE);
            Log.i("AudioResponse", myArray.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a request error the host shows an orange error dialog, and the rows are rebuilt from
     * stored modules whose typesub is 1, 2 or 3. With no stored modules the rows container is
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event){
        dismissProgressDialog();

        if(mListener != null){
            mListener.showVolleyErrorDialog(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
        }

        wordsModules.clear();

        wordsModules = (ArrayList<WordsModule>) WordsModule.find(WordsModule.class, "typesub = ? or typesub = ? or typesub = ?", new String[]{"1", "2", "3"});
        if(wordsModules != null){
            if(wordsModules.size() > 0){
                displayAudioModules(wordsModules);
                rowsContainer.setVisibility(View.VISIBLE);
            } else {
                rowsContainer.setVisibility(View.GONE);
            }
        } else {
            rowsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards a row click to the host method for that group's id with the event's module ids and
     * title. Ids other than the three group ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioModuleClickEvent(OnAudioModuleClick event){
        switch (event.getId()) {
            case AUDIO_COURSE_ID:
                if(mListener != null) {
                    mListener.onOpenAudioCourseActivity(event.getModuleIds(), event.getTitle());
                }
                break;

            case AUDIO_PHRASEBOOK_ID:
                if(mListener != null) {
                    mListener.onOpenAudioPhraseActivity(event.getModuleIds(), event.getTitle());
                }
                break;

            case TEACHERS_LESSONS_ID:
                if(mListener != null) {
                    mListener.onOpenAudioTeacherActivity(event.getModuleIds(), event.getTitle());
                }
                break;
        }
    }
}
