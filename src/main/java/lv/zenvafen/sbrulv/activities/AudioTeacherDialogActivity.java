/*
 * Shows one teacher lesson. It takes the int module id and title from the intent, styles the
 * toolbar and status bar in the audio orange, and hosts AudioTeacherDialogFragment. It relays the
 * fragment's audio requests to RestApi.getDialogList and maps its progress and error callbacks
 * onto BaseActivity and Helper, so the fragment needs no network or dialog code of its own.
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
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.fragments.AudioTeacherDialogFragment;
import lv.zenvafen.sbrulv.utils.Helper;

public class AudioTeacherDialogActivity extends BaseActivity implements AudioTeacherDialogFragment.OnFragmentInteractionListener  {


    private int audioModuleId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);

        // Uses 0 when the extra is missing or is not an int.
        audioModuleId = getIntent().getIntExtra("audioModuleId", 0);
        title = getIntent().getStringExtra("title");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon only changes the look, since up is handled as a plain Back.
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int color = ContextCompat.getColor(this, R.color.color_audio_orange);

            // The status bar is the toolbar colour scaled to 90% per channel, such as 200 to 180.
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        // replace with no back stack entry, so Back closes the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, AudioTeacherDialogFragment.newInstance(audioModuleId))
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
    public void showApiVolleyErrorDialog(VolleyErrorBase event) {
        // Every error event gets the same alert, tinted with the fixed audio orange.
        Helper.apiErrorAlert(this,  ContextCompat.getColor(this, R.color.color_audio_orange));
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
