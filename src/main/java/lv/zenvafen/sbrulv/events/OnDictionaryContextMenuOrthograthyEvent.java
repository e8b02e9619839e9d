/*
 * Bus event carrying a list of word ids as strings, held by reference.
 */
package lv.zenvafen.sbrulv.events;

import java.util.ArrayList;

public class OnDictionaryContextMenuOrthograthyEvent {
    private ArrayList<String> wordsId;
    public OnDictionaryContextMenuOrthograthyEvent(ArrayList<String> wordsId) {this.wordsId=wordsId;}
    public ArrayList<String> getWordsId() {return wordsId;}

}
