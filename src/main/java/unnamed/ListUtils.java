package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * List type utils
 *
 */
public class ListUtils
{

	/**
	 * Make chuncks of list object
	 *
	 * @param <T> type of list
	 * @param input input data
	 * @param chunkSize size of chunck
	 * @return List of chunk of list
	 */
	public static <T> List<List<T>> partition(List<T> input, int chunkSize)
	{
		// Example: five items with chunkSize 2 give [a,b], [c,d], [e]; only the last chunk may be
		// short. A chunkSize of 0 or less never matches, so everything lands in one chunk.
		List<List<T>> listOfLists = new LinkedList<List<T>>();

		List<T> tmpPartition = new LinkedList<T>();
		int i = 0;
		for (T source : input)
		{
			tmpPartition.add(source);
			i++;

			if (i == chunkSize)
			{
				listOfLists.add(tmpPartition);
				tmpPartition = new LinkedList<T>();

				i = 0;
			}
		}

		if (tmpPartition.size() > 0)
		{
			listOfLists.add(tmpPartition);
		}

		return listOfLists;
	}

	/**
	 * Concat lists of same objects
	 *
	 * @param <T> Type of list
	 * @param lists Source lists
	 * @return Concated list
	 */
	public static <T> List<T> concat(List<T> ... lists)
	{
		// Returns a new list in argument order and leaves the inputs unchanged.
		List<T> ret = new LinkedList<T>();
		for (List<T> list : lists)
		{
			ret.addAll(list);
		}

		return ret;
	}
}
