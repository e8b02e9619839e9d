/*
 * Gives subclasses a shared, lazily built "please wait" progress dialog and runtime checks for
 * storage and audio-recording permissions. Each check returns true at once when access is already
 * held. Otherwise it starts a request, either directly or behind an OK/Cancel alert, and returns
 * false. The answer comes later in onRequestPermissionsResult, which turns the request code and
 * grant results into a granted or not-granted event on the default EventBus, so callers learn the
 * outcome by subscribing rather than from the return value. Any open dialog is dismissed in
 * onDestroy.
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

public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes that tie a permissions result back to the request that caused it; a result
     * with any other code posts no event.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 10;
    private static final int PERMISSION_REQUEST_AUDIO_RECORD = 11;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as read and [1] as write,
     * and compares the result length with this array's length.
     */
    private static String PERMISSIONS_EXTERNAL_STORAGE[] = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String PERMISSIONS_AUDIO_RECORD[] = new String[] {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Null until the first showProgressDialog call, then kept and reused for the activity's
     * lifetime.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds the dialog only on the first call, cancelable so the user can close it with back, and
     * shows that same instance on every later call.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
        }

        Log.i("ProgressDialog", "show");

        progressDialog.show();
    }

    /**
     * The null check lets this run before any dialog was ever shown, as onDestroy may do; in that
     * case nothing happens.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when read and write storage are both granted already; false means a
     * request or alert is under way and the result will arrive as a storage granted or not-granted
     * event.
     */
    public boolean onExternalStoragePermissionRequested() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Requests directly only when a rationale is due for both permissions; otherwise an
            // OK/Cancel alert comes first, OK triggers the request and Cancel posts not-granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(BaseActivity.this, PERMISSIONS_EXTERNAL_STORAGE, PERMISSION_REQUEST_EXTERNAL_STORAGE);
            } else {
                Helper.okCancelAlert(
                        BaseActivity.this,
                        "Внимание",
                        "Необходимо разрешить доступ к накопителю",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseActivity.this,
                                        PERMISSIONS_EXTERNAL_STORAGE,
                                        PERMISSION_REQUEST_EXTERNAL_STORAGE);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel never reaches the system prompt, so the not-granted event
                                // is posted here instead of from onRequestPermissionsResult.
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
     * Same flow as the storage check, for the single RECORD_AUDIO permission: true at once when
     * held, otherwise a direct request or an OK/Cancel alert, then false.
     */
    public boolean onAudioRecordPermissionRequested() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(BaseActivity.this, PERMISSIONS_AUDIO_RECORD, PERMISSION_REQUEST_AUDIO_RECORD);
            } else {
                Helper.okCancelAlert(
                        BaseActivity.this,
                        "Внимание",
                        "Необходимо разрешить доступ к записи звука",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseActivity.this,
                                        PERMISSIONS_AUDIO_RECORD,
                                        PERMISSION_REQUEST_AUDIO_RECORD);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
     * Converts a permissions result into an EventBus event; only codes 10 and 11 are handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE:
                // The length test runs first, so indexes 0 and 1 are never read from a shorter
                // array; an empty result, as from an interrupted request, becomes not-granted.
                // Example: {GRANTED, DENIED} has length 2 but fails on index 1, so not-granted is
                // posted.
                if (grantResults.length == PERMISSIONS_EXTERNAL_STORAGE.length
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionExternalStorageGrantedEvent());
                } else {
                    EventBus.getDefault().post(new PermissionExternalStorageNotGrantedEvent());
                }
                break;
            case PERMISSION_REQUEST_AUDIO_RECORD:
                // A one-element request, so after the length match only index 0 is read.
                if (grantResults.length == PERMISSIONS_AUDIO_RECORD.length
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionAudioRecordGrantedEvent());
                } else {
                    EventBus.getDefault().post(new PermissionAudioRecordNotGrantedEvent());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is torn down; Android reports a dialog still
        // showing at destroy as a leaked window.
        dismissProgressDialog();

        super.onDestroy();
    }
}
