package com.android.meituan.multiprocess.exception;

/**
 * A value of a type no transfer can carry across processes.
 */
public class TypeTransferExecption extends Exception {

    public static String getDescription(String typeName) {
        return "no type transfer can carry " + typeName + " across processes";
    }
}
