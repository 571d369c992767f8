/*
 * Static zip helpers: a signature check on a stream, packing one file into a one-entry archive,
 * and extracting an archive into a directory. isZip builds a little-endian int from the first four
 * bytes through byteArrayToInt and compares it with the zip local file header signature.
 * compressFile and decompressFile log and swallow exceptions raised inside their try blocks and
 * close their streams through closeQuietly. As a result, a failed compressFile is silent and a
 * failed decompressFile shows only as an empty return.
 */
package com.almetix.iappoffice.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class iAppOfficeUtil {

    /**
     * Advances the stream by up to four bytes, so a caller that reads the archive afterwards must
     * reset or reopen it.
     */
    public static boolean isZip(InputStream stream) {
        boolean isZip = false;
        try {
            int  length = stream.available();
            byte[] head = new byte[4];
            // If fewer than four bytes are available, head stays zero-filled, result is 0 and the
            // check returns false.
            if (length  >= 4)
                stream.read(head, 0, 4);
            // "PK\3\4" read as a little-endian int
            int val = 0x04034b50;
            // Example: bytes 50 4B 03 04 give 0x50 + (0x4B<<8) + (0x03<<16) + (0x04<<24) =
            // 0x04034b50.
            int result = byteArrayToInt(head,0);
            Log.v("iappoffice","result:"+Integer.toHexString(result));
            if (result == val) {
                isZip = true;
            } else {
                isZip = false;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return isZip;
    }
    public static void compressFile(String srcFile, String dstFile)
    {
        Log.v("iappoffice","compressFile, srcFile=" + srcFile + ", dstFile=" + dstFile);
        File file = new File(srcFile);
        ZipOutputStream out = null;
        FileInputStream inputStream = null;
        // The entry name is the text after the last '/', so the archive holds no folders; a path
        // without '/' gives index -1 and keeps the whole path.
        int  index = srcFile.lastIndexOf("/");
        String entryName = srcFile.substring(index+1);

        try {
            out = new ZipOutputStream(new FileOutputStream(dstFile));

            ZipEntry zipEntry = new ZipEntry(entryName);
            inputStream = new FileInputStream(file);
            out.putNextEntry(zipEntry);
            int len = -1;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer,0,len );
            }
            // Closing the zip stream here writes the archive's central directory; the finally
            // block repeats the closes so they also happen when an exception skips these lines.
            inputStream.close();
            out.closeEntry();
            out.close();
        } catch (Exception e) {
            Log.v("iappoffice","Exception:"+e.toString());
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(out);
        }
    }
    /**
     * Returns the name of the last entry read, including skipped ones, or "" if there were none or
     * reading or writing failed.
     */
    public static String decompressFile(String srcPath, String dstPath)
    {
        int count = -1;
        String fileName = "";
        int BUFFER = 4096;
        Log.i("iappoffice", "decompressFilee enter");
        File zipFile = new File(srcPath);
        // A missing source is only logged; opening it below then throws, which is caught and
        // yields an empty result.
        if (!zipFile.exists())
        {
            Log.i("iappoffice", "zipFile not exit");
        }
        InputStream is = null;
        ZipInputStream zis = null;
        ZipEntry entry;
        BufferedOutputStream dest = null;
        try
        {
            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            // The trailing separator stops the prefix test from accepting a sibling such as /out2
            // when the target is /out.
            String dstCanonical = new File(dstPath).getCanonicalPath() + File.separator;
            while ((entry = zis.getNextEntry()) != null)
            {
                fileName = entry.getName();
                // skip entries that would be written outside the target directory
                if (!new File(dstPath + "/" + fileName).getCanonicalPath().startsWith(dstCanonical))
                {
                    continue;
                }
                if (entry.isDirectory())
                {
                    new File(dstPath + "/" + fileName).mkdirs();
                    continue;
                }
                // Parent folders are created for each file because an archive need not list
                // directory entries before the files inside them.
                new File(dstPath + "/" + fileName).getParentFile().mkdirs();
                byte data[] = new byte[BUFFER];
                FileOutputStream fos = new FileOutputStream(dstPath + "/" + fileName);
                // dest is reassigned for each entry and closed after it; if a write fails, the
                // finally block closes whichever stream was open.
                dest = new BufferedOutputStream(fos, BUFFER);
                while ((count = zis.read(data, 0, BUFFER)) != -1)
                {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.closeEntry();
            zis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fileName = "";
        }
        finally
        {
            closeQuietly(dest);
            closeQuietly(zis);
        }
        return fileName;
    }
    private static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
                closeable.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Needs at least offset + 4 bytes. Masking with 0xFF stops sign extension, so a lowest byte of
     * 0x8B adds 0x8B instead of 0xFFFFFF8B.
     */
    private static int byteArrayToInt(byte[] b, int offset) {
        int value= 0;
        for (int i = 0; i < 4; i++) {
            int shift= i * 8;
            value +=(b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }
    /**
     * Returns a new four-byte array in reverse order, e.g. {1,2,3,4} becomes {4,3,2,1}; the input
     * needs at least four elements.
     */
    private static byte[] reverseByte(byte[] value)
    {
        byte[] b = new byte[4];
        b[0] = value[3];
        b[1] = value[2];
        b[2] = value[1];
        b[3] = value[0];
        return b;
    }
}
