package lv.zenvafen.sbrulv.base;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment that is registered on the default EventBus while it is started, so a list stopped
 * behind another screen does not react to that screen's answers and errors.
 */
public class EventBusFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
