package events;

/**
 * The start-up event that the start-up hook hands to an EventListener activity.
 */
public class Event {
}
