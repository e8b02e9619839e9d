/*
 * Hosts the word fragment for one dictionary division and relays the fragment's requests through
 * its listener callbacks. The toolbar and status bar take their colour from the starting intent.
 * When the fragment asks for word audio, the activity shows a progress dialog and requests each
 * word's sound from RestApi on a background thread. It then counts down loadWordsSoundCount as
 * ApiAudioResponseEvent answers arrive on the event bus; the last answer dismisses the dialog and
 * posts OnFinishLoadWordsNoSound. Finishing the words opens WordsFinishActivity for a result, and
 * that result decides whether this screen just closes or hands "FRAGMENT_ROOT_METODIK" back to its
 * caller.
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
import lv.zenvafen.sbrulv.fragments.WordsRootMetodikFragment;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordsRootMetodikActivity extends EventBusActivity implements WordsRootMetodikFragment.OnFragmentInteractionListener {

    /**
     * Read once from the starting intent in onCreate and forwarded to the fragment, the finish
     * screen and the caller's result; the ids default to 0 and the colour to white when the extras
     * are absent.
     */
    private int dictionaryId, divisionsId, color;
    /**
     * Marks results coming back from WordsFinishActivity so onActivityResult handles only those.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 15;
    private String name;
    private Toolbar toolbar;
    /**
     * Audio responses still outstanding; set to the list size in loadWordsSound and decremented
     * once per ApiAudioResponseEvent.
     */
    private int loadWordsSoundCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_root_metodik);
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
        // Each channel is scaled to 90% with integer division, so 255 becomes 229 and 200 becomes
        // 180, giving a slightly darker status bar than the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }
        // Places a WordsRootMetodikFragment built from the ids and colour read above.
        startWordsRootMetodikFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button, drawn as a close icon, behaves like the back button.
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
        // Only the finish screen's reply is handled here; a reply with no intent simply closes
        // this screen.
        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE) {
            if (data == null) {
                finish();
                return;
            }
            String fragmentName = data.getStringExtra("fragmentName");
            // Closes this screen without setting a result of its own.
            if (fragmentName.equals(WordsFinishActivity.CLOSE_MODULE_ACTIVITY)) {
                finish();
                return;
            }
            // Passes the fragment name and both ids up to the caller; the result uses the key
            // "divisionId", while the start intent is read with "divisionsId".
            if (fragmentName.equals(WordsFinishActivity.FRAGMENT_ROOT_METODIK)) {
                Intent intent = new Intent();
                intent.putExtra("fragmentName", fragmentName);
                intent.putExtra("action", "");
                intent.putExtra("dictionaryId", dictionaryId);
                intent.putExtra("divisionId", divisionsId);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }

            // Any other fragment name also just closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    public void startWordsRootMetodikFragment() {
        // Using replace means a repeated call swaps out whatever fragment already sits in the
        // container.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WordsRootMetodikFragment fragment = WordsRootMetodikFragment.newInstance(dictionaryId, divisionsId, color);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment).commit();
    }

    /**
     * Delivered on the main thread, but the database lookup and save are moved onto a new thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiGetAudioList(final ApiAudioResponseEvent event) {

        new Thread(new Runnable() {
            public void run() {
                final Word word = Word.findById(Word.class, Long.valueOf(event.getWordId()));
                // Audio is stored only for a known word that has none yet, so an existing
                // recording is never overwritten; the count still drops for a missing word, so
                // every response counts toward completion.
                if (word != null && word.getAudio().length == 0) {
                    word.setAudio(event.getData());
                    word.save();
                }
                Log.i("loadWordsSoundCount", String.valueOf(loadWordsSoundCount));
                // Each response runs on its own thread, so the count is taken down one at a time.
                synchronized (WordsRootMetodikActivity.this) {
                    loadWordsSoundCount--;
                    // Example: three words set the count to 3, and the third response hides the
                    // dialog and tells subscribers that loading is done.
                    if (loadWordsSoundCount == 0) {
                        dismissProgressDialog();
                        loadWordsSoundCount = 0;
                        EventBus.getDefault().post(new OnFinishLoadWordsNoSound());
                    }
                }
            }
        }).start();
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
    public void showMetodikDescriptionActivity(String type) {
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
        // The total is set before any request goes out, so every response decrements the full
        // count.
        loadWordsSoundCount = words.size();
        showProgressDialog();
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < words.size(); i++) {
                        // Each request carries the word id so onApiGetAudioList can match the
                        // returned audio to its Word.
                        RestApi.getInstance().getAudioList(words.get(i).getSound(), words.get(i).getWordId());
                    }
                }
            }).start();
    }

    @Override
    public void showVolleyErrorDialog(int color) {
        Helper.apiErrorAlert(this, color);
    }
}
