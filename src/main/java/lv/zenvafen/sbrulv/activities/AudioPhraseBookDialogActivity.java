/*
 * Shows a single phrase book dialog. It reads the int module id and title from the launching
 * intent, colours the toolbar and status bar, and places AudioPhraseBookDialogFragment in the
 * container. That fragment's callbacks pass audio requests to RestApi.getDialogList and use
 * BaseActivity's progress dialog and Helper's error alert.
 */
package lv.zenvafen.sbrulv.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.AudioPhraseBookDialogFragment;
import lv.zenvafen.sbrulv.utils.Helper;

public class AudioPhraseBookDialogActivity extends BaseActivity implements AudioPhraseBookDialogFragment.OnFragmentInteractionListener  {


    private int audioModuleId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);

        // Falls back to 0 when the extra is missing, so the fragment is then built for module id
        // 0.
        audioModuleId = getIntent().getIntExtra("audioModuleId", 0);
        title = getIntent().getStringExtra("title");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A close icon replaces the back arrow. Pressing it still just runs onBackPressed.
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int color = ContextCompat.getColor(this, R.color.color_audio_orange);

            // Darkens each channel to 90% with integer division, for example 200 to 180, giving
            // the status bar a shade just below the toolbar's.
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        // The fragment is placed without a back stack entry, so Back closes the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, AudioPhraseBookDialogFragment.newInstance(audioModuleId))
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void getAudio(String url, int audioModuleId) {
        RestApi.getInstance().getDialogList(url, audioModuleId);
    }

    @Override
    public void showVolleyErrorDialog(int color) {
        // The alert colour comes from the fragment rather than being fixed here.
        Helper.apiErrorAlert(this, color);
    }


    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }
}
