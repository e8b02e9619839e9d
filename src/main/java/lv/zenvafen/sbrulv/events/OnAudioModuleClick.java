/*
 * Bus event carrying an int id, a title and an int array of module ids; the array is held by
 * reference, not copied.
 */
package lv.zenvafen.sbrulv.events;

public class OnAudioModuleClick {

    private int id;
    private String title;
    private int[] moduleIds;

    public OnAudioModuleClick(int id, String title, int[] moduleIds) {
        this.id = id;
        this.title = title;
        this.moduleIds = moduleIds;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public  int[] getModuleIds() {
        return moduleIds;
    }
}
