/*
 * Shows up to two module rows, phonetics and grammar, sized to fill the screen. onCreateView
 * inflates the layout, registers a global-layout listener that sizes the rows and icons, and asks
 * the host to refresh the module list. When an ApiUpdateModuleList event arrives on the main
 * thread, onApiUpdateModuleList saves and collects the entries whose type_parent is 2. It then
 * calls displayGrammarModules, which shows each row only if a matching sub-type is present and
 * clears the build flag so the next layout pass resizes the rows.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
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

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrammarMainFragment extends EventBusFragment {
    /**
     * Set in onAttach and cleared in onDetach; every call site checks it for null, so clicks or
     * refreshes after detach do nothing.
     */
    private OnFragmentInteractionListener mListener;

    private LinearLayout grammar_module_1, grammar_module_2;
    private TextView grammar_module_title_1, grammar_module_title_2;
    private ImageView gramamr_module_image_1, gramamr_module_image_2;

    /**
     * Image padding in dp, chosen by screen width in the layout listener: 24 for widths of 1080 px
     * and up, 16 for 720 to 1079, and 8 below 720.
     */
    public static final float IMAGE_PADDING = 24;
    public static final float IMAGE_PADDING_16 = 16;
    public static final float IMAGE_PADDING_8 = 8;

    private RelativeLayout screenContainer;
    public static final int PHONETICS_MODULE_ID = 15;
    public static final int GRAMMAR_MODULE_ID = 14;
    /**
     * Created once in onCreate and appended to by each update event; displayGrammarModules scans
     * the whole list.
     */
    private ArrayList<WordsModule> wordsModules;

    public static GrammarMainFragment newInstance() {
        GrammarMainFragment fragment = new GrammarMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public GrammarMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordsModules = new ArrayList<>();
    }

    /**
     * Row 1 becomes visible when any module has the Phonetics sub-type, and row 2 when any has the
     * Grammar sub-type; an empty list hides both with GONE. Only visibility changes here; titles
     * and images are set elsewhere.
     */
    public void displayGrammarModules(ArrayList<WordsModule> wordsModules) {
        boolean isPhoneticsEnabled = false;
        boolean isGrammarEnabled = false;

        for (int i = 0; i < wordsModules.size(); i++) {
            WordsModule wordsModule = wordsModules.get(i);
            if (wordsModule.getType_sub() == ModuleType.Phonetics.value) {
                isPhoneticsEnabled = true;
            }
            if (wordsModule.getType_sub() == ModuleType.Grammar.value) {
                isGrammarEnabled = true;
            }
        }
        grammar_module_1.setVisibility(isPhoneticsEnabled ? View.VISIBLE : View.GONE);
        grammar_module_2.setVisibility(isGrammarEnabled ? View.VISIBLE : View.GONE);
        // Changing visibility changes the space the rows share, so build is reset and a layout is
        // requested, which fires the global-layout listener to size the rows again.
        build = false;
        screenContainer.requestLayout();
    }

    /**
     * While false, the next global layout pass sizes the rows and icons; the listener sets it to
     * true once that is done.
     */
    boolean build = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grammar_main, container, false);

        screenContainer = (RelativeLayout) view.findViewById(R.id.screenContainer);
        // The listener runs only on a layout pass after onCreateView returns, so the row and image
        // fields assigned further down are already set when it reads them.
        screenContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Global layout fires on every layout pass; build stops the sizing from rerunning,
                // and displayGrammarModules clears it so the next pass resizes after visibility
                // changes.
                if (! build){
                    Log.d("Log", "Height: " + screenContainer.getHeight());

                    float maxHeight = screenContainer.getHeight();

                    // Each module row takes a third of the space left after the fixed parts
                    float maxWithoutPaddings = (maxHeight - Helper.dpToPx(112 + 48 + 8 + 4) - Helper.dpToPx(1));
                    // For example, if the container is 900 px and the 173 dp of fixed parts
                    // converts to 300 px, each row gets (900 - 300) / 3 = 200 px.
                    float maxWithoutPadding = maxWithoutPaddings / 3;

                    // One params object serves both rows, so they always get equal height and full
                    // width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) maxWithoutPadding);
                    grammar_module_1.setLayoutParams(params);

                    grammar_module_2.setLayoutParams(params);

                    // The icon is square and fills the row height less 16 dp above and below; with
                    // a 200 px row and 16 dp converting to 32 px, the icon is 200 - 64 = 136 px on
                    // each side.
                    float size = maxWithoutPadding - Helper.dpToPx(IMAGE_PADDING_16) * 2;

                    LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams((int)size, (int)size);
                    iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    gramamr_module_image_1.setLayoutParams(iconLayoutParams);
                    gramamr_module_image_1.setImageResource(R.drawable.grammatika_module_image_phonetics);

                    gramamr_module_image_2.setLayoutParams(iconLayoutParams);
                    gramamr_module_image_2.setImageResource(R.drawable.grammatika_module_inage_grammatika);

                    // Each branch applies its width range's padding to both icons and sets build.
                    // The padding sits inside the square size set above, so a larger padding draws
                    // the picture smaller within its box.
                    if (Helper.screeWidthPx() >= 1080){
                        gramamr_module_image_1.setPadding(
                                (int) Helper.dpToPx(IMAGE_PADDING), (int) Helper.dpToPx(IMAGE_PADDING),
                                (int) Helper.dpToPx(IMAGE_PADDING),(int) Helper.dpToPx(IMAGE_PADDING));
                        gramamr_module_image_2.setPadding(
                                (int) Helper.dpToPx(IMAGE_PADDING), (int) Helper.dpToPx(IMAGE_PADDING),
                                (int) Helper.dpToPx(IMAGE_PADDING),(int) Helper.dpToPx(IMAGE_PADDING));
                        build = true;
                    } else if (Helper.screeWidthPx() >= 720 && Helper.screeWidthPx() < 1080){
                        gramamr_module_image_1.setPadding(
                                (int) Helper.dpToPx(IMAGE_PADDING_16),
                                (int) Helper.dpToPx(IMAGE_PADDING_16),
                                (int) Helper.dpToPx(IMAGE_PADDING_16),
                                (int) Helper.dpToPx(IMAGE_PADDING_16));
                        gramamr_module_image_2.setPadding(
                                (int) Helper.dpToPx(IMAGE_PADDING_16),
                                (int) Helper.dpToPx(IMAGE_PADDING_16),
                                (int) Helper.dpToPx(IMAGE_PADDING_16),
                                (int) Helper.dpToPx(IMAGE_PADDING_16));
                        build = true;
                    } else if (Helper.screeWidthPx() < 720){
                        gramamr_module_image_1.setPadding(
                                (int) Helper.dpToPx(IMAGE_PADDING_8),
                                (int) Helper.dpToPx(IMAGE_PADDING_8),
                                (int) Helper.dpToPx(IMAGE_PADDING_8),
                                (int) Helper.dpToPx(IMAGE_PADDING_8));
                        gramamr_module_image_2.setPadding(
                                (int) Helper.dpToPx(IMAGE_PADDING_8),
                                (int) Helper.dpToPx(IMAGE_PADDING_8),
                                (int) Helper.dpToPx(IMAGE_PADDING_8),
                                (int) Helper.dpToPx(IMAGE_PADDING_8));
                        build = true;
                    }
                }
            }
        });

        // Both rows share one click listener, which tells them apart by view id.
        grammar_module_1 = (LinearLayout) view.findViewById(R.id.grammar_module_1);
        grammar_module_1.setOnClickListener(onGrammarModuleItemClick);
        grammar_module_2 = (LinearLayout) view.findViewById(R.id.grammar_module_2);
        grammar_module_2.setOnClickListener(onGrammarModuleItemClick);

        grammar_module_title_1 = (TextView) view.findViewById(R.id.grammar_module_title_1);
        grammar_module_title_2 = (TextView) view.findViewById(R.id.grammar_module_title_2);
        gramamr_module_image_1 = (ImageView) view.findViewById(R.id.grammar_module_image_1);
        gramamr_module_image_2 = (ImageView) view.findViewById(R.id.grammar_module_image_2);

        // Both rows start INVISIBLE rather than GONE, so they still take space in the first layout
        // pass until the module list arrives and displayGrammarModules shows or hides them.
        grammar_module_1.setVisibility(View.INVISIBLE);
        grammar_module_2.setVisibility(View.INVISIBLE);

        // Asks the host to refresh the module list; the rows only change once an
        // ApiUpdateModuleList event reaches onApiUpdateModuleList.
        if (mListener != null) mListener.onUpdateModuleList();
        return view;
    }

    /**
     * Runs on the main thread because it changes views. The result object's values are module
     * objects, one per key; entries with type_parent 2 are saved and collected. A JSONException
     * from a missing result, or from a missing field in any entry, ends the loop, prints the stack
     * trace and skips displayGrammarModules, so the rows stay as they were. Entries saved before
     * the failure stay saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateModuleList(ApiUpdateModuleList event){
        try {
            JSONObject jsonObject = event.getResponse().getJSONObject("result");
            Log.i("ApiGrammarResponse", jsonObject.toString());

            // names() is null when the result object has no entries
            JSONArray jsonArray = jsonObject.names();
            JSONArray jsonArrayFiltered = new JSONArray();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                String s = jsonArray.get(i).toString();
                JSONObject json = jsonObject.getJSONObject(s);
                if (json.getInt("type_parent") == 2) {
                    int id = json.getInt("id");
                    Log.i("Response", json.toString());
                    jsonArrayFiltered.put(json);
                    String name = json.getString("name");
                    String long_name = json.getString("long_name");
                    String description = json.getString("description");
                    String android_id = json.getString("android_id");
                    int type_parent = json.getInt("type_parent");
                    int type_sub = json.getInt("type_sub");
                    int enabled = json.getInt("enabled");
                    // bought is the only optional field; when it is absent it counts as 0.
                    int bought = json.optInt("bought", 0);

                    // An existing record keeps its stored fields and only takes the new bought
                    // value. A new record gets the server id as its own id, so a later findById
                    // with that id finds it.
                    WordsModule wordsModule = WordsModule.findById(WordsModule.class, Integer.valueOf(id));
                    if (wordsModule == null) {
                        wordsModule = new WordsModule(id, name, long_name, description, android_id,
                                type_parent, type_sub, enabled, bought);
                        wordsModule.setId((long) id);
                    } else {
                        wordsModule.setBought(bought);
                    }
                    wordsModule.save();

                    wordsModules.add(wordsModule);
                }
            }
            displayGrammarModules(wordsModules);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails fast with a RuntimeException on
        // attach.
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
     * Initialised together with the instance, so it exists before onCreateView sets it on the
     * rows. Each row calls its own host method with a fixed display name.
     */
    View.OnClickListener onGrammarModuleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.grammar_module_1:
                    if (mListener != null) mListener.onOpenGrammaPhoneticsActivity("Фонетика");
                    break;
                case R.id.grammar_module_2:
                    if (mListener != null) mListener.onOpenGrammaGrammarActivity("Грамматика");
                    break;
            }
        }
    };

    /**
     * Callbacks the host activity must provide: one for each row click, each given that row's
     * display name, and onUpdateModuleList, which is called once per view creation.
     */
    public interface OnFragmentInteractionListener {
        void onOpenGrammaGrammarActivity(String name);

        void onOpenGrammaPhoneticsActivity(String name);

        void onUpdateModuleList();
    }
}
