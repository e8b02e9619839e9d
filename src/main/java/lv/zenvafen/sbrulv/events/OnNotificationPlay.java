/*
 * An event with no payload; only its class matters to subscribers.
 */
package lv.zenvafen.sbrulv.events;

public class OnNotificationPlay {
}
