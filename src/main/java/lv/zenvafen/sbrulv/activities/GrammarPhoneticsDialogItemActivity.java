/*
 * Shows one phonetics dialog: either the alphabet trainer or a dialog text, chosen from the ids
 * the launching activity passed as extras. While the alphabet fragment loads, it fires one RestApi
 * audio request per entry and keeps the progress dialog open until a matching number of
 * ApiAudioResponseEvent posts arrive on the main thread. Each response is stored as an
 * AlphabetAudio row under its word id. A VolleyErrorBase event closes the dialog and shows an
 * error alert. Deeper text items open GrammarPhoneticsDialogTextItemActivity.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.EventBusActivity;
import lv.zenvafen.sbrulv.events.ApiAudioResponseEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.fragments.GrammarAlphabetFragment;
import lv.zenvafen.sbrulv.fragments.PhoneticsDialogTextFragment;
import lv.zenvafen.sbrulv.fragments.PhoneticsDialogTextItemFragment;
import lv.zenvafen.sbrulv.models.AlphabetAudio;
import lv.zenvafen.sbrulv.models.TempAudio;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrammarPhoneticsDialogItemActivity extends EventBusActivity implements
        PhoneticsDialogTextFragment.OnFragmentInteractionListener, GrammarAlphabetFragment.OnFragmentInteractionListener,
        PhoneticsDialogTextItemFragment.OnFragmentInteractionListener {
    private String title;
    private Toolbar toolbar;
    /**
     * Both values default to 0 when the extra is missing, and 0 does not select the alphabet
     * branch.
     */
    private long phoneticsDialogId;
    private int dictionaryId;
    private int audioResponseCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);
        phoneticsDialogId = getIntent().getLongExtra("phoneticsDialogId", 0);
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_grammar_main));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(this, R.color.color_grammar_main);
            int colorDark = Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10);
            getWindow().setStatusBarColor(colorDark);
        }
        // -13 marks the alphabet training entry
        if (dictionaryId == -13) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, GrammarAlphabetFragment.newInstance(phoneticsDialogId)).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, PhoneticsDialogTextFragment.newInstance(phoneticsDialogId, dictionaryId)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiAudioResponseEvent(ApiAudioResponseEvent responseEvent) {
        // Saves the audio only when no row with this word id exists yet, so a repeated response
        // never overwrites stored data.
        AlphabetAudio alphabetAudio = AlphabetAudio.findById(AlphabetAudio.class, Long.valueOf(responseEvent.getWordId()));
        if (alphabetAudio == null) {
            alphabetAudio = new AlphabetAudio(responseEvent.getData());
            alphabetAudio.setId(responseEvent.getWordId());
            alphabetAudio.save();
        }
        // Counts down the responses still expected. For example, a list of 3 sets the count to 3,
        // and the third response brings it to 0 and closes the dialog. Clamping at 0 keeps extra
        // responses from driving the count negative.
        audioResponseCount--;
        if (audioResponseCount <= 0) {
            audioResponseCount = 0;
            dismissProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase errorBase) {
        // The first failed request closes the progress dialog at once, even if other requests are
        // still outstanding.
        dismissProgressDialog();
        Helper.apiErrorAlert(this, ContextCompat.getColor(App.getInstance(), R.color.color_grammar_main));
    }

    @Override
    public void loadAlphabetAudio(ArrayList<TempAudio> audioList) {
        showProgressDialog();
        // Sets the expected count before any request is sent, so a response that arrives during
        // the loop is already counted.
        audioResponseCount = audioList.size();

        for (int i = 0; i < audioList.size(); i++) {
            TempAudio tempAudio = audioList.get(i);
            // Requests are sent in list order, but responses are matched only by count, so they
            // may come back in any order.
            RestApi.getInstance().getAlphabetAudio(tempAudio.getName(), tempAudio.getDialog(), tempAudio.getAudioId());
        }
    }

    @Override
    public void showPhoneticsDialogItemHtmlActivity(long parentId, int dictionaryId) {
        // Passes the id under "parentId", the key the target activity reads.
        Intent intent = new Intent(this, GrammarPhoneticsDialogTextItemActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("dictionaryId", dictionaryId);
        startActivity(intent);
    }

    @Override
    public void showHtmlAlert(String alertMessage) {
        Helper.okAlert(this, "", alertMessage, null, ContextCompat.getColor(this, R.color.color_audio_orange));
    }

    /**
     * Works both as a fragment callback and as an EventBus subscriber, so while this activity is
     * registered, any String posted to the bus becomes the toolbar title on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }
}
