/*
 * Declares the two counts a word container reports: all of its words, and the learned ones.
 */
package lv.zenvafen.sbrulv.models;

public interface WordProgressInterface {
    int getLearnedWordCount();
    int getWordCount();
}
