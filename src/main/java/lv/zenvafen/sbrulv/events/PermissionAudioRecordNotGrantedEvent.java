/*
 * Posted on an audio denial, on an empty result, or on Cancel in the alert.
 */
package lv.zenvafen.sbrulv.events;

public class PermissionAudioRecordNotGrantedEvent {}
