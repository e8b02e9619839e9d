/*
 * Posted by onRequestPermissionsResult when the RECORD_AUDIO request comes back granted.
 */
package lv.zenvafen.sbrulv.events;

public class PermissionAudioRecordGrantedEvent {}
