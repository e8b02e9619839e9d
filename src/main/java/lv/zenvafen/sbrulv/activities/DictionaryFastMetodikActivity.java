/*
 * Runs the fast study method for a list of words. It themes itself from intent extras, hosts
 * DictionaryFastMetodikFragment, and opens WordsFinishActivity for a result once the fragment
 * reports a finished round. The reply then decides whether to close or move on to the test method,
 * and every reply under the request code ends this activity. It shares the root method's layout,
 * and dictionaryId, colour, word ids and title all come from the intent and are passed along
 * unchanged.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.DictionaryFastMetodikFragment;

public class DictionaryFastMetodikActivity extends BaseActivity implements DictionaryFastMetodikFragment.OnFragmentInteractionListener {

    /**
     * Tags the WordsFinishActivity launch so onActivityResult can recognise its reply.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 15;

    private int dictionaryId;
    private int color;
    private ArrayList<String> wordsId;
    private String name;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_root_metodik);

        name = getIntent().getStringExtra("title");
        // Defaults to 0 when absent and is passed unchanged to the fragment.
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
        color = getIntent().getIntExtra("color", Color.WHITE);
        wordsId = getIntent().getStringArrayListExtra("wordsId");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);
        ((TextView)toolbar.findViewById(R.id.toolbarTitle)).setText(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        startWordsFastFragment();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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

        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE) {

            // A finish screen closed without reply data, for example by Back, simply ends this
            // activity too.
            if (data == null) {
                finish();
                return;
            }

            String fragmentName = data.getStringExtra("fragmentName");

            if (fragmentName.equals("CLOSE_MODULE_ACTIVITY")) {
                finish();
            }
            else if (fragmentName.equals("FRAGMENT_FAST_METODIK")) {

                Intent i = new Intent(this, DictionaryTestMetodikActivity.class);
                i.putExtra("color", ContextCompat.getColor(this, R.color.color_audio_orange));
                i.putStringArrayListExtra("wordsId", wordsId);
                i.putExtra("title", "Словарь");
                startActivity(i);
                finish();
            }
            else {
                finish();
            }


        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sets RESULT_OK with an empty Intent as this activity's result.
        setResult(RESULT_OK, new Intent());
    }

    public void startWordsFastFragment() {
        // The fragment receives the dictionary id, word ids and colour read in onCreate, so it
        // must be created after those fields are set.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, DictionaryFastMetodikFragment.newInstance(dictionaryId, wordsId, color))
                .commit();
    }

    @Override
    public void showWordsFinishActivity(int wordsCount, int wordsDone, int dictionaryId, String fragmentName) {


        Intent i = new Intent(this, WordsFinishActivity.class);

        i.putExtra("wordsCount", wordsCount);
        i.putExtra("wordsDone", wordsDone);
        i.putExtra("dictionaryId", dictionaryId);
        i.putExtra("fragmentName", fragmentName);
        i.putExtra("title", name);
        i.putExtra("color", color);

        // The fragment name is sent to the finish screen, which can echo it back so
        // onActivityResult can choose the next step.
        startActivityForResult(i, FINISH_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void showMetodikDescriptionActivity(String descriptionType) {
        Intent i = new Intent(this, MetodikDescriptionActivity.class);

        i.putExtra("color", color);
        i.putExtra("descriptionType", descriptionType);
        i.putExtra("title", name);

        startActivity(i);
    }
}
