/*
 * Screen for one audio module's dialog. It reads the module ID and title from the launching
 * intent, shows the title in an orange toolbar with a close icon, and places an
 * AudioCourseDialogFragment for that ID. The fragment asks this activity to fetch audio through
 * RestApi, toggle the progress dialog and show API errors.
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
import lv.zenvafen.sbrulv.fragments.AudioCourseDialogFragment;
import lv.zenvafen.sbrulv.utils.Helper;

public class AudioCourseDialogActivity extends BaseActivity
        implements AudioCourseDialogFragment.OnFragmentInteractionListener {

    private int audioModuleId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);

        // A missing extra yields 0, which is passed to the fragment unchanged.
        audioModuleId = getIntent().getIntExtra("audioModuleId", 0);
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = ContextCompat.getColor(this, R.color.color_audio_orange);
            // Same 90% per-channel darkening of the toolbar colour, applied only on API 21 and
            // later.
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10,
                    Color.green(color) * 9 / 10,
                    Color.blue(color) * 9 / 10));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                AudioCourseDialogFragment.newInstance(audioModuleId)).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void getAudio(String itemCodeName, long moduleId) {
        // Forwards the item code name and module ID to RestApi.getDialogList; no result is
        // returned here.
        RestApi.getInstance().getDialogList(itemCodeName, moduleId);
    }

    @Override
    public void showVolleyErrorDialog(int buttonColor) {
        // Unlike AudioCourseActivity, this does not dismiss the progress dialog, and the button
        // colour is supplied by the caller.
        Helper.apiErrorAlert(this, buttonColor);
    }
}
