/*
 * Reads archive bytes made from DPObjects back through Unarchiver and the model decoders. It
 * checks that unknown members are skipped and that objects of unknown types come back as null
 * inside arrays. A generic read must keep a DPObject that can be decoded later and re-archived
 * byte for byte, and damaged or mistyped input must throw ArchiveException.
 */
package com.dianping.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dianping.horaitv.mapimodel.OQWTvAllTableInfoResponse;
import com.dianping.horaitv.mapimodel.OQWTvTableInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnarchiverTest {

    @Test
    public void unknownMembersAreSkippedAndUnknownTypesReadAsNull() throws Exception {
        // Besides waitCount, the table carries a string and a nested array that its decoder has no
        // member for.
        DPObject table = new DPObject("OQWTvTableInfoResponse").edit()
                .putString("someNewField", "x")
                .putArray("moreNew", new DPObject[]{new DPObject("Other").edit().putInt("a", 1).generate()})
                .putInt("waitCount", 7)
                .generate();
        // A type the array's decoder does not handle.
        DPObject unknown = new DPObject("SomethingElse").edit().putInt("waitCount", 1).generate();
        DPObject all = new DPObject("OQWTvAllTableInfoResponse").edit()
                .putArray("infos", new DPObject[]{table, unknown, null}).putInt("StatusCode", 2000).generate();

        OQWTvAllTableInfoResponse r = new Unarchiver(ArchiveBytes.of(all)).readObject(OQWTvAllTableInfoResponse.DECODER);

        assertEquals(2000, r.statusCode);
        // All three slots survive: the known table is decoded, while the unknown type and the null
        // both read as null.
        assertEquals(3, r.infos.length);
        assertEquals(7, r.infos[0].waitCount);
        assertNull(r.infos[1]);
        assertNull(r.infos[2]);
    }

    @Test
    public void aWholeAnswerKeepsItsMembersForLaterDecoding() throws Exception {
        DPObject table = new DPObject("OQWTvTableInfoResponse").edit().putInt("tableType", -5).putString("tableLable", "中").generate();
        // Without a decoder, the reader gives the object back as a DPObject.
        Object read = new Unarchiver(ArchiveBytes.of(table)).readAnyObject();
        assertTrue(read instanceof DPObject);
        OQWTvTableInfoResponse model = ((DPObject) read).decodeToObject(OQWTvTableInfoResponse.DECODER);
        assertEquals(-5, model.tableType);
        assertEquals("中", model.tableLable);
        // Writing the read object again yields the same bytes as the object written first.
        assertArrayEquals(ArchiveBytes.of(table), ArchiveBytes.of((DPObject) read));
        try {
            ((DPObject) read).decodeToObject(OQWTvAllTableInfoResponse.DECODER);
            fail("a decoder of another type must refuse");
        } catch (ArchiveException expected) {
        }
    }

    @Test
    public void brokenArchivesThrow() {
        byte[] whole = ArchiveBytes.of(new DPObject("OQWTvTableInfoResponse").edit().putString("nextOrderNo", "A001").generate());
        // Each input must throw: the whole archive cut short by three bytes, a short hand-built
        // sequence, a single byte and an empty array.
        for (byte[] bad : new byte[][]{
                Arrays.copyOf(whole, whole.length - 3),
                {'O', 0, 1, 'M', 0, 2, 'Q'},
                {'X'},
                {}}) {
            try {
                new Unarchiver(bad).readObject(OQWTvTableInfoResponse.DECODER);
                fail("accepted " + Arrays.toString(bad));
            } catch (ArchiveException expected) {
            }
        }
        try {
            // A read of the wrong kind throws too, rather than converting.
            new Unarchiver(new byte[]{'S', 0, 1, 'a'}).readInt();
            fail("a string read as int");
        } catch (ArchiveException expected) {
        }
    }
}
