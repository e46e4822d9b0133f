package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.pervasive.util.ListUtil;

import java.util.Map;

/**
 * The Class TemplateProperty thats support template properties.
 */
public class TemplateProperty
{
	
	/** The name. */
	public final String name; 
	
	/** The value. */
	public final String value;
	
	/**
	 * Instantiates a new template property.
	 *
	 * @param name the name
	 * @param value the value
	 */
	public TemplateProperty(final String name, final String value)
	{
		this.name=name;
		this.value=value;
	}
	
	/**
	 * Array from map.
	 *
	 * @param properties the properties
	 * @param prefix the prefix
	 * @param suffix the suffix
	 * @return the template property[]
	 */
	public static TemplateProperty[] arrayFromMap(final Map<String, String> properties, final String prefix, final String suffix)
	{		
		// Each key is wrapped in prefix and suffix; for example prefix "${", suffix "}" and key
		// "a" give the placeholder "${a}".
		return ListUtil.map(properties.entrySet(), e -> new TemplateProperty(prefix+e.getKey()+suffix, e.getValue())).toArray(new TemplateProperty[0]);
	}

	/**
	 * Substitute.
	 *
	 * @param input the input
	 * @param properties the properties
	 * @return the string
	 */
	public static String substitute(final String input, final TemplateProperty[] properties)
	{	
		StringBuilder sb = new StringBuilder();

		Integer[] indexes = new Integer[properties.length];
		
		for(int i = 0; i < properties.length; i++)
		{
			indexes[i] = input.indexOf(properties[i].name);
		}

		int last = 0;
		
		while(true)
		{
			int minIndex = -1;
			int minIndexPosition = -1;

			for(int i = 0; i < properties.length; i++)
			{
				if(indexes[i] == -1)
					continue;

				if(minIndex == -1 || indexes[i] < minIndex)
				{
					minIndexPosition = i;
					minIndex = indexes[i];
				}
			}

			if(minIndexPosition == -1)
				break;

			TemplateProperty sourceProperty = properties[minIndexPosition];

			sb.append(input.substring(last, minIndex));

			sb.append(sourceProperty.value);

			last = minIndex + sourceProperty.name.length();

			// The next search begins after the text just consumed, so a match can never overlap
			// one already replaced. An empty name would keep matching at the same index and loop
			// forever.
			indexes[minIndexPosition] = input.indexOf(sourceProperty.name, last);

			for(int i = 0; i < properties.length; i++)
			{
				if(indexes[i] != -1 && indexes[i] < last)
					indexes[i] = input.indexOf(properties[i].name, last);
			}
		}

		// When nothing was replaced, the original instance is returned without copying it.
		if(last == 0)
			return input;

		sb.append(input.substring(last));

		return sb.toString();
	}

}
