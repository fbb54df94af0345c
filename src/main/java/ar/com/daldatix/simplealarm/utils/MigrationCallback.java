package ar.com.daldatix.simplealarm.utils;

/**
 * Told when the preferences migration has finished; the result is null when nothing failed.
 */
public interface MigrationCallback {
    void onMigrated(Exception error);
}
