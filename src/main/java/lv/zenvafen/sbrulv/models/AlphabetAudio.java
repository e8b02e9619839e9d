package lv.zenvafen.sbrulv.models;

import com.orm.SugarRecord;

/**
 * Sugar ORM entity holding one letter's sound; the row id is the letter index 0..25.
 */
public class AlphabetAudio extends SugarRecord {

    private byte[] audioData;

    public AlphabetAudio() {

    }

    public AlphabetAudio(byte[] audioData) {
        this.audioData = audioData;
    }

    public byte[] getAudioData() {
        return audioData;
    }
}
