/*
 * Bus event with an int dictionary id and division id, fixed when created and exposed only through
 * getters.
 */
package lv.zenvafen.sbrulv.events;

public class OnContextMenuTalkEvent {

    private int dictionaryId;
    private int divisionId;

    public OnContextMenuTalkEvent(int dictionaryId, int divisionId) {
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
