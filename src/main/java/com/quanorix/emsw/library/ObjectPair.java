package com.quanorix.emsw.library;

/**
 * Two values held together; both fields are public and may be changed.
 */
public class ObjectPair<F, S>
{
	public F first;
	public S second;

	public ObjectPair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}
}
