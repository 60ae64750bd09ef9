package jalterix.concurrent;

import java.util.Map;

/**
 * Thread-safe hash map of the jalterix layer; neither keys nor values may be null.
 */
public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	public ConcurrentHashMap()
	{
		super();
	}

	/**
	 * Starts with the mappings of the given map.
	 */
	public ConcurrentHashMap(Map<? extends K, ? extends V> m)
	{
		// Copies m's mappings; a null key or value in m throws NullPointerException.
		super(m);
	}
}
