/*
 * Exercises four storage helpers against a JUnit temporary folder: FileUtils writing and reading
 * bytes and text, ObjectSerializer round trips, ObjectDumper's text form of an object with
 * inherited fields, and FileLocker's view of a lock shared by two instances on one path. The
 * nested Parent and Child classes exist only as input for the dumper.
 */
package app.storage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesAndObjectsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileUtilsWritesIntoNewFoldersAndReadsBack() {
        // Neither a nor a/b exists yet, so the write has to create the parent folders.
        File file = new File(folder.getRoot(), "a/b/data.bin");
        byte[] bytes = new byte[1500];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps past 127, so the array covers every byte value, negatives included.
            bytes[i] = (byte) i;
        }

        assertTrue(FileUtils.getInstance().writeBytes(file, bytes));
        assertArrayEquals(bytes, FileUtils.getInstance().readBytes(file));

        FileUtils.getInstance().writeBytes(file, "one\r\ntwo".getBytes());
        // The CRLF is read back as a single LF and the last line gets a newline of its own, so
        // "one\r\ntwo" becomes "one\ntwo\n".
        assertEquals("one\ntwo\n", FileUtils.getInstance().readString(file));
        assertNull(FileUtils.getInstance().readBytes(new File(folder.getRoot(), "missing")));
        assertNull(FileUtils.getInstance().readString(new File(folder.getRoot(), "missing")));
    }

    @Test
    public void objectsSerializeAndDump() {
        UUID id = UUID.randomUUID();
        assertEquals(id, ObjectSerializer.getInstance().deserialize(ObjectSerializer.getInstance().serialize(id)));
        // Three bytes are not a serialized stream, and the failure comes back as null rather than
        // as an exception.
        assertNull(ObjectSerializer.getInstance().deserialize(new byte[] {1, 2, 3}));

        // The child's own name hides the parent's, so "parent" never appears. The Boolean is shown
        // in brackets, and the int array appears as a nested block with an index comment for each
        // element.
        assertEquals("Child={\"child\", [true], 3, null, {\n\t\t\t\t/* [0] */ 7, \n\t\t\t}, }", ObjectDumper.getInstance().dump(new Child()));
    }

    @Test
    public void fileLockerTellsWhetherTheLockIsFree() {
        String path = new File(folder.getRoot(), "locks/acm.lock").getPath();
        // Two lockers share one path, so a lock taken through one must be visible through the
        // other.
        FileLocker holder = new FileLocker(path);
        FileLocker other = new FileLocker(path);

        assertTrue(other.isLockAvailable());
        assertTrue(holder.setLocked(true));
        // Locking a lock that is already held gives false.
        assertFalse(holder.setLocked(true));
        assertFalse(other.isLockAvailable());
        assertTrue(holder.setLocked(false));
        assertTrue(other.isLockAvailable());
        holder.close();
        other.close();

        File removed = new File(folder.getRoot(), "removed/acm.lock");
        FileLocker gone = new FileLocker(removed.getPath());
        // Removing the lock file and its folder after the locker was built makes both locking and
        // the availability check report false.
        removed.delete();
        removed.getParentFile().delete();
        assertFalse(gone.setLocked(true));
        assertFalse(gone.isLockAvailable());
    }

    @SuppressWarnings("unused")
    private static class Parent {
        private String name = "parent";
        private int count = 3;
        private String missing = null;
        private int[] values = {7};
    }

    @SuppressWarnings("unused")
    private static class Child extends Parent {
        private String name = "child";
        private Boolean flag = true;
    }
}
