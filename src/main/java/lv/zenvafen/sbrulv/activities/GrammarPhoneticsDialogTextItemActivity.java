/*
 * Shows a nested phonetics text item, or the alphabet trainer when dictionaryId is -13, using the
 * id received under "parentId". It shares the alphabet audio loading of the dialog item screen:
 * one RestApi request per entry, a counter of pending responses, AlphabetAudio rows cached by word
 * id, and the progress dialog closed when the count reaches zero or on the first VolleyErrorBase.
 * Opening a deeper item starts another instance of this same activity, so nesting levels stack on
 * the back stack.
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

public class GrammarPhoneticsDialogTextItemActivity extends EventBusActivity implements PhoneticsDialogTextFragment.OnFragmentInteractionListener,
        GrammarAlphabetFragment.OnFragmentInteractionListener, PhoneticsDialogTextItemFragment.OnFragmentInteractionListener {
    private String title;
    private Toolbar toolbar;
    private long phoneticsDialogId;
    private int dictionaryId;
    private int audioResponseCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);
        // The id comes from "parentId", not "phoneticsDialogId", matching what the shown launchers
        // put. They pass no "title", so the title is null until setToolbarTitle is called.
        phoneticsDialogId = getIntent().getLongExtra("parentId", 0);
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
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, PhoneticsDialogTextItemFragment.newInstance(phoneticsDialogId, dictionaryId)).commit();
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
        // Existing rows are left untouched, and a row is created only for a word id not yet
        // stored.
        AlphabetAudio alphabetAudio = AlphabetAudio.findById(AlphabetAudio.class, Long.valueOf(responseEvent.getWordId()));
        if (alphabetAudio == null) {
            alphabetAudio = new AlphabetAudio(responseEvent.getData());
            alphabetAudio.setId(responseEvent.getWordId());
            alphabetAudio.save();
        }
        // Each response lowers the pending count, and the last one closes the progress dialog. The
        // count is clamped at 0 so that late or extra responses cannot go below zero.
        audioResponseCount--;
        if (audioResponseCount <= 0) {
            audioResponseCount = 0;
            dismissProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase errorBase) {
        // Any failure closes the progress dialog right away, whatever number of responses are
        // still pending.
        dismissProgressDialog();
        Helper.apiErrorAlert(this, ContextCompat.getColor(App.getInstance(), R.color.color_grammar_main));
    }

    @Override
    public void loadAlphabetAudio(ArrayList<TempAudio> audioList) {
        showProgressDialog();
        // The count equals the number of requests that are about to be sent, one per TempAudio
        // entry.
        audioResponseCount = audioList.size();

        for (int i = 0; i < audioList.size(); i++) {
            TempAudio tempAudio = audioList.get(i);
            RestApi.getInstance().getAlphabetAudio(tempAudio.getName(), tempAudio.getDialog(), tempAudio.getAudioId());
        }
    }

    @Override
    public void showPhoneticsDialogItemHtmlActivity(long parentId, int dictionaryId) {
        // Launches this same activity class again for the child item, so back returns level by
        // level through the nested items.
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
     * Also receives any String posted on EventBus while this activity is registered, and uses it
     * as the toolbar title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }
}
