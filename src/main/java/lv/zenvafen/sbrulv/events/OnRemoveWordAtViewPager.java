/*
 * A bus event holding a single int word id, with a getter only.
 */
package lv.zenvafen.sbrulv.events;

public class OnRemoveWordAtViewPager {

    private int wordId;

    public OnRemoveWordAtViewPager(int wordId) {
        this.wordId = wordId;
    }

    public int getWordId() {
        return wordId;
    }
}
