/*
 * Part of the device stand-in: on a device an activity's result is taken when it finishes, so a
 * setResult after finish() (as in an onDestroy or after super.onBackPressed()) changes nothing.
 * Robolectric keeps the last one; this shadow keeps the one set before finishing.
 */
package device;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ResultAtFinishShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void setResult(int resultCode) {
        if (!isFinishing()) super.setResult(resultCode);
    }

    @Implementation
    @Override
    protected void setResult(int resultCode, Intent data) {
        if (!isFinishing()) super.setResult(resultCode, data);
    }
}
