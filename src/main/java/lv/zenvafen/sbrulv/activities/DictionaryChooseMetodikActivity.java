/*
 * Lets the user pick how to study a set of words. It reads a colour, a title and the word ids from
 * the intent, themes the toolbar and status bar with that colour, and shows
 * DictionaryChooseMetodikFragment. When a method is chosen it starts the matching activity with
 * the same colour, ids and title, then finishes, so Back from there skips this chooser. The
 * description screen is opened on top without finishing this one.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.DictionaryChooseMetodikFragment;

public class DictionaryChooseMetodikActivity extends BaseActivity implements DictionaryChooseMetodikFragment.OnFragmentInteractionListener{

    private int color;
    private Toolbar toolbar;
    private ArrayList<String> wordsId;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_choose_metodik);

        color = getIntent().getIntExtra("color", Color.WHITE);
        name = getIntent().getStringExtra("title");
        wordsId = getIntent().getStringArrayListExtra("wordsId");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked because the name goes into the custom toolbarTitle view
        // instead.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        ((TextView)toolbar.findViewById(R.id.toolbarTitle)).setText(name);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Each channel is cut to 90%. With the default white, every 255 channel becomes 229, a
            // light grey.
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }


        startChooseMetodikFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Unlike the audio screens, other menu items go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    public void startChooseMetodikFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, DictionaryChooseMetodikFragment.newInstance(wordsId, color))
                .commit();
    }

    @Override
    public void onChooseRootMetodik(int dictionaryId, ArrayList<String> wordsId) {
        Intent i = new Intent(this, DictionaryRootMetodikActivity.class);

        i.putExtra("color", color);
        // Forwards the ids the fragment supplies, which may differ from those this activity
        // received.
        i.putStringArrayListExtra("wordsId", wordsId);
        i.putExtra("title", name);

        startActivity(i);
        // Finishing here removes the chooser from the task, so the method screen returns to
        // whatever came before it.
        finish();
    }

    @Override
    public void onChooseFastMetodik(int dictionaryId, ArrayList<String> wordsId) {
        Intent i = new Intent(this, DictionaryFastMetodikActivity.class);

        i.putExtra("color", color);
        i.putStringArrayListExtra("wordsId", wordsId);
        i.putExtra("title", name);

        startActivity(i);
        finish();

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
