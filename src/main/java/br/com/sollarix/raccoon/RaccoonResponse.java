/*
 * Builds a serializable result envelope with success flag, status, message, timestamp, count and a
 * map of named lists. The static createResponse overloads all end in the five-argument form, which
 * stamps the current time and turns a list of EntityList pairs into the data map. createData and
 * emptyData build those pair lists, and the error factories use an empty list with count -1.
 * fromJson rebuilds an instance from JSON text through JSONUtil.
 */
package br.com.sollarix.raccoon;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RaccoonResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Default JSON Response Code
	 */
	public static final Integer DEFAULT_RESPONSE_CODE = 200;

	/* HTTP Status Codes Constants */

	public static final Integer HTTP_STATUS_CONTINUE = 100;
	public static final Integer HTTP_STATUS_SWITCHING_PROTOCOLS = 101;

	/**
	 * Shares its value with DEFAULT_RESPONSE_CODE, so the defaulting factories produce status 200.
	 */
	public static final Integer HTTP_STATUS_OK = DEFAULT_RESPONSE_CODE;
	public static final Integer HTTP_STATUS_CREATED = 201;
	public static final Integer HTTP_STATUS_ACCEPTED = 202;
	public static final Integer HTTP_STATUS_NOT_AUTHORITATIVE_INFORMATION = 203;
	public static final Integer HTTP_STATUS_NOT_CONTENT = 204;
	public static final Integer HTTP_STATUS_RESET_CONTENT = 205;
	public static final Integer HTTP_STATUS_PARTIAL_CONTENT = 206;

	public static final Integer HTTP_STATUS_MULTIPLE_CHOICES = 300;
	public static final Integer HTTP_STATUS_MOVED_PERMANENTLY = 301;
	public static final Integer HTTP_STATUS_FOUND = 302;
	public static final Integer HTTP_STATUS_SEE_OTHER = 303;
	public static final Integer HTTP_STATUS_NOT_MODIFIED = 304;
	public static final Integer HTTP_STATUS_USE_PROXY = 305;
	public static final Integer HTTP_STATUS_UNUSED = 306;
	public static final Integer HTTP_STATUS_TEMPORARY_REDIRECT = 307;

	public static final Integer HTTP_STATUS_BAD_REQUEST = 400;
	public static final Integer HTTP_STATUS_UNAUTHORIZED = 401;
	public static final Integer HTTP_STATUS_PAYMENT_REQUIRED = 402;
	public static final Integer HTTP_STATUS_FORBIDDEN = 403;
	public static final Integer HTTP_STATUS_NOT_FOUND = 404;
	public static final Integer HTTP_STATUS_METHOD_NOT_ALLWED = 405;
	public static final Integer HTTP_STATUS_NOT_ACCEPTABLE = 406;
	public static final Integer HTTP_STATUS_PROXY_AUTHENTICATION_REQUIRED = 407;
	public static final Integer HTTP_STATUS_REQUEST_TIMEOUT = 408;
	public static final Integer HTTP_STATUS_CONFLICT = 409;
	public static final Integer HTTP_STATUS_GONE = 410;
	public static final Integer HTTP_STATUS_LENGTH_REQUIRED = 411;
	public static final Integer HTTP_STATUS_PRECONDITION_FAILED = 412;
	public static final Integer HTTP_STATUS_REQUEST_ENTITY_TOO_LARGE = 413;
	public static final Integer HTTP_STATUS_REQUEST_URI_TOO_LONG = 414;
	public static final Integer HTTP_STATUS_UNSURPPORTED_MEDIA_TYPE = 415;
	public static final Integer HTTP_STATUS_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	public static final Integer HTTP_STATUS_EXPECTATION_FAILED = 417;

	public static final Integer HTTP_STATUS_INTERNAL_SERVER_ERROR = 500;
	public static final Integer HTTP_STATUS_NOT_IMPLEMENTED = 501;
	public static final Integer HTTP_STATUS_BAD_GATEWAY = 502;
	public static final Integer HTTP_STATUS_SERVICE_UNAVAILBE = 503;
	public static final Integer HTTP_STATUS_GATEWAY_TIMEOUT = 504;
	public static final Integer HTTP_STATUS_HTTP_VERSION_NOT_SUPPORTED = 505;

	/**
	 * Count stored by both createResponseError overloads in place of a real row count.
	 */
	private static final Integer ERROR_COUNT = -1;

	private boolean success;
	private Integer status;
	private String message;
	private String timestamp;
	private Integer count;
	/**
	 * Keyed by each EntityList name, so callers read a list back by the same name it was created
	 * with.
	 */
	private Map<String, List<?>> data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Map<String, List<?>> getData() {
		return data;
	}

	public void setData(Map<String, List<?>> data) {
		this.data = data;
	}

	/**
	 * Wraps a single named list for the overloads that take a List of EntityList.
	 */
	public static List<EntityList> createData(String name, List<?> list) {
		List<EntityList> entityLists = new ArrayList<EntityList>();
		entityLists.add(new EntityList(name, list));
		return entityLists;
	}

	/**
	 * An empty pair list yields an empty data map rather than a null one.
	 */
	public static List<EntityList> emptyData() {
		return new ArrayList<RaccoonResponse.EntityList>();
	}

	/**
	 * Every other factory funnels here; a null entityLists throws NullPointerException in the
	 * for-each loop.
	 */
	public static RaccoonResponse createResponse(boolean success,
			Integer status, String message, List<EntityList> entityLists,
			Integer count)  {

		RaccoonResponse raccoonResponse = new RaccoonResponse();

		// A new formatter is built on each call, with day-first order and 24-hour time in the
		// default time zone.
		String timestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

		raccoonResponse.setSuccess(success);
		raccoonResponse.setStatus(status);
		raccoonResponse.setMessage(message);
		raccoonResponse.setTimestamp(timestamp);

		Map<String, List<?>> map = new HashMap<String, List<?>>();

		// When two entries share a name, the later one replaces the earlier in the map.
		for (EntityList entityList : entityLists) {
			map.put(entityList.getName(), entityList.getList());
		}
		raccoonResponse.setCount(count);
		raccoonResponse.setData(map);
		return raccoonResponse;
	}

	/**
	 * Same as the full factory with status fixed at 200.
	 */
	public static RaccoonResponse createResponse(boolean success,
			String message, List<EntityList> entityLists, Integer count) {
		return createResponse(success, DEFAULT_RESPONSE_CODE,
								message, entityLists, count);
	}

	/**
	 * Convenience for one named list: wraps it with createData and uses status 200.
	 */
	public static RaccoonResponse createResponse(boolean success,
			String message, String name, List<?> list, Integer count) {

		return createResponse(success, DEFAULT_RESPONSE_CODE,
												message, createData(name, list), count);
	}

	/**
	 * Failure response with the caller's status, no data and count -1.
	 */
	public static RaccoonResponse createResponseError(String message, Integer status) {
		return createResponse(false, status, message, emptyData(),
																					ERROR_COUNT);
	}

	/**
	 * Failure response that defaults the status to 404.
	 */
	public static RaccoonResponse createResponseError(String message) {
		return createResponse(false, HTTP_STATUS_NOT_FOUND, message, emptyData(),
																					ERROR_COUNT);
	}

	/**
	 * A null reader returns null instead of failing; otherwise parsing is delegated to JSONUtil
	 * and the result is cast.
	 */
	public static RaccoonResponse fromJson(InputStreamReader reader) {
		if (reader == null)
			return null;

		return (RaccoonResponse) new JSONUtil().fromJsonReader(reader, RaccoonResponse.class);
	}

	/**
	 * Pairs a name with a list; createResponse uses the name as the map key.
	 */
	public static class EntityList {
		private String name;
		private List<?> list;

		public EntityList(String name, List<?> list) {
			this.name = name;
			this.list = list;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<?> getList() {
			return list;
		}

		public void setList(List<?> list) {
			this.list = list;
		}

	}

}
