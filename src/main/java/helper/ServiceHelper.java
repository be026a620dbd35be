package helper;

/**
 * Restarts the notification listener service once access is granted.
 */
public interface ServiceHelper {
    void restart();
}
