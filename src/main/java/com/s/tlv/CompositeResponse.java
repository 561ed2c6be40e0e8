/*
 * Concatenates its children's TLV encodings in insertion order each time getValue is called.
 */
package com.s.tlv;

import com.s.util.Bytes;
import com.s.util.Tags;

import java.util.ArrayList;
import java.util.List;

/** A list of responses whose value is their TLV encodings, one after another. */
public class CompositeResponse {

    private final List<Response> children = new ArrayList<>();

    public void add(Response response) {
        children.add(response);
    }

    public Bytes getValue() {
        Bytes out = Bytes.zeros(0);
        for (Response child : children) {
            int length = child.getValue().size();
            // append changes out in place, so its return value need not be kept; Tags.toBytes
            // drops leading zero bytes, so 0x83 is written as one byte.
            out.append(Bytes.wrap(Tags.toBytes(child.getTag())));
            // Lengths up to 7F take one byte, 80 to FF take 81 then the byte, larger take 82 then
            // two bytes; 128 gives 81 80 and 300 gives 82 01 2C.
            if (length > 0xFF) {
                out.append(Bytes.wrap(new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length}));
            } else if (length > 0x7F) {
                out.append(Bytes.wrap(new byte[]{(byte) 0x81, (byte) length}));
            } else {
                out.append(Bytes.wrap(new byte[]{(byte) length}));
            }
            out.append(child.getValue());
        }
        return out;
    }
}
