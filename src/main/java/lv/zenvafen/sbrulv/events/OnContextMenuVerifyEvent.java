/*
 * Bus event holding a dictionary id and a division id, set in the constructor and never changed
 * afterwards.
 */
package lv.zenvafen.sbrulv.events;

public class OnContextMenuVerifyEvent {

    private int dictionaryId;
    private int divisionId;

    public OnContextMenuVerifyEvent(int dictionaryId, int divisionId) {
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
