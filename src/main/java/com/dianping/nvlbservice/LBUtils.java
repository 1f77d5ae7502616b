/*
 * Static, package-level helpers. They build a command key from a URL's host and path, and measure
 * a response body. decrypt runs AES/CBC without padding through convert and trims trailing zero
 * bytes. flagFromTypes ORs tunnel flags into a bitmask, and getIPModels keeps the models whose
 * flags share any bit with a type's flag.
 */
package com.dianping.nvlbservice;

import com.dianping.nvnetwork.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LBUtils {
    static String getCommand(String url) {
        try {
            URL parsedUrl = new URL(url);
            return parsedUrl.getHost() + parsedUrl.getPath();
        } catch (MalformedURLException ignore) {
            return "";
        }
    }

    /**
     * Returns 0 when the response or its result array is null.
     */
    static int getResponseBytes(Response response) {
        if (response == null) {
            return 0;
        }
        return response.result() != null ? response.result().length : 0;
    }

    /**
     * The scan runs back from the end while bytes are zero. Content [65,66,0,0] gives discount 2
     * and returns [65,66]. All-zero content returns an empty array.
     */
    static byte[] decrypt(byte[] input, byte[] key, byte[] iv) throws Exception {
        byte[] content = convert(input, key, iv);
        // strip the trailing zero bytes left by the unpadded cipher
        int position = content.length - 1;
        int discount = 0;
        for (; position >= 0 && content[position] == 0; position--) {
            discount++;
        }
        if (discount > 0) {
            byte[] result = new byte[content.length - discount];
            System.arraycopy(content, 0, result, 0, result.length);
            return result;
        } else {
            return content;
        }
    }

    /**
     * With NoPadding, doFinal throws unless the input length is a multiple of the 16-byte AES
     * block. The key must be 16, 24 or 32 bytes and the IV 16 bytes.
     */
    static byte[] convert(byte[] input, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    /**
     * Types with flags 1 and 4 give 5. A null array gives 0.
     */
    static int flagFromTypes(TunnelType... types) {
        int result = 0;
        if (types == null) {
            return result;
        }
        for (TunnelType type : types) {
            result |= type.flag;
        }
        return result;
    }

    /**
     * Returns null for a null type or collection, and an empty list when nothing matches. Matches
     * keep the collection's iteration order.
     */
    static List<IPModel> getIPModels(TunnelType type, Collection<IPModel> models) {
        if (type == null || models == null) {
            return null;
        }
        List<IPModel> ret = new ArrayList<>();
        for (IPModel model : models) {
            if ((type.flag & model.getFlags()) != 0) {
                ret.add(model);
            }
        }
        return ret;
    }

    static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    private LBUtils() {
    }
}
