package app.core;

/**
 * Holds no members of its own.
 */
public final class MeasurementDetailHelper extends BaseHelper
{

}
