package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.report.adapter.util.SimpleXMLStream;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Specialized version of SimpleXMLStream allowing to track element depth in the current document.
 */
public class StackedXmlStream extends SimpleXMLStream
{
	/**
	 * Stack storing the tags already opened to display the xref layer text content.
	 */
	private Deque<String> tags = new ArrayDeque<>();

	/**
	 * Structor, same parameters than those of SimpleXMLStream.
	 */
	public StackedXmlStream(Appendable buffer, boolean lazyClosure)
	{
		super(buffer,lazyClosure);
	}

	/**
	 * Returns the value indicating if the tag on the top of the stack has the given name.
	 * 
	 * @param tag
	 * @return <Code>true</Code> if the top tag has the given name, <Code>false</Code> otherwise.
	 */
	public boolean isCurrently(String tag)
	{
		// peek gives the innermost open tag because startTag pushes onto the head.
		return !tags.isEmpty() && tags.peek().equals(tag);
	}

	/**
	 * Returns the value indicating if there is an element with the given name in the stack.
	 * 
	 * @param tag
	 * @return <Code>true</Code> if an element with the given name is in the stack, <Code>false</Code> otherwise.
	 */
	public boolean isIn(String tag)
	{
		Iterator<String> it = tags.iterator();
		boolean in = false;

		while(!in && it.hasNext()) in = it.next().equals(tag);

		return in;
	}

	/**
	 * Delegates to super to close the given tag, then removes it from the stack.
	 */
	@Override
	public void endTag(CharSequence tag,boolean newLine) throws IOException
	{
		super.endTag(tag,newLine);
		// Pops the top without checking its name, so tags must be closed in reverse order of
		// opening.
		tags.pop();
	}

	/**
	 * Delegates to super to open the given tag, then adds it to the stack.
	 */
	@Override
	public void startTag(CharSequence tag,boolean newLine,List<? extends CharSequence> args) throws IOException
	{
		super.startTag(tag,newLine,args);
		// Pushes only after super succeeds, so a failed write does not leave a stale entry.
		tags.push(tag.toString());
	}

	/**
	 * Opens the given tag and adds it to the stack through the list variant.
	 */
	@Override
	public void startTag(CharSequence tag,boolean newLine,CharSequence... args) throws IOException
	{
		// Delegates to the list variant so each tag is pushed exactly once.
		startTag(tag,newLine,Arrays.asList(args));
	}
}
