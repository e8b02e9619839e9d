/*
 * Module is a plain in-memory holder, not a SugarRecord, so the ORM never saves it. It pairs a
 * module id and title with two int mode settings, all filled by the constructor and changeable
 * through setters.
 */
package lv.zenvafen.sbrulv.models;

public class Module {
    private int id;
    private String title;
    private int mode_memo;
    private int mode_orthography;

    public Module(int id, String title, int mode_memo, int mode_orthography){
        this.id = id;
        this.title = title;
        this.mode_memo = mode_memo;
        this.mode_orthography = mode_orthography;
    }

    public int getMode_orthography() {
        return mode_orthography;
    }

    public void setMode_orthography(int mode_orthography) {
        this.mode_orthography = mode_orthography;
    }

    public int getMode_memo() {
        return mode_memo;
    }

    public void setMode_memo(int mode_memo) {
        this.mode_memo = mode_memo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
