package com.lantelio.jintegra;

import com.lantelio.spi.PropertySource;

/**
 * Gives the runtime its settings from the system properties.
 */
public class PropertySourceImpl implements PropertySource
{
	public String getStringProperty(String name)
	{
		// Read on every call, so later changes are seen; null when the property is not set.
		return System.getProperties().getProperty(name);
	}
}
