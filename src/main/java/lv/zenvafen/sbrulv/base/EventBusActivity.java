package lv.zenvafen.sbrulv.base;

import org.greenrobot.eventbus.EventBus;

/**
 * BaseActivity that is registered on the default EventBus while it is started, so a screen lying
 * behind another one does not react to that screen's answers and errors.
 */
public class EventBusActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
