/*
 * Translates I18nString keys through the platform resource bundles for one Context and locale,
 * with getInstance keeping one instance per request. getI18n looks the key up in the named bundle.
 * Keys of "dmNlsResource" are rewritten and tried in two other bundles in turn. A lookup that
 * returns the key itself counts as not found, and the key is then passed to prettify.
 */
package com.lanvebex.catrgn.services.util.nls;

import com.lanvebex.catrgn.i18n.I18nAbstractContext;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.variables.RgnVariables;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.util.Locale;

import matrix.db.Context;

public class I18nServerContext extends I18nAbstractContext
{

	private Context context;

	private Locale locale;

	/**
	 * Stores the instance in the request's properties under its class, so later calls within the
	 * same request reuse it.
	 */
	public static I18nServerContext getInstance(RequestNfo requestInfo)
	{
		I18nServerContext ret = requestInfo.getProperty(I18nServerContext.class);
		if (ret == null)
		{
			ret = new I18nServerContext(requestInfo);
			requestInfo.setProperty(I18nServerContext.class, ret);
		}
		return ret;
	}

	@Deprecated
	public I18nServerContext(RequestNfo requestInfo)
	{
		this(requestInfo.getProperty(Context.class), requestInfo.getLanguage());
	}

	public I18nServerContext(Context context, String language)
	{
		this.context = context;
		this.locale = new Locale(language);
	}

	public I18nServerContext(Context context, Locale locale)
	{
		this.context = context;
		this.locale = locale;
	}

	protected String getI18n(I18nString string)
	{
		if (RgnVariables.NO_NLS)
		{
			// With NO_NLS set, the raw key is returned and no bundle is read.
			return string.key;
		}
		else
		{
			String key;
			String ret;
			if ("dmNlsResource".equals(string.resourceName))
			{
				//Migration dmNlsResource <-x3DSpaceNlsResources
				key = string.key.replace("dmNls", "x3DSpaceNlsResources");
				ret = getI18NValue("x3DSpaceNlsResources", key);
				// Example: key "dmNls.Title" is tried as "x3DSpaceNlsResources.Title"; if that
				// comes back unchanged, "emxFramework.Title" is tried in
				// emxFrameworkStringResource.
				if(key.equals(ret))
				{
					key = string.key.replace("dmNls", "emxFramework");
					ret = getI18NValue("emxFrameworkStringResource", key);
				}

			}
			else
			{
				key = string.key;
				ret = getI18NValue(string.resourceName, key);
			}

			// Compares against the rewritten key, so an unresolved dmNlsResource string is
			// prettified from its last tried form.
			if (key.equals(ret))
			{
				ret = prettify(ret);
			}

			return ret;
		}
	}
	private String getI18NValue(String resourceName,String key) {
		return EnoviaResourceBundle.getProperty(context, resourceName, locale, key);

	}
	public Locale getLocale()
	{
		return locale;
	}
}
