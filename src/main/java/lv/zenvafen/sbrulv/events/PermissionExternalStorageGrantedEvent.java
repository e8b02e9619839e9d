/*
 * Posted only when read and write storage both come back granted.
 */
package lv.zenvafen.sbrulv.events;

public class PermissionExternalStorageGrantedEvent {}
