/*
 * Turns raw bytes into an object of the shape a TypeDescriptor describes.
 */
package app.core;

interface Deserializer 
{
	<T> T deserialize(byte[] bytes, TypeDescriptor type) throws Exception;
}
