/* Stand-in for the Tencent IM SDK (native, not served here): a face (emoticon) element; the service sends none. */
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private byte[] data;

    TIMFaceElem() {
        super(TIMElemType.Face);
    }

    public byte[] getData() {
        return data;
    }
}
