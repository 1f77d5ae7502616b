package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;

import java.io.InputStream;

/**
 * Body codec of the mapi protocol. Bodies travel as they are (the mapi stand-in server speaks the
 * plain archive form); an answer is an archived DPObject or an array of them.
 */
public class MapiProtocol {

    public static InputStream encrypt(InputStream input) {
        return input;
    }

    public static byte[] decrypt(byte[] content) {
        return content;
    }

    /**
     * Returns a DPObject, a DPObject[] or null for an empty or undecodable body.
     */
    public static Object getResult(byte[] content) {
        if (content == null || content.length == 0) {
            return null;
        }
        try {
            return new Unarchiver(content).readAnyObject();
        } catch (ArchiveException e) {
            e.printStackTrace();
            return null;
        }
    }
}
