package queues;

/**
 * A queue of non-null elements.
 */
public interface ElementQueue<E> {
    /**
     * Adds the element and returns false when the queue is full.
     */
    boolean offer(E element);

    /**
     * Removes and returns the head, or null when the queue is empty.
     */
    E poll();

    boolean isEmpty();

    void clear();
}
