package app.core;

import android.graphics.Matrix;

/**
 * Supplies a {@link Matrix}.
 */
public interface MatrixProvider
{
	/**
	 * Returns the current {@link Matrix}.
	 */
	public Matrix getMatrix();
}
