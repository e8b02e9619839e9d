/*
 * Bus event holding a list of word-id strings by reference, with a getter only.
 */
package lv.zenvafen.sbrulv.events;

import java.util.ArrayList;

public class OnDictionaryContextMenuTestEvent {

    private ArrayList<String> wordsId;

    public OnDictionaryContextMenuTestEvent(ArrayList<String> wordsId) {
        this.wordsId = wordsId;
    }

    public ArrayList<String> getWordsId() {
        return wordsId;
    }

}
