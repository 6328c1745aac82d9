/*
 * Checks that BufferManager hands out one shared buffer, sized by the static bufferSize, until
 * release drops it.
 */
package android.taobao.windvane.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BufferManagerTest {

    @Test
    public void oneSharedBufferUntilReleased() {
        BufferManager manager = BufferManager.getInstance();
        // Starts from a released state so the first getBuffer allocates with the current size.
        manager.release();
        BufferManager.Buffer buffer = manager.getBuffer();
        assertSame(buffer, BufferManager.getInstance().getBuffer());
        assertEquals(BufferManager.bufferSize, buffer.data.length);

        int size = BufferManager.bufferSize;
        BufferManager.bufferSize = 16;
        try {
            // A new bufferSize does not resize the live buffer; only the buffer made after release
            // has 16 bytes.
            assertEquals(size, manager.getBuffer().data.length);
            manager.release();
            assertNull(buffer.data);
            BufferManager.Buffer next = manager.getBuffer();
            assertNotSame(buffer, next);
            assertEquals(16, next.data.length);
        } finally {
            // Restores the static size and releases, so later tests get a buffer of the default
            // size.
            BufferManager.bufferSize = size;
            manager.release();
        }
    }
}
