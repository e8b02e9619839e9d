/*
 * Bus event with a dictionary id and a division id, both set once in the constructor and read-only
 * afterwards.
 */
package lv.zenvafen.sbrulv.events;

public class OnContextMenuOrphographyEvent {

    private int dictionaryId;
    private int divisionId;

    public OnContextMenuOrphographyEvent(int dictionaryId, int divisionId) {
        this.dictionaryId = dictionaryId;
        this.divisionId = divisionId;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public int getDivisionId() {
        return divisionId;
    }
}
