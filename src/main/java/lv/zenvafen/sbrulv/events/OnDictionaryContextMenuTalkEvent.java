/*
 * Bus event wrapping a list of word-id strings; the list is stored as given.
 */
package lv.zenvafen.sbrulv.events;

import java.util.ArrayList;

public class OnDictionaryContextMenuTalkEvent {

    private ArrayList<String> wordsId;

    public OnDictionaryContextMenuTalkEvent(ArrayList<String> wordsId) {
        this.wordsId = wordsId;
    }

    public ArrayList<String> getWordsId() {
        return wordsId;
    }
}
