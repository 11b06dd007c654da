/*
 * Serialises a list of id-tagged payloads into one little-endian block. The block holds a leading
 * size, one length-id-data record per payload in list order, the size again, and two fixed 8-byte
 * constants.
 */
package com.quadania.mobileappsdk.datasdk.internal.signblock;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class ApkSigningBlock {
    /**
     * The getter returns this live list, and the write order follows it.
     */
    private final List<ApkSigningPayload> payloads = new ArrayList<>();

    public final List<ApkSigningPayload> getPayloads() {
        return payloads;
    }

    public void addPayload(ApkSigningPayload payload) {
        payloads.add(payload);
    }

    public long writeApkSigningBlock(DataOutput output) throws IOException {
        // size counts every byte after the leading size field. Here 24 covers the trailing size
        // and the two constants, and each payload adds an 8-byte length, a 4-byte id and its data.
        // For example, one 10-byte payload gives 24 + 12 + 10 = 46.
        long size = 24;
        for (int n = 0; n < payloads.size(); n++) {
            size += (4 + 8) + payloads.get(n).getByteBuffer().length;
        }

        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putLong(size);
        ((Buffer) buff).flip();
        // array returns the whole 8-byte backing array, so all eight bytes are written whatever
        // the buffer position.
        output.write(buff.array());

        for (int n = 0; n < payloads.size(); n++) {
            ApkSigningPayload payload = payloads.get(n);
            byte[] data = payload.getByteBuffer();

            buff = ByteBuffer.allocate(8);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            // The length covers the 4-byte id plus the data, not the length field itself.
            buff.putLong(4 + data.length);
            ((Buffer) buff).flip();
            output.write(buff.array());

            buff = ByteBuffer.allocate(4);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.putInt(payload.getId());
            ((Buffer) buff).flip();
            output.write(buff.array());

            output.write(data);
        }

        buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putLong(size);
        ((Buffer) buff).flip();
        output.write(buff.array());

        buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putLong(2334950737559900225L);
        ((Buffer) buff).flip();
        output.write(buff.array());

        buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putLong(3617552046287187010L);
        ((Buffer) buff).flip();
        output.write(buff.array());

        // The return value is 8 less than the bytes written, e.g. 46 returned for 54 written.
        return size;
    }
}
