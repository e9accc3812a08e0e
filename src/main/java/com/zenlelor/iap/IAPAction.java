package com.zenlelor.iap;

import java.util.HashMap;

/** One store request of a back end that works its requests in turn: its type and extra parameters. */
public class IAPAction
{
	public enum Type
	{
		GetItems,
		Restore,
		Purchase,
	}

	private final Type m_type;
	private HashMap<String, Object> m_extraParams;

	public IAPAction(Type type, HashMap<String, Object> extraParams)
	{
		m_type = type;
		m_extraParams = extraParams;
	}

	public Type getType()
	{
		return m_type;
	}

	/** The parameter, or null when the action has none of that name. */
	public Object getExtraParam(String key)
	{
		return m_extraParams == null ? null : m_extraParams.get(key);
	}

	public void putExtraParam(String key, Object value)
	{
		if (m_extraParams == null)
			m_extraParams = new HashMap<String, Object>();
		m_extraParams.put(key, value);
	}
}
