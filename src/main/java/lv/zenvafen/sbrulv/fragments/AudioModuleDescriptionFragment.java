/*
 * Shows a description screen for one module type passed through newInstance, with an image and
 * color chosen by type, text from the first stored module of that type, and a skip button. The
 * type is stored in the arguments Bundle, read back in onCreate and used in onCreateView. A later
 * event-bus response with dialogs can replace the description text. Skip and progress-dialog
 * dismissal go to the host activity.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AudioModuleDescriptionFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AudioModuleDescriptionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioModuleDescriptionFragment extends EventBusFragment {

    private OnFragmentInteractionListener mListener;
    private ModuleType moduleType;
    private TextView descriptionAudioModule;

    public AudioModuleDescriptionFragment() {
        // Required empty public constructor
    }


    /**
     * Saves the type as a Serializable argument so it is restored with the fragment; other
     * construction paths leave moduleType null.
     */
    public static AudioModuleDescriptionFragment newInstance(ModuleType moduleType) {
        AudioModuleDescriptionFragment fragment = new AudioModuleDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("moduleType", moduleType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           this.moduleType = (ModuleType) getArguments().getSerializable("moduleType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_audio_module_description, container, false);

        RelativeLayout imageContainer = (RelativeLayout) v.findViewById(R.id.imageContainer);
        ImageView imageAudioModule = (ImageView) v.findViewById(R.id.imageAudioModule);

        // The three audio types show their own drawable tinted orange on an orange container.
        // Grammar and Phonetics both show the grammar image on the grammar color with background
        // and padding removed. Any other type keeps the layout's defaults.
        if(moduleType == ModuleType.AudioCourse){
            imageAudioModule.setImageResource(R.drawable.audio_module_audiocourse);
            imageContainer.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.color_audio_orange));
            imageAudioModule.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
        } else if(moduleType == ModuleType.AudioPhrasebook){
            imageAudioModule.setImageResource(R.drawable.audio_module_speaking);
            imageContainer.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.color_audio_orange));
            imageAudioModule.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
        } else if(moduleType == ModuleType.AudioTeacher){
            imageAudioModule.setImageResource(R.drawable.audio_module_teacher);
            imageContainer.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.color_audio_orange));
            imageAudioModule.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
        } else if(moduleType == ModuleType.Grammar){
            imageAudioModule.setImageResource(R.drawable.grammatika_main_image);
            imageContainer.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.color_grammar_main));
            imageAudioModule.setBackground(null);
            imageAudioModule.setPadding(0, 0, 0, 0);
        } else if(moduleType == ModuleType.Phonetics){
            imageAudioModule.setImageResource(R.drawable.grammatika_main_image);
            imageContainer.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.color_grammar_main));
            imageAudioModule.setBackground(null);
            imageAudioModule.setPadding(0, 0, 0, 0);
        }

        descriptionAudioModule = (TextView) v.findViewById(R.id.tv_description);


        Button btnSkip = (Button) v.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    // Moving on is left to the host; nothing changes in this fragment.
                    mListener.onShowNextAudioFragment();
                }
            }
        });


        // Needs a non-null moduleType, since its value is read here; the text comes from the first
        // stored module whose typesub equals that value. If none is stored, the layout's text
        // stays.
        List<WordsModule> modules = WordsModule.find(WordsModule.class, "typesub = ?", Integer.valueOf(moduleType.value).toString());
        if(modules.size() > 0){
            WordsModule module = modules.get(0);
            descriptionAudioModule.setText(module.getDescription());
        }


        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws a RuntimeException.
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
     * Dismisses the host's progress dialog, then sets the description to each dialog's text in
     * turn, so the last dialog's text is what stays. An empty dialogs array leaves the text
     * unchanged. A JSONException stops the loop, keeping any text already set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListEvent(ApiUpdateItemListSuccess event){
        if(mListener != null) {
            mListener.onDismissProgressDialog();
        }
        try {
            Log.i("AudioModuleDescription", event.getResponse().toString());

            JSONArray jsonArray = event.getResponse().getJSONObject("result").getJSONArray("dialogs");
            Log.i("Dialogs", jsonArray.toString());
            Log.i("Dialogs", String.valueOf(jsonArray.length()));
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.i("DialogNames", jsonArray.getJSONObject(i).names().toString());
                Log.i("DialogTitle", jsonArray.getJSONObject(i).getString("title"));
                Log.i("DialogDictionary", jsonArray.getJSONObject(i).getString("dictionary"));
                Log.i("DialogSound", jsonArray.getJSONObject(i).getString("sound"));
                // A dialog without an integer id throws here, before its text is applied.
                int dialogId = jsonArray.getJSONObject(i).getInt("id");

                descriptionAudioModule.setText(jsonArray.getJSONObject(i).getString("text").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Host callbacks for leaving the screen and closing the progress dialog.
     */
    public interface OnFragmentInteractionListener {
        void onShowNextAudioFragment();
        void onDismissProgressDialog();
    }
}
