/*
 * Bounded single-producer, single-consumer queue held in a power-of-two atomic array, where a null
 * slot means free. offer writes at the producer index and poll reads at the consumer index, and
 * each side advances only its own counter. producerLimit is a plain field, so offers must come
 * from one thread. Checking one slot ahead lets several offers skip the full-check.
 */
package util.queue;

import io.reactivex.internal.util.Pow2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import queues.ElementQueue;

public final class SpscArrayQueue<E> extends AtomicReferenceArray<E>
        implements ElementQueue<E> {

    private static final Integer
            maxLookaheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final int lookAheadStep;
    final int mask;

    long producerLimit;

    final AtomicLong producerIndex;
    final AtomicLong consumerIndex;

    /**
     * The capacity param will be rounded up the next power of 2. The resulting queue capacity
     * will range from the passed in capacity value to the next power of 2.
     */
    public SpscArrayQueue(int capacity) {
        super(Pow2.roundToPowerOfTwo(capacity));
        // The mask keeps the low bits, so index 9 in an 8-slot array maps to slot 1.
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        // Uses the requested capacity, not the rounded length: capacity 10 gives a step of 2 in a
        // 16-slot array.
        lookAheadStep = Math.min(capacity / 4, maxLookaheadStep);
    }

    int wrapIndex(long index) {
        return mask & (int) index;
    }

    int calcOffset(long index, int mask) {
        return (int) index & mask;
    }

    E readElement(int index) {
        return get(index);
    }

    @Override
    public void clear() {
        while (poll() != null || !isEmpty());
    }

    void setConsumerIndexOrdered(long index) {
        consumerIndex.lazySet(index);
    }

    void writeElement(int index, final E element) {
        lazySet(index, element);
    }

    void setProducerIndexOrdered(long index) {
        producerIndex.lazySet(index);
    }

    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public boolean offer(final E element) {
        if (null == element) {
            throw new NullPointerException("Null is not a valid element");
        }
        final int mask = this.mask;
        final long producerValue = producerIndex.get();
        final int offset = calcOffset(producerValue, mask);
        // Example: with capacity 16 the step is 4. At index 0 with limit 0, an empty slot 4 sets
        // the limit to 4, so offers at indices 1 to 3 skip this probe.
        if (producerValue >= producerLimit) {
            final long lookaheadStep = this.lookAheadStep;
            final long lookAheadIndex = producerValue + lookaheadStep;
            int lookAheadOffset = calcOffset(lookAheadIndex, mask);
            if (readElement(lookAheadOffset) == null) { // not full
                producerLimit = lookAheadIndex;
            } else {
                // The lookahead slot is taken, so the current slot decides; the queue is full only
                // if it is taken too.
                if (readElement(offset) != null) { // full
                    return false;
                }
            }
        }
        writeElement(offset, element);
        // The slot is written before the index is published, so the producer index never counts an
        // element that is not yet stored.
        setProducerIndexOrdered(producerValue + 1);
        return true;
    }

    @Override
    public E poll() {
        final long consumerValue = consumerIndex.get();
        final int index = wrapIndex(consumerValue);
        final E e = readElement(index);
        if (null == e) {
            return null;
        }
        // The slot is cleared after the index moves, and the producer reuses a slot only once it
        // reads null there.
        setConsumerIndexOrdered(consumerValue + 1);
        writeElement(index, null);
        return e;
    }
}
