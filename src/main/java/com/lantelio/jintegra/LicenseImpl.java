/*
 * Forwards the first check to the license that LicenseFactory returns for this class. A
 * LicenseException is rethrown as a RuntimeException, which leaves the check to run again on the
 * next call; other exceptions are ignored, and once a check completes, later calls just return
 * true.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.dorrotor.license.LicenseFactory;
import com.lantelio.spi.License;

/**
 * Runs the license check on the first call only.
 */
public class LicenseImpl implements License
{

	static private boolean firstCheck = true;

	public boolean check(boolean x, StringBuffer productName, StringBuffer description)
	{
		if (firstCheck)
		{
			try
			{
				Object[] args = null;
				Class aClass = this.getClass();
				LicenseFactory.getLicense(aClass).check(x, productName, description);
			}
			catch (Exception ex)
			{
				if (ex instanceof LicenseException)
					throw new RuntimeException(ex.getMessage());
			}
		}
		firstCheck = false;
		return true;
	}
}
