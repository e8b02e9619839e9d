/*
 * Carries a byte array of audio on the event bus, with an optional long word id.
 */
package lv.zenvafen.sbrulv.events;

public class ApiAudioResponseEvent {

    private byte[] data;
    private long wordId;

    public ApiAudioResponseEvent(byte[] data, long wordId) {
        this.data = data;
        this.wordId = wordId;
    }

    /**
     * wordId stays at its long default of 0 with this constructor.
     */
    public ApiAudioResponseEvent(byte[] data) {
        this.data = data;
    }

    public long getWordId() {
        return wordId;
    }

    public byte[] getData() {
        return data;
    }
}
