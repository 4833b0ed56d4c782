package app.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Static helpers for hex strings, bitmap sizes, main-thread checks and collection copies.
 */
public final class MemoryGuard {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	private static final char[] HEX_BUFFER = new char[64];
	private static final char[] TEMP_BUFFER = new char[40];
	/**
	 * Callers must pass at most 32 bytes, since each byte fills two of the 64 shared chars.
	 */
	public static String toHex(byte[] bytes) {	
		// The buffer is shared by all callers, so the lock keeps concurrent calls from mixing
		// digits.
		synchronized (HEX_BUFFER) {
			final char[] op = HEX_BUFFER;
			for ( int i = 0; i < bytes.length; ++i ) {
				byte b = bytes[i];
				// Masking turns a negative byte into 0..255: byte -85 becomes 171, written as
				// "ab".
				int v = b & 0xFF;
				op[(i<<1)] = HEX_DIGITS[v >>> 4];
				op[(i<<1)+1] = HEX_DIGITS[v & 0x0F];
			}
			return new String(op, 0, bytes.length << 1);
		}
	}
	@TargetApi ( Build.VERSION_CODES.KITKAT )
	public static int getByteCount ( Bitmap bitmap ) {
		// From KitKat on, a reused bitmap's allocation can exceed its current pixel size.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			try {
				return bitmap.getAllocationByteCount();
			} catch (NullPointerException e) {
				// fall back to the row-based size below
			}
		}
		// This covers older platforms and a failed allocation query.
		return bitmap.getHeight() * bitmap.getRowBytes();
	}
	
	/**
	 * Return how many bytes of memory are needed to store a 2D bitmap.
	 *
	 * @param width how many columns of pixels there are.
	 * @param height how many rows of pixels there are.
	 * @param config the pixel format, such as {@link Bitmap.Config#ARGB_8888} or {@link Bitmap.Config#RGB_565};
	 *               null is treated as {@link Bitmap.Config#ARGB_8888}.
	 * @return the calculated size in bytes.
	 */
	public static int getBitmapSize(int width, int height, Bitmap.Config config) {
	    if (config == null) config = Bitmap.Config.ARGB_8888;
	    int bytesPerPixel;
	    switch (config) {
		    case ALPHA_8: bytesPerPixel = 1; break;
		    case RGB_565:
		    case ARGB_4444: bytesPerPixel = 2; break;
		    default: bytesPerPixel = 4; break;
	    }
	    // For example, 100 x 50 in ARGB_8888 needs 100 * 50 * 4 = 20000 bytes.
	    return width * height * bytesPerPixel;
	}
	
	// Integer.MIN_VALUE is accepted as a valid dimension as well
	public static boolean areBothPositive(int a, int b) {
		return (a > 0 || a == Integer.MIN_VALUE) && (b > 0 || b == Integer.MIN_VALUE);
	}
	
	public static void checkMainThread() {
		if ( ! isMainThread() )
			throw new IllegalArgumentException( "You must call this method on the main thread" );
	}
	
	public static boolean isMainThread() {
		// A thread without a looper gets null here, so it never counts as the main thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	public static boolean isNotMainThread() {
		return Looper.myLooper() != Looper.getMainLooper();
	}
	
	public static ArrayDeque newArrayDeque ( int capacity ) {
		return new ArrayDeque ( capacity );
	}

	public static ArrayList toList(final Set set) {
		// The list keeps the set's iteration order.
		ArrayList list = new ArrayList(set.size());
		Iterator it = set.iterator();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}
}
