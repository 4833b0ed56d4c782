/*
 * Gathers pool parameters, trim strategies and a memory-trim registry for Fresco pools. A
 * Builder's package-private fields are read once by the constructor, and each null field is
 * replaced by a default, so the final fields come from either the builder or a default.
 */
package app.core;

import android.util.SparseIntArray;

import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.memory.DefaultBitmapPoolParams;
import com.facebook.imagepipeline.memory.DefaultFlexByteArrayPoolParams;
import com.facebook.imagepipeline.memory.PoolParams;

public final class ImageConfig {
    final PoolParams encodedCache;
    public final PoolParams executorSupplier;
    public final MemoryTrimmableRegistry poolFactory;
    final PoolParams mainCache;
    final TrimStrategy mainTrimStrategy;
    final PoolParams smallCache;
    final TrimStrategy smallTrimStrategy;
    final TrimStrategy memoryTrimStrategy;

    public static final class Builder {
        TrimStrategy memoryTrimStrategy;
        PoolParams encodedCache;
        PoolParams executorSupplier;
        MemoryTrimmableRegistry poolFactory;
        PoolParams mainCache;
        TrimStrategy mainTrimStrategy;
        PoolParams smallCache;
        TrimStrategy smallTrimStrategy;

        /**
         * The byte argument is ignored; it is only the public route to the private constructor, as
         * with ImageConfig's own byte constructor.
         */
        public Builder(byte b) {
            this();
        }

        private Builder() {
        }
    }

    public ImageConfig(Builder builder, byte b) {
        this(builder);
    }

    private ImageConfig(Builder builder) {
        this.encodedCache = builder.encodedCache == null ? DefaultBitmapPoolParams.get() : builder.encodedCache;
        this.memoryTrimStrategy = builder.memoryTrimStrategy == null ? DefaultFactory.getInstance() : builder.memoryTrimStrategy;
        this.executorSupplier = builder.executorSupplier == null ? DefaultFlexByteArrayPoolParams.get() : builder.executorSupplier;
        this.poolFactory = builder.poolFactory == null ? NoOpMemoryTrimmableRegistry.getInstance() : builder.poolFactory;
        // Default main pool has eleven bucket sizes doubling from 1024 to 1048576, with value 5
        // for sizes up to 131072 and 2 for the three largest.
        if (builder.mainCache == null) {
            SparseIntArray defaultBucketsSparseArray = new SparseIntArray();
            defaultBucketsSparseArray.put(1024, 5);
            defaultBucketsSparseArray.put(2048, 5);
            defaultBucketsSparseArray.put(4096, 5);
            defaultBucketsSparseArray.put(8192, 5);
            defaultBucketsSparseArray.put(16384, 5);
            defaultBucketsSparseArray.put(32768, 5);
            defaultBucketsSparseArray.put(65536, 5);
            defaultBucketsSparseArray.put(131072, 5);
            defaultBucketsSparseArray.put(262144, 2);
            defaultBucketsSparseArray.put(524288, 2);
            defaultBucketsSparseArray.put(1048576, 2);
            // Both size limits scale with the heap available to the app
            int heapLimit = (int) Math.min(Runtime.getRuntime().maxMemory(), 2147483647L);
            // With a 64 MiB heap both tests fail, so the soft cap is 12582912.
            int softCap = heapLimit < 16777216 ? 3145728 : heapLimit < 33554432 ? 6291456 : 12582912;
            heapLimit = (int) Math.min(Runtime.getRuntime().maxMemory(), 2147483647L);
            // For a 67108864-byte heap this gives 67108864 / 4 * 3 = 50331648; dividing before
            // multiplying keeps the product within int range.
            int hardCap = heapLimit < 16777216 ? heapLimit / 2 : heapLimit / 4 * 3;
            this.mainCache = new PoolParams(softCap, hardCap, defaultBucketsSparseArray);
        } else {
            this.mainCache = builder.mainCache;
        }
        // Unless set, all three trim strategies share the DefaultFactory singleton.
        this.mainTrimStrategy = builder.mainTrimStrategy == null ? DefaultFactory.getInstance() : builder.mainTrimStrategy;
        // The default small pool has one 16384-byte bucket with value 5, a soft limit of 81920 (5
        // × 16384) and a hard limit of 1048576.
        if (builder.smallCache == null) {
            SparseIntArray smallBucketsSparseArray = new SparseIntArray();
            smallBucketsSparseArray.put(16384, 5);
            this.smallCache = new PoolParams(81920, 1048576, smallBucketsSparseArray);
        } else {
            this.smallCache = builder.smallCache;
        }
        this.smallTrimStrategy = builder.smallTrimStrategy == null ? DefaultFactory.getInstance() : builder.smallTrimStrategy;
    }
}
