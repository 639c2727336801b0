/*
 * Decodes typed entities from a RaccoonResponse by looking up the data list stored under the
 * entity class's full name and converting each element through JSONUtil. The entity class is found
 * from the generic argument of the subclass, so instances must come from a subclass that names a
 * concrete type.
 */
package br.com.sollarix.raccoon;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class ResponseData<T> {

	private final Class<T> entityClass;
	private RaccoonResponse response;

	@SuppressWarnings("unchecked")
	public ResponseData(RaccoonResponse response) {
		// A subclass that does not directly supply a type argument makes this cast fail with
		// ClassCastException.
		ParameterizedType entityParameterizedType = (ParameterizedType) getClass()
				.getGenericSuperclass();

		entityClass = (Class<T>) entityParameterizedType
				.getActualTypeArguments()[0];

		this.response = response;
	}

	@SuppressWarnings("unchecked")
	public List<T> getList() {

		// The key is the fully qualified class name; a missing or empty list gives a new empty
		// list.
		List<?> list = response.getData().get(entityClass.getName());

		if (list == null || list.size() == 0)
			return new ArrayList<T>();

		JSONUtil jsonUtil = new JSONUtil();

		List<T> result = new ArrayList<T>();

		for (Object object : list) {
			// Elements that convert to null are dropped, so the result may be shorter than the
			// stored list.
			T tmp = (T) jsonUtil.fromJsonObject(object, entityClass);

			if (tmp != null)
				result.add(tmp);
		}
		return result;
	}

	/**
	 * Returns the first converted element, or null when none convert.
	 */
	public T getSingle() {
		List<T> result = getList();

		if (result == null || result.size() <= 0)
			return null;

		return result.get(0);
	}

	public RaccoonResponse getResponse() {
		return response;
	}

	public void setResponse(RaccoonResponse response) {
		this.response = response;
	}

}
