/*
 * Hosts GrammarDialogItemHtmlFragment for the "parentId" and "dictionaryId" extras under the same
 * grammar-colored toolbar and darker status bar. The fragment reports back through three
 * callbacks. setToolbarTitle retitles the toolbar once content is known, showHtmlAlert shows a
 * message, and showGrammarDialogItemActivity opens another screen of this same class for a new
 * parentId.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.GrammarDialogItemHtmlFragment;
import lv.zenvafen.sbrulv.utils.Helper;

public class GrammarDialogItemHtmlActivity extends BaseActivity implements GrammarDialogItemHtmlFragment.OnFragmentInteractionListener {

    private int parentId;
    private int dictionaryId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);

        // Missing ids default to 0 and go to the fragment unchanged.
        parentId = getIntent().getIntExtra("parentId", 0);
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
        // The "title" extra is null unless the starter sets one, so the toolbar may start untitled
        // until setToolbarTitle is called.
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_grammar_main));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        if (Build.VERSION.SDK_INT >= 21) {
            int color = ContextCompat.getColor(this, R.color.color_grammar_main);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Integer scaling to nine tenths per channel, for example 100 becomes 90 and 255
            // becomes 229, gives a darker opaque shade of the toolbar color.
            color = Color.rgb(red * 9 / 10, green * 9 / 10, blue * 9 / 10);
            getWindow().setStatusBarColor(color);
        }

        // There is no back-stack entry, so one back press closes this activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, GrammarDialogItemHtmlFragment.newInstance(parentId, dictionaryId))
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow maps to back; other items return false.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void showHtmlAlert(String message) {
        Helper.okAlert(this, "", message, null, ContextCompat.getColor(this, R.color.color_audio_orange));
    }

    @Override
    public void setToolbarTitle(String title) {
        // The toolbar field is set in onCreate, so the fragment must not call this earlier.
        toolbar.setTitle(title);
    }

    @Override
    public void showGrammarDialogItemActivity(int parentId, int dictionaryId) {
        // Starts a new instance of this activity on top of the current one, so back returns
        // through each opened level in turn.
        Intent intent = new Intent(this, GrammarDialogItemHtmlActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("dictionaryId", dictionaryId);
        startActivity(intent);
    }
}
