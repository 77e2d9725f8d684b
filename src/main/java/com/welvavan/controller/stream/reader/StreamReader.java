package com.welvavan.controller.stream.reader;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.resource.ResourceState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Moves a download's bytes from the network stream into the order's file.
 */
public class StreamReader {

    /**
     * Appends everything in {@code in} to the order's file, counting the bytes into the order's
     * downloaded size. Stops early once the order leaves READING (paused or removed). Returns the
     * number of bytes read.
     */
    public long read(InputStream in, Order order, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long read = 0;
        FileOutputStream out = new FileOutputStream(order.getPath(), true);
        try {
            int n;
            while (order.getState() == ResourceState.State.READING && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                order.setDownloaded(order.getDownloaded() + n);
            }
        } finally {
            out.close();
        }
        return read;
    }
}
