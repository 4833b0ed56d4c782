package app.core;

final class TypeDescriptor
{
	final String type;
	/**
	 * The container type decides whether elementDataType applies to the items of a list, map or
	 * set.
	 */
	final ContainerType container; // represents the type of container the actual data is contained in
	final Class datatype;
	final Class elementDataType;
	
	TypeDescriptor(ContainerType container, String type, Class datatype, Class elementDataType) 
	{	
		this.type = type;
		this.datatype = datatype;
		this.elementDataType = elementDataType;
		this.container = container;
	}
}
