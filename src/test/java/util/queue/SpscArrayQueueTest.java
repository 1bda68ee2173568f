/*
 * Tests SpscArrayQueue: a requested capacity is rounded up to a power of two, a full queue refuses
 * offers until a poll frees a slot, and polls come out in FIFO order. It also checks that clear
 * empties the queue and that null is rejected.
 */
package util.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpscArrayQueueTest {
    @Test
    public void capacityRoundsUpToAPowerOfTwoAndAFullQueueRefuses() {
        // A capacity of 3 rounds up to 4: offers 0 to 3 succeed, and the fifth offer is refused.
        SpscArrayQueue<Integer> queue = new SpscArrayQueue<>(3);
        for (int i = 0; i < 4; i++) {
            assertTrue(queue.offer(i));
        }
        assertFalse(queue.offer(4));
        assertEquals(Integer.valueOf(0), queue.poll());
        assertTrue(queue.offer(4));
        assertEquals(Integer.valueOf(1), queue.poll());
    }

    @Test
    public void pollsInOrderAndClearEmpties() {
        SpscArrayQueue<String> queue = new SpscArrayQueue<>(8);
        assertNull(queue.poll());
        queue.offer("a");
        queue.offer("b");
        assertEquals("a", queue.poll());
        queue.clear();
        assertTrue(queue.isEmpty());
        assertNull(queue.poll());
        // Null is refused, since a null from poll() is what means empty.
        assertThrows(NullPointerException.class, () -> queue.offer(null));
    }
}
