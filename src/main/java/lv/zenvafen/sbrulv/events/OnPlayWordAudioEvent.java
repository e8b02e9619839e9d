/*
 * A bus event carrying one int word id, fixed at construction.
 */
package lv.zenvafen.sbrulv.events;

public class OnPlayWordAudioEvent {

    private int wordId;

    public OnPlayWordAudioEvent(int wordId) {
        this.wordId = wordId;
    }

    public int getWordId() {
        return wordId;
    }

}
