/*
 * A thin wrapper over an ArrayList. getCollection returns the live list, so changes made through
 * it show up in the collection itself.
 */
package ZallaTia.Controls.MultiRowList.ImageCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Kolekcja plików binarnych (np. zdjęć galerii) pokazywanych w podglądzie obrazów.
 */
public class BinaryFileCollection<T>
{
	private final List<T> _collection = new ArrayList<>();

	public void add(T file)
	{
		_collection.add(file);
	}

	public boolean hasElements()
	{
		return !_collection.isEmpty();
	}

	public List<T> getCollection()
	{
		return _collection;
	}
}
