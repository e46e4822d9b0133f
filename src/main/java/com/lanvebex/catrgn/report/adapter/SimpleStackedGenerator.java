/*
 * Forwards DocBook text and element events to a wrapped generator and keeps a stack of the open
 * elements and their text-allowed flags. When the current table's style suits a chart, it also
 * feeds text and table-element events to a chart generator. Each start pushes one State and each
 * end pops one, so calls must nest. splitParagraph uses that stack to close and reopen the
 * enclosing paragraph. Annotation calls are passed on only when the wrapped generator supports
 * annotations.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.report.adapter.charts.DocBookChart;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.TableElement;
import com.lanvebex.catrgn.report.adapter.model.docbook.TextContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("javadoc")
public class SimpleStackedGenerator extends AbstractDocBookStack implements SimpleDocBookInterface, DocBookStackInterface
{
	protected SimpleStackedGenerator(){}

	public SimpleStackedGenerator(final DocBookInterface gen)
	{
		this.gen=gen;
		// genAnnot is null unless gen also implements the annotation interface, and the four
		// annotation methods below then do nothing.
		genAnnot=gen instanceof DocBookAnnotationInterface?(DocBookAnnotationInterface)gen:null;
	}

	protected DocBookInterface gen;
	protected DocBookAnnotationInterface genAnnot;
	public DocBookChartInterface chartGen = new DocBookChart();

	@SuppressWarnings("resource")
	@Override
	public void dispose()throws IOException
	{
		gen.dispose();
	}
	@Override
	public void close() throws IOException
	{
		gen.close();
	}
	@Override
	public SimpleStackedGenerator append(final CharSequence input) throws IOException
	{		
		gen.append(input);
		if(chartGen!=null && callChartGen)
			chartGen.append(input);
		return this;
	}

	@Override
	public SimpleStackedGenerator append(final CharSequence input, final int input_domain_offset, final int input_domain_length) throws IOException
	{
		gen.append(input, input_domain_offset, input_domain_length);
		if(chartGen!=null && callChartGen)
			chartGen.append(input, input_domain_offset, input_domain_length);
		return this;
	}

	@Override
	public SimpleStackedGenerator append(final char input) throws IOException
	{
			gen.append(input);			
			if(chartGen!=null && callChartGen)
				chartGen.append(input);
		return this;
	}

	/**
	 * Set only when a Table starts, and end never resets it. A table's chart compatibility
	 * therefore stays in force for every event until the next Table starts.
	 */
	boolean callChartGen = false;
	@Override
	public boolean isTextAllowed()
	{
		return isTextAllowed;
	}
	
	@Override
	public boolean parentIsTextAllowed()
	{
		return parentIsTextAllowed;
	}

    boolean isTextAllowed = false;
    boolean parentIsTextAllowed = false;

	@Override
	public void start(final Element element) throws IOException
	{	
		// The previous flag is saved before the assignment inside push overwrites isTextAllowed
		// with whether this element is a TextContainer.
		this.parentIsTextAllowed = this.isTextAllowed;
        ListUtil.push(this.stack, new AbstractDocBookStack.State(element, this.isTextAllowed = (element instanceof TextContainer)));
        element.startGen(gen);
		
		if(chartGen!=null)
		{
			// Chart compatibility is evaluated before the TableElement check, so a Table's own
			// startChartGen already sees the new value.
			if(element instanceof Table)
				callChartGen=chartGen.isCompatibleChartStyle(((Table) element).style);
			if(callChartGen)
				if(element instanceof TableElement)
					((TableElement)element).startChartGen(chartGen);
		}
	}

	@Override
	public void end() throws IOException
	{
        // The element is read before the pop so that its chart and generator end callbacks run.
        // endChartGen runs before endGen, which is the reverse of the order used in start.
        Element element = ListUtil.peek(stack).element;
		if(chartGen!=null && callChartGen)
			if(element instanceof TableElement)
				((TableElement)element).endChartGen(chartGen);

		element.endGen(gen);
		ListUtil.pop(stack);
        // After the pop, both flags are re-read from the inherited stack implementation so they
        // reflect the element that is now on top.
        this.isTextAllowed = super.isTextAllowed();
        this.parentIsTextAllowed = super.parentIsTextAllowed();
	}

	public int splitLineMode=0;

	public void splitLineHandler() throws IOException
	{
		// Mode 0 reopens the enclosing paragraph when there is one and falls back to a carriage
		// return otherwise. Every other mode always appends a carriage return.
		switch(splitLineMode)
		{
		case 0:
			if(!splitParagraph())
				append('\r');
			break;
		default:
			append('\r');
		}
	}

	boolean splitParagraph() throws IOException
	{	// search the deeper paragraph element deeper in the stack
		int i=stackDepthOfElement(Para.class);
		// split paragraph only if required (otherwise the caller appends a line break)
		if(i != -1)
		{
			// close all intermediate tags starting from the selected element
			List<State> elements = new ArrayList<State>(this.stack.subList(i, this.stack.size()));

			for(int j=0; j < elements.size(); j++)
			{
				end();
			}
			//and restart these tags
			for(State element:elements)
			{
				start(element.element);
			}
			return true;
		}
		return false;
	}

	@Override
	public void putMediaData(MediaObject object) throws IOException
	{
		// If gen is this object, then object.putMediaData(gen) would come back to this method, so
		// such a subclass has to override it.
		if(gen==this)
			throw new RuntimeException("putMediaData must be overloaded when DocBookInterface is implemented by the SimpleStackedGenerator");
		object.putMediaData(gen);
	}

	@Override
	public void createAnnotation(Annotation annotation) throws IOException
	{
		if(genAnnot!=null)
			genAnnot.create_annotation(annotation);
	}

	@Override
	public void singleMark(AnnotMark mark) throws IOException
	{
		if(genAnnot!=null)
			genAnnot.single_mark(mark);
	}

	@Override
	public void beginMark(AnnotMarkBegin markBegin) throws IOException
	{
		if(genAnnot!=null)
			genAnnot.begin_mark(markBegin);
	}

	@Override
	public void endMark(AnnotMarkEnd markEnd) throws IOException
	{
		if(genAnnot!=null)
			genAnnot.end_mark(markEnd);
	}
}
