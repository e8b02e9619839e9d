/*
 * Five module kinds, each carrying an int code from 1 to 5 in its public value field.
 */
package lv.zenvafen.sbrulv.models;

public enum ModuleType {
    AudioTeacher(1), AudioCourse(2), AudioPhrasebook(3), Grammar(4), Phonetics(5);

    public int value;

    ModuleType(int value){
        this.value = value;
    }
}
