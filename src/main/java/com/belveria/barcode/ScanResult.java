package com.belveria.barcode;

/**
 * A scanned code: its content, its format (e.g. "QR_CODE") and its raw bytes, each null when the
 * scanner did not give it.
 */
public class ScanResult {

    private final String mResult;
    private final String mFormat;
    private final byte[] mBytes;

    public ScanResult(String result, String format, byte[] bytes) {
        mResult = result;
        mFormat = format;
        mBytes = bytes;
    }

    public String getResult() {
        return mResult;
    }

    public String getFormat() {
        return mFormat;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
