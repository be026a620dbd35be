package storage;

/**
 * Folders of MediaFileWatcher (WhatsApp Business): where copies go and where deleted ones are kept.
 */
public interface StorageProvider {
    String getBusinessPath();

    String getRecoveryPath();
}
