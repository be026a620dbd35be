package storage;

/**
 * Folders of MediaWatcher (WhatsApp): where copies go and where deleted ones are kept.
 */
public interface PathProvider {
    String getMediaDirectory();

    String getDeletedMediaDirectory();
}
