/*
 * A bus event carrying one learned flag, fixed when the event is created.
 */
package lv.zenvafen.sbrulv.events;

public class OnSwitchTextViewClick {

    private boolean learned;

    public OnSwitchTextViewClick(boolean learned) {
        this.learned = learned;
    }

    public boolean isLearned() {
        return learned;
    }
}
