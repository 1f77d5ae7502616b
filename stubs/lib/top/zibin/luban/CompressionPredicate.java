// Stand-in for top.zibin.luban.CompressionPredicate (image compressor library, not served).
package top.zibin.luban;

public interface CompressionPredicate {
    /** false leaves the file at this path as it is. */
    boolean apply(String path);
}
