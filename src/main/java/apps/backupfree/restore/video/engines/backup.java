/*
 * Declares an empty class with no fields or methods.
 */
package apps.backupfree.restore.video.engines;

public class backup {
}
