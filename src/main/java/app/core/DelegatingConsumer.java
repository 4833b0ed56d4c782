/*
 * Wraps an optional consumer with an integer tag and an ItemType, forwards each accept call to it,
 * and does nothing when no consumer was given.
 */
package app.core;

public final class DelegatingConsumer implements Consumer2 {
    /**
     * Shared placeholder with tag -1, UNKNOWN type and no consumer, so its accept is a no-op.
     */
    static final DelegatingConsumer EMPTY = new DelegatingConsumer(-1, ItemType.UNKNOWN, null);
    final Consumer2 consumer;
    final int itemTag;
    final ItemType itemType;

    public DelegatingConsumer(int itemTag, ItemType itemType, Payload consumer) {
        if (itemType == null) {
            throw new IllegalArgumentException("itemType cannot be null");
        }
        this.itemTag = itemTag;
        this.itemType = itemType;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Request request, Response3 response) {
        if (this.consumer != null) {
            this.consumer.accept(request, response);
        }
    }
}
