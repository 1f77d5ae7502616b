/*
 * Round-trips files through the dio pack format. pack() writes two files into a temporary folder
 * and packs them with DioWriter: one has its data guarded and the other its path. The first test
 * checks the order and paths of the entries, then extracts the pack and compares bytes. The second
 * shows that isDioFile answers false once the first byte is overwritten, and also for a plain text
 * file.
 */
package com.meituan.dio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meituan.dio.easy.DioUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

// TvApplication needs every area, so the plain Application runs these tests.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DioReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The files and flags arrays pair up by index. The entries come back in this order, as the
     * first test asserts.
     */
    private File pack() throws Exception {
        File dir = tmp.newFolder("res");
        new File(dir, "sub").mkdirs();
        write(new File(dir, "a.txt"), "first file 第一");
        write(new File(dir, "sub/b.json"), "{\"b\":2}");
        File[] files = {new File(dir, "a.txt"), new File(dir, "sub/b.json")};
        // a.txt with its data xor-guarded, b.json with its path guarded
        DioEntryFlag[] flags = {new DioEntryFlag(false, true), new DioEntryFlag(true, false)};
        File dio = new File(tmp.getRoot(), "res.dio");
        new DioWriter(dir, files, flags).createDioFile(dio);
        return dio;
    }

    @Test
    public void packedFilesComeBackWhole() throws Exception {
        File dio = pack();
        DioReader reader = new DioReader(dio);
        assertTrue(DioReader.isDioFile(reader, true));
        List<DioEntry> entries = reader.readEntries();
        assertEquals("a.txt", entries.get(0).getPath());
        // The path of the nested entry comes back with the platform separator, so the expected
        // value is built with File.separator rather than a slash.
        assertEquals("sub" + File.separator + "b.json", entries.get(1).getPath());

        DioUtil.checkDioFile(dio, new File(tmp.getRoot(), "res"));
        // extractDioFile returns the folder the entries went into, and the extracted files are
        // looked up relative to it.
        File out = DioUtil.extractDioFile(dio, tmp.newFolder("out"));
        assertArrayEquals("first file 第一".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(out, "a.txt").toPath()));
        assertEquals("{\"b\":2}", new String(Files.readAllBytes(new File(out, "sub/b.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void otherFilesAreNoDio() throws Exception {
        File dio = pack();
        // Writing a zero over the first byte is enough for isDioFile to reject the pack, so the
        // check depends on the start of the file.
        try (RandomAccessFile f = new RandomAccessFile(dio, "rw")) {
            f.seek(0);
            f.write(0);
        }
        assertFalse(DioReader.isDioFile(new DioReader(dio), false));
        File plain = tmp.newFile("plain.txt");
        write(plain, "hi");
        assertFalse(DioReader.isDioFile(new DioReader(plain), false));
    }

    /**
     * Writes the string as UTF-8, the same encoding the first test uses when it compares the
     * extracted bytes.
     */
    private static void write(File f, String s) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(s.getBytes(StandardCharsets.UTF_8));
        }
    }
}
