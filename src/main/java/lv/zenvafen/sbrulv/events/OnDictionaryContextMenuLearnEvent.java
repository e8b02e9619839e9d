/*
 * Bus event carrying a mode_memo int and a list of word ids as strings; the list is held by
 * reference, not copied.
 */
package lv.zenvafen.sbrulv.events;

import java.util.ArrayList;

public class OnDictionaryContextMenuLearnEvent {
    private int mode_memo;
    private ArrayList<String> wordsId;

    public OnDictionaryContextMenuLearnEvent(int mode_memo, ArrayList<String> wordsId) {
        this.mode_memo = mode_memo;
        this.wordsId = wordsId;
    }
    public ArrayList<String> getWordsId() {return wordsId;}
    public int getMode_memo() {return mode_memo;}
}
