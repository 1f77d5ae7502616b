/*
 * Base for data reporters. It supplies a helper that drains an InputStream into a byte array, and
 * a two-argument reportDataSync that forwards to the three-argument form with an empty method
 * name. The three-argument form returns null unless a subclass overrides it.
 */
package com.dianping.argus.util.datauploader;

import com.dianping.argus.model.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractUploader implements IDataReporter {

    protected byte[] getBytesByInputStream(InputStream in) {
        byte[] result = null;
        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);

        byte[] buffer = new byte[1024];
        int len;
        try {
            // Reads in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            // The flush pushes the BufferedOutputStream's pending bytes into baos before they are
            // copied out.
            bos.flush();
            result = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null if a read fails. Both streams are closed either way, and closing bis also
        // closes the caller's stream.
        return result;
    }

    public Response reportDataSync(String url, String content) {
        return reportDataSync(url,content,"");
    }


    public Response reportDataSync(String url, String content, String methodName) {
        return null;
    }
}
