package DraleNix;

/**
 * List provides a way for applications to store integer data in an array.
 * 
 *
 */
public class IntList
{

	private static final int INITIAL_CAPACITY = 10;
	private int size = 0;
	private int[] data = null;

	public IntList()
	{
		reset();
	}

	/**
	 * reset The List back to its initial state; that is it is just created.
	 */

	public void reset()
	{
		size = 0;
		// Also drops the old array, so capacity returns to 10.
		data = new int[INITIAL_CAPACITY];
	}

	/**
	 * size determines the number of the elements in the list.
	 * 
	 * @return the number of the elements in the list
	 */
	public int size()
	{
		return this.size;
	}

	/**
	 * get returns the value of the element at a particular index.
	 * 
	 * @param i
	 *            the index of the element
	 * @return returns the element at the index
	 */

	public int get(int i)
	{
		return this.data[i];
	}

	/**
	 * copyFrom This copies the definition of the other list.
	 * 
	 * @param irt the other list to make a clone of.
	 */

	public void copyFrom(IntList irt)
	{
		this.data = new int[irt.data.length];
		// Copies the whole backing array, including slots past size.
		System.arraycopy(irt.data, 0, this.data, 0, this.data.length);
		this.size = irt.size;
	}

	/**
	 * Add adds the element to the list.
	 * 
	 * @param t
	 *            the object to add to the list.
	 */

	public void add(int t)
	{
		if (this.size == this.data.length)
		{
			// Grows by half: 10, 15, 22, 33. Capacity is never below 10 here, so each growth adds
			// at least 5 slots.
			int[] newData = new int[this.data.length + (this.data.length / 2)];
			System.arraycopy(this.data, 0, newData, 0, this.data.length);
			this.data = newData;
		}
		this.data[this.size] = t;
		++this.size;
	}

	/**
	 * RemoveAt remove the element at the index.
	 * 
	 * @param i
	 *            the index of the object to be removed.
	 */

	public void removeAt(int i)
	{
		int arraySize = this.size();
		// Out-of-range indexes are ignored without error.
		if (i < 0 || i >= arraySize)
		{
			return;
		}
		// Copy the following elements over the removed one
		if (i < arraySize - 1)
		{
			int x = i + 1;
			// Shifts the tail left one place, e.g. size 5 and i 1 move 3 elements; the old last
			// slot keeps its value.
			System.arraycopy(this.data, x, this.data, i, arraySize - x);
		}
		--this.size;
	}
}
