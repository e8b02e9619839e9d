/*
 * Posted when either storage permission is refused, the result is short, or Cancel is pressed.
 */
package lv.zenvafen.sbrulv.events;

public class PermissionExternalStorageNotGrantedEvent {}
