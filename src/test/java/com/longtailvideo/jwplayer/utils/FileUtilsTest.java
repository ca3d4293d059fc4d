/*
 * Exercises the file helpers on files in a temporary folder: copying, reading whole and by line,
 * replacing one file with another, and deleting a directory tree.
 */
package com.longtailvideo.jwplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes the text as UTF-8 bytes with no trailing newline, so any newline that is read back
   * comes from the reader.
   */
  private File write(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes("UTF-8"));
    }
    return file;
  }

  @Test
  public void copyReadAndReplace() throws IOException {
    File source = write("source", "one\ntwo");
    File copy = new File(folder.getRoot(), "copy");

    assertTrue(FileUtils.copyFile(source.getPath(), copy.getPath()));
    // The source has no final newline, yet readFile gives one after each line, while readLines
    // drops them.
    assertEquals("one\ntwo\n", FileUtils.readFile(copy));
    assertEquals(Arrays.asList("one", "two"), FileUtils.readLines(copy));
    assertFalse(FileUtils.copyFile(new File(folder.getRoot(), "missing").getPath(), copy.getPath()));
    // Every write to /dev/full fails with a no-space error, so copyFile has to report false rather
    // than leave a partial copy that looks complete.
    assertFalse("a full disk gives an incomplete copy", FileUtils.copyFile(source.getPath(), "/dev/full"));

    File replacement = write("new", "three");
    assertTrue(FileUtils.replaceFile(replacement.getPath(), copy.getPath()));
    assertEquals("three\n", FileUtils.readFile(copy));
    assertFalse(replacement.exists());
    // A successful replace moves the new file into place and leaves neither the source nor a .tmp
    // sibling behind.
    assertFalse(new File(copy.getPath() + ".tmp").exists());

    // A failed move puts the old destination back.
    assertFalse(FileUtils.replaceFile(replacement.getPath(), copy.getPath()));
    // The earlier call already moved the replacement away, so this call fails and the destination
    // still holds "three".
    assertEquals("three\n", FileUtils.readFile(copy));
  }

  @Test
  public void deleteRecursivelyRemovesTree() throws IOException {
    File dir = folder.newFolder("dir");
    File sub = new File(dir, "sub");
    assertTrue(sub.mkdir());
    write("dir/sub/file", "x");
    write("dir/file", "y");

    // The tree holds a subdirectory with its own file, so nested directories have to be emptied
    // before they can be removed.
    assertTrue(FileUtils.deleteRecursively(dir));
    assertFalse(dir.exists());
  }
}
