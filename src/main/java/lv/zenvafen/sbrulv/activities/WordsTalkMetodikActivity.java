/*
 * Hosts the talk fragment for one dictionary division and relays its requests through the listener
 * callbacks. The toolbar and status bar take their colour from the starting intent. Word audio is
 * requested straight from the calling thread. Responses arriving on the event bus are saved on the
 * main thread and counted down, and the last one dismisses the progress dialog and posts
 * OnFinishLoadWordsNoSound. The reply from WordsFinishActivity can pass a close action up to the
 * caller, restart the fragment in place, or simply end this screen.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.EventBusActivity;
import lv.zenvafen.sbrulv.events.ApiAudioResponseEvent;
import lv.zenvafen.sbrulv.events.OnFinishLoadWordsNoSound;
import lv.zenvafen.sbrulv.fragments.WordsTalkMetodikFragment;
import lv.zenvafen.sbrulv.models.Word;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordsTalkMetodikActivity extends EventBusActivity implements WordsTalkMetodikFragment.OnFragmentInteractionListener {

    private int dictionaryId, divisionsId, color;
    /**
     * Marks results coming back from WordsFinishActivity so onActivityResult handles only those.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 17;
    /**
     * Audio responses still outstanding; set in loadWordsSound and decremented in
     * onApiGetAudioList.
     */
    private int loadWordsSoundCount = 0;
    private String name;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_talk_metodik);
        name = getIntent().getStringExtra("title");
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
        divisionsId = getIntent().getIntExtra("divisionsId", 0);
        color = getIntent().getIntExtra("color", Color.WHITE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbarTitle TextView shows the name.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        textView.setText(name);
        // Channels are scaled to 90% with integer division, e.g. 255 to 229, for a darker status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }
        // Places a WordsTalkMetodikFragment built from the ids and colour read above.
        startWordsTalkMetodikFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close icon acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply with no intent closes this screen.
        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE) {
            if (data == null) {
                finish();
                return;
            }
            String fragmentName = data.getStringExtra("fragmentName");
            // The close action is passed up in the result so the caller can close as well.
            if (fragmentName.equals(WordsFinishActivity.CLOSE_MODULE_ACTIVITY)) {
                Intent intent = new Intent();
                intent.putExtra("action", WordsFinishActivity.CLOSE_MODULE_ACTIVITY);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            if (fragmentName.equals(WordsFinishActivity.FRAGMENT_TALK_METODIK)) {
                // Replacing the fragment gives a fresh one for the same dictionary and division,
                // while this screen stays open.
                startWordsTalkMetodikFragment();
                return;
            }

            // Any other fragment name just closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    public void startWordsTalkMetodikFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WordsTalkMetodikFragment fragment = WordsTalkMetodikFragment.newInstance(dictionaryId, divisionsId, color);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment).commit();
    }

    /**
     * The lookup and save here run directly on the main thread, as the subscription delivers them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiGetAudioList(final ApiAudioResponseEvent event) {

        final Word word = Word.findById(Word.class, Long.valueOf(event.getWordId()));
        // A word's existing audio is never overwritten, and a missing word still counts as
        // answered.
        if (word != null && word.getAudio().length == 0) {
            word.setAudio(event.getData());
            word.save();
        }
        Log.i("loadWordsSoundCount", String.valueOf(loadWordsSoundCount));
        loadWordsSoundCount--;
        // With two words, for instance, the second response brings the count to zero and ends
        // loading.
        if (loadWordsSoundCount == 0) {
            dismissProgressDialog();
            loadWordsSoundCount = 0;
            EventBus.getDefault().post(new OnFinishLoadWordsNoSound());
        }
    }

    @Override
    public void showWordsFinishFragment(int wordsCount, int wordCountLearned, int dictionaryId, int divisionId, String fragmentName) {
        Intent intent = new Intent(this, WordsFinishActivity.class);
        intent.putExtra("wordsCount", wordsCount);
        intent.putExtra("wordsDone", wordCountLearned);
        intent.putExtra("dictionaryId", dictionaryId);
        intent.putExtra("divisionId", divisionId);
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("title", name);
        intent.putExtra("color", color);
        startActivityForResult(intent, FINISH_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void showMetodikDescriptionActivity(String type){
        Intent intent = new Intent(this, MetodikDescriptionActivity.class);
        intent.putExtra("color", color);
        intent.putExtra("descriptionType", type);
        intent.putExtra("title", name);
        startActivity(intent);
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void setToolBarIcon(int id) {

    }

    @Override
    public void loadWordsSound(final ArrayList<Word> words) {
        // The total is set before sending so every response counts against it.
        loadWordsSoundCount = words.size();
        showProgressDialog();
        for (int i = 0; i < words.size(); i++) {
            // Each request is tagged with the word id so the response can be matched back to its
            // Word.
            RestApi.getInstance().getAudioList(words.get(i).getSound(), words.get(i).getWordId());
        }
    }
}
