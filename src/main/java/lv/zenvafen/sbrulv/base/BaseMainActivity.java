/*
 * Supplies subclasses with a non-cancelable "please wait" dialog and runtime checks for storage
 * and audio-recording permissions, with results reported on the default EventBus. Each check
 * returns true when access is already held. Otherwise it starts a request, directly or behind an
 * OK/Cancel alert, and returns false, leaving the real answer to onRequestPermissionsResult. That
 * method posts a granted or not-granted event chosen by request code and grant results. The dialog
 * is built once on the first show and then reused.
 */
package lv.zenvafen.sbrulv.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.PermissionAudioRecordGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionAudioRecordNotGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionExternalStorageGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionExternalStorageNotGrantedEvent;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.EventBus;

public class BaseMainActivity extends AppCompatActivity {

    /**
     * Request codes that let onRequestPermissionsResult tell the storage result from the audio
     * result; any other code posts nothing.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 10;
    private static final int PERMISSION_REQUEST_AUDIO_RECORD = 11;
    /**
     * Index order is relied on: grantResults[0] is read storage and [1] is write storage, and the
     * result length is compared with this array's length.
     */
    private static String PERMISSIONS_EXTERNAL_STORAGE[] = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String PERMISSIONS_AUDIO_RECORD[] = new String[] {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Stays null until showProgressDialog first runs.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates the dialog once, not cancelable, so the user cannot close it with back; code closes
     * it with dismissProgressDialog. Every call shows the same instance.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
        }

        Log.i("ProgressDialog", "show");

        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the visibility of the dialog that showProgressDialog creates; the field stays null
     * until that first call.
     */
    protected boolean isShowing() {
        return progressDialog.isShowing();
    }

    /**
     * True only when read and write storage are both held; false means the outcome will arrive
     * later as a storage granted or not-granted event.
     */
    public boolean onExternalStoragePermissionRequested() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks directly only when a rationale is due for both permissions; otherwise an
            // OK/Cancel alert goes first, and Cancel posts not-granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(BaseMainActivity.this, PERMISSIONS_EXTERNAL_STORAGE, PERMISSION_REQUEST_EXTERNAL_STORAGE);
            } else {
                Helper.okCancelAlert(
                        BaseMainActivity.this,
                        "Внимание",
                        "Необходимо разрешить доступ к накопителю",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseMainActivity.this,
                                        PERMISSIONS_EXTERNAL_STORAGE,
                                        PERMISSION_REQUEST_EXTERNAL_STORAGE);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user declined before any system prompt, so no permissions
                                // result will come; the not-granted event is posted here directly.
                                EventBus.getDefault().post(new PermissionExternalStorageNotGrantedEvent());
                            }
                        },
                        R.color.defaultButtonColor,
                        R.color.defaultButtonColor);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Single-permission version of the storage flow for RECORD_AUDIO, with the same true-or-false
     * contract and the same events in audio form.
     */
    public boolean onAudioRecordPermissionRequested() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(BaseMainActivity.this, PERMISSIONS_AUDIO_RECORD, PERMISSION_REQUEST_AUDIO_RECORD);
            } else {
                Helper.okCancelAlert(
                        BaseMainActivity.this,
                        "Внимание",
                        "Необходимо разрешить доступ к записи звука",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseMainActivity.this,
                                        PERMISSIONS_AUDIO_RECORD,
                                        PERMISSION_REQUEST_AUDIO_RECORD);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No system prompt was shown, so this is the only place the
                                // not-granted event is posted on this path.
                                EventBus.getDefault().post(new PermissionAudioRecordNotGrantedEvent());
                            }
                        },
                        R.color.defaultButtonColor,
                        R.color.defaultButtonColor);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns each permissions result into exactly one EventBus event for codes 10 and 11; any other
     * code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE:
                // Checking the length before indexing avoids reading past a short array; an empty
                // result gives not-granted. Example: {GRANTED, GRANTED} posts granted, and
                // {DENIED, GRANTED} posts not-granted.
                if (grantResults.length == PERMISSIONS_EXTERNAL_STORAGE.length
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionExternalStorageGrantedEvent());
                } else {
                    EventBus.getDefault().post(new PermissionExternalStorageNotGrantedEvent());
                }
                break;
            case PERMISSION_REQUEST_AUDIO_RECORD:
                // Length must be exactly 1 before index 0 is read; an empty array falls to
                // not-granted.
                if (grantResults.length == PERMISSIONS_AUDIO_RECORD.length
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionAudioRecordGrantedEvent());
                } else {
                    EventBus.getDefault().post(new PermissionAudioRecordNotGrantedEvent());
                }
                break;
        }
    }
}
