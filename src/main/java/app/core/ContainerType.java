/*
 * Four container kinds, each tagged with a one-character code from '0' to '3'.
 */
package app.core;

enum ContainerType
{
	OBJECT('0'), LIST('1'), MAP('2'), SET('3');
	
	final char type;
	private ContainerType(char type)
	{
		this.type = type;
	}
}
