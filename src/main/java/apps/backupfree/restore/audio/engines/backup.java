/*
 * Declares an empty public class with no fields or methods.
 */
package apps.backupfree.restore.audio.engines;

public class backup {

}
