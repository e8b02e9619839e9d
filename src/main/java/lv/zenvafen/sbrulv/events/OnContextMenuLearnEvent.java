/*
 * Bus event carrying three ints (a dictionary id, a division id and mode_memo), all fixed at
 * construction and exposed through getters only.
 */
package lv.zenvafen.sbrulv.events;

public class OnContextMenuLearnEvent {

    private int dictionaryId;
    private int divisionId;
    private int mode_memo;

    public OnContextMenuLearnEvent(int dictionaryId, int divisionId, int mode_memo) {
        this.dictionaryId = dictionaryId;
        this.divisionId = divisionId;
        this.mode_memo = mode_memo;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public int getMode_memo() {
        return mode_memo;
    }
}
