package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

import java.util.List;

/** This interface exports stack content and some helper methods. 
  */
public interface DocBookStackInterface {
	///
	/// stack information
	///

	/** @return true if we can append text to the current node*/
	boolean isTextAllowed();

	/** @return true if we can append text to the parent node*/
	boolean parentIsTextAllowed();

	/** @return a list containing the current stack of nodes*/
	List<Element> stackElements();

	/** @return the index position of the specified node in the current tree*/
	int stackDepthOfElement(Class<? extends Element> elementClazz);

	Element stackLastElement(Class<? extends Element> elementClazz);

	
	/** @return true if the specified element class is present in the stack*/
	boolean stackHasElement(Class<? extends Element> elementClazz);

	/** @return the number of elements of the specified class in the current stack*/
	int stackElementCount(Class<? extends Element> elementClazz);

	/** @return the current element at the top of the stack or null if stack is empty*/
	Element currentElement();

	/** @return the parent element in the stack of element or null if stack is empty or has no parent*/
	Element parentElement();

	/** @return the grand parent element in the stack of element or null if stack is empty or has no parent*/
	Element grandParentElement();


}
