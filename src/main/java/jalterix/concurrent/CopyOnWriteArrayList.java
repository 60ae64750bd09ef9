package jalterix.concurrent;

import java.util.Collection;

/**
 * Thread-safe list of the jalterix layer; every change works on a fresh copy of the array, so
 * iterators never see a concurrent modification.
 */
public class CopyOnWriteArrayList<E> extends java.util.concurrent.CopyOnWriteArrayList<E>
{
	private static final long serialVersionUID = 1L;

	public CopyOnWriteArrayList()
	{
		super();
	}

	/**
	 * Starts with the elements of the given collection, in its iteration order.
	 */
	public CopyOnWriteArrayList(Collection<? extends E> c)
	{
		// The elements are copied once; later changes to c do not affect this list.
		super(c);
	}
}
