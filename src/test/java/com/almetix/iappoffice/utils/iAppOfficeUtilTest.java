/*
 * Tests of iAppOfficeUtil's zip helpers: a compress and decompress round trip that keeps the file
 * name and bytes, zip detection on streams, skipping an entry whose path leads out of the target,
 * and making folders for nested entries.
 */
package com.almetix.iappoffice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iAppOfficeUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void compressedFileIsAZipThatDecompressesToTheSameContent() throws Exception {
		byte[] content = "签章文档 content".getBytes(StandardCharsets.UTF_8);
		File src = folder.newFile("doc.txt");
		Files.write(src.toPath(), content);
		File zip = new File(folder.getRoot(), "doc.zip");
		File out = folder.newFolder("out");

		iAppOfficeUtil.compressFile(src.getPath(), zip.getPath());
		// decompressFile returns the name of an extracted entry, here the only one.
		String name = iAppOfficeUtil.decompressFile(zip.getPath(), out.getPath());

		assertEquals("doc.txt", name);
		assertArrayEquals(content, Files.readAllBytes(new File(out, "doc.txt").toPath()));
		try (InputStream in = new FileInputStream(zip)) {
			assertTrue(iAppOfficeUtil.isZip(in));
		}
		try (InputStream in = new FileInputStream(src)) {
			assertFalse(iAppOfficeUtil.isZip(in));
		}
		// Three bytes that start like a zip header still do not count as a zip.
		assertFalse(iAppOfficeUtil.isZip(new ByteArrayInputStream(new byte[] { 0x50, 0x4b, 3 })));
	}

	@Test
	public void decompressFileSkipsAnEntryThatClimbsOutOfTheTarget() throws Exception {
		File zip = folder.newFile("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The ../ prefix would place the file in the temporary root, one level above the
			// target.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
			out.closeEntry();
		}
		File target = folder.newFolder("target");

		iAppOfficeUtil.decompressFile(zip.getPath(), target.getPath());

		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
		// The entry is skipped rather than written into the target, so the target stays empty.
		assertEquals(0, target.list().length);
	}

	@Test
	public void decompressFileMakesTheFoldersThatItsEntriesNeed() throws Exception {
		File zip = folder.newFile("tree.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("dir/"));
			out.closeEntry();
			// No entry exists for dir/sub, so decompressFile has to create that folder itself
			// before writing the file.
			out.putNextEntry(new ZipEntry("dir/sub/a.txt"));
			out.write('a');
			out.closeEntry();
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write('b');
			out.closeEntry();
		}
		File target = folder.newFolder("target");

		// With several entries, the returned name is b.txt, the last one written.
		assertEquals("b.txt", iAppOfficeUtil.decompressFile(zip.getPath(), target.getPath()));

		assertArrayEquals(new byte[] { 'a' }, Files.readAllBytes(new File(target, "dir/sub/a.txt").toPath()));
		assertArrayEquals(new byte[] { 'b' }, Files.readAllBytes(new File(target, "b.txt").toPath()));
	}
}
