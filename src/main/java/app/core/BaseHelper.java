package app.core;

/**
 * Base of the screens' static helpers; MeasurementDetailHelper extends it. It holds nothing of its
 * own.
 */
public abstract class BaseHelper
{
}
