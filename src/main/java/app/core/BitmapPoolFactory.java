/*
 * Supplies a BoundedBitmapPool sized by the heap cap: 1 MiB under 16 MiB, 2 MiB under 32 MiB, else
 * 4 MiB.
 */
package app.core;

import com.facebook.common.internal.Supplier;

public final class BitmapPoolFactory implements Supplier {
	@Override
	public final Object get() {
		int memoryClass = (int) Math.min(Runtime.getRuntime().maxMemory(), 2147483647L);
		int maxSize = memoryClass < 16777216 ? 1048576 : (memoryClass < 33554432 ? 2097152 : 4194304);
		return new BoundedBitmapPool(maxSize, Integer.MAX_VALUE, maxSize, maxSize / 8);
	}
}
