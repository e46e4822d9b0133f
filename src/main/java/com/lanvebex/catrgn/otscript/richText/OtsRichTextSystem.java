/*
 * Registers a RichText script class in the Util package and binds script methods that build,
 * inspect and print rich text. The constructor requires package Util, creates the RichText class
 * mapped to the Java RichText type, and only then adds the methods, because every method
 * definition refers to clsRichText. String gains RICHTEXT and RICHFILE to build rich text from its
 * content or from a file, and RichText gains extractChapter and dump. DocGenerator gains richText
 * only when that class can be found. Exceptions from the RichText library reach scripts as
 * EvalException.
 */
package com.lanvebex.catrgn.otscript.richText;

import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.report.generator.DocGenException;
import com.lanvebex.catrgn.otscript.report.generator.DocGenerator;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.richText.RichText;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class OtsRichTextSystem extends OtsSystem.OtsBasicSystem
{
    /**
     * Script-side class for RichText values; it must be assigned before addDefinitions runs, or
     * the method definitions would see null.
     */
    final OtsClass clsRichText;

    // Resolves class names through the core package
    public OtsClass[] clsArray(final OtsRuntime opRuntime, final String name)
    {
	return opRuntime.corePkg.clsArray(opRuntime, name);
    }

    /**
     * Path of the package that the RichText class is placed in.
     */
    static final String PKG_UTIL[] =
    { "Util" };

    /**
     * Qualified name of the optional DocGenerator class looked up in addDocGenMethods.
     */
    static final String CLS_DOCGEN[] =
    { "Util", "DocGenerator" };

    public OtsRichTextSystem(final OtsContext root)
    {
	final OtsRuntime opRuntime = root.otRuntime;
	OtsPackage op;

	try
	{
	    op = opRuntime.findPackageNamed(PKG_UTIL);
	}
	catch (PackageNotFound e)
	{
	    // Without Util there is nowhere to register RichText, so construction fails with an
	    // unchecked exception.
	    throw new RuntimeException("Package Util required"); //$NON-NLS-1$
	}
	clsRichText = new OtsClass(root, op, "RichText", clsArray(opRuntime, "O"), OtsClass.CLS_KERNEL_OBJ_METHODS, //$NON-NLS-1$ //$NON-NLS-2$
		RichText.class, OtsClass.CLASS_RESOLVER_SELF);

	// Runs after clsRichText is set, since both steps reference that class.
	addDefinitions(root, opRuntime);
    }

    private void addRichTextMethods(final OtsContext root, final OtsRuntime opRuntime)
    {
	final OtsClass clsString = opRuntime.corePkg.clsString;

	// With no argument the type defaults to RTF; otherwise the argument is uppercased before
	// matching RichText.Type, so "rtf" selects RTF. The receiver's characters are encoded as UTF-8
	// bytes before being handed to the factory.
	OtsMethod.create(root, clsString, "RICHTEXT", clsRichText, clsArray(opRuntime, "S"), 1, new EvalCall.EvalCallXXc1<String, RichText, String>() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	{
	    @Override
	    public RichText callXXc1(final String self, final List<String> argList) throws EvalException
	    {
		try
		{
		    return RichText.Factory.create(argList.size() == 0 ? RichText.Type.RTF : Enum.valueOf(RichText.Type.class, argList.get(0).toUpperCase()),
			    self.getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$
		}
		catch (IOException | IllegalArgumentException e)
		{
		    throw new EvalException(e);
		}
	    }
	});
	// RICHFILE treats the receiver string as a file path and reads the whole file as raw bytes, so
	// no character encoding is applied, unlike RICHTEXT.
	OtsMethod.create(root, clsString, "RICHFILE", clsRichText, clsArray(opRuntime, "S"), 1, new EvalCall.EvalCallXXc1<String, RichText, String>() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	{
	    @Override
	    public RichText callXXc1(final String self, final List<String> argList) throws EvalException
	    {
		try
		{
		    // The type is parsed before the file is opened, so a bad type name fails without
		    // touching the file system.
		    final RichText.Type type = argList.size() == 0 ? RichText.Type.RTF : Enum.valueOf(RichText.Type.class, argList.get(0).toUpperCase());

		    try (FileInputStream fis = new FileInputStream(self))
		    {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();

			StreamUtil.writeAllFromStream(fis, bos);
			return RichText.Factory.create(type, bos.toByteArray());
		    }
		}
		catch (IOException | IllegalArgumentException e)
		{
		    throw new EvalException(e);
		}
	    }
	});
	// The single string argument is passed straight to RichText.extractChapter, and its result is
	// returned to the script.
	OtsMethod.create(root, clsRichText, "extractChapter", clsRichText, clsArray(opRuntime, "S"), 0, new EvalCall.EvalCallXX1<RichText, RichText, String>(ListAdd.unique()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	{
	    @Override
	    public RichText callXX1(final RichText self, final String arg1) throws EvalException
	    {
		try
		{
		    return self.extractChapter(arg1);
		}
		catch (IOException e)
		{
		    throw new EvalException(e);
		}
	    }
	});
	// dump takes no arguments and collects the RichText's dump output into a string for the
	// script.
	OtsMethod.create(root, clsRichText, "dump", clsString, null, 0, new EvalCall.EvalCallXX<RichText, String>() //$NON-NLS-1$
	{
	    @Override
	    public String callXX(final RichText self) throws EvalException
	    {
		try
		{
		    StringBuilder sb = new StringBuilder();
		    self.dump(sb);
		    return sb.toString();
		}
		catch (IOException e)
		{
		    throw new EvalException(e);
		}
	    }
	});
    }

    // Methods available only when class Util.DocGenerator exists
    private void addDocGenMethods(final OtsContext root, final OtsRuntime opRuntime)
    {
	try
	{
	    // A missing Util package or DocGenerator class throws here, before any method is created,
	    // so none is registered.
	    final OtsClass clsDocGen = opRuntime.findFullyNamedClass(CLS_DOCGEN);

	    // Hands the rich text to putPrintable and returns the same generator, so script calls can
	    // be chained.
	    OtsMethod.create(root, clsDocGen, "richText", clsDocGen, clsArray(opRuntime, "O{Util.RichText}"), 0, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    new EvalCall.EvalCallXX1<DocGenerator, DocGenerator, RichText>(ListAdd.unique())
		    {
			@Override
			public DocGenerator callXX1(final DocGenerator self, final RichText txt) throws EvalException
			{
			    try
			    {
				self.putPrintable(txt);
			    }
			    catch (DocGenException e)
			    {
				throw new EvalException(e);
			    }
			    return self;
			}
		    });
	}
	catch (PackageNotFound | ClassNotFound e)
	{
	    // DocGenerator not available: skip these methods
	}
    }

    private void addDefinitions(final OtsContext root, final OtsRuntime opRuntime)
    {
	addRichTextMethods(root, opRuntime);
	addDocGenMethods(root, opRuntime);
    }
}
