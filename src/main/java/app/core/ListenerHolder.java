/*
 * Holds WrappedListener, a Listener that keeps the ListenerWrapper it is given.
 */
package app.core;

public final class ListenerHolder
{
	static final class WrappedListener implements Listener
	{
		final ListenerWrapper wrapper;

		WrappedListener(ListenerWrapper wrapper)
		{
			this.wrapper = wrapper;
		}
	}
}
