package app.core;

public final class ListenerHolder$2 implements Listener
{
	/**
	 * Set once at construction and never reassigned.
	 */
	final ListenerWrapper wrapper;
	
	public ListenerHolder$2(ListenerWrapper wrapper)
	{
		this.wrapper = wrapper;
	}
}
