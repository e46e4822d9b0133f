/*
 * Answers every DocBookStackInterface query, and splitLineHandler, by forwarding to the
 * SimpleStackedGenerator in stackedGen; GeneratorFactory takes that generator through
 * getStackedGenerator in place of the delegate. stackedGen starts null, so it must be set before
 * any call.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

import java.io.IOException;
import java.util.List;

public class SimpleStackedGenDelegate implements DocBookStackInterface {

	protected SimpleStackedGenerator stackedGen = null;
	
	
	public SimpleStackedGenerator getStackedGenerator() {
		return stackedGen;
	}
	

	@Override
	public boolean isTextAllowed() {
		return stackedGen.isTextAllowed;
	}

	
	@Override
	public boolean parentIsTextAllowed() {
		return stackedGen.parentIsTextAllowed;
	}
	@Override
	public List<Element> stackElements(){
		// The generator's own list is returned, not a copy, so changing it changes the generator's
		// stack.
		return stackedGen.elementStack;
	}
	
	
	@Override
	public int stackDepthOfElement(Class<? extends Element> elementClazz) {

		return stackedGen.stackDepthOfElement(elementClazz);
	}
	
	@Override
	public Element stackLastElement(Class<? extends Element> elementClazz) {
		return stackedGen.stackLastElement(elementClazz);
		
	}

	@Override
	public boolean stackHasElement( Class<? extends Element> elementClazz) {
		return stackedGen.stackHasElement(elementClazz);
		
	}
	@Override
	public int stackElementCount(Class<? extends Element> elementClazz) {
		return stackedGen.stackElementCount(elementClazz);
	}

	@Override
	public Element currentElement() {
	
		return stackedGen.currentElement();
	}

	@Override
	public Element parentElement() {
		return stackedGen.parentElement();
	}

	@Override
	public Element grandParentElement() {
		return stackedGen.grandParentElement();
	}
	public void splitLineHandler() throws  IOException {
		stackedGen.splitLineHandler();
	}
}
