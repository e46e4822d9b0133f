/*
 * Forwards the script runtime's document calls to a report generator made by GeneratorFactory,
 * turning each IOException or attribute error into a DocGenException. Every instance records its
 * open generators in a list shared by all instances on the same runtime, kept in a static weak map
 * so disposeAll can dispose whatever was left open. Calls must run in order: open, then element,
 * mark, text and media calls, then close. transform runs that whole sequence from an XML template,
 * and environment switches enable optional checks of the element stack and of rich content.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.report.adapter.DocBookStackInterface;
import com.lanvebex.catrgn.report.adapter.GeneratorFactory;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.SimpleSanityCheckGenerator;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.ElementFactory;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DocGeneratorImpl implements DocGenerator
{
   // generators still open per runtime, so that disposeAll can release them
   static final WeakHashMap<OtsRuntime,List<SimpleDocBookInterface>> allOpened = new WeakHashMap<>();
   final OtsRuntime otRt;
   /**
    * Shared with every other instance built on the same runtime; resolved once in the constructor
    * and never replaced.
    */
   final List<SimpleDocBookInterface> openedList;
   /**
    * Null until open is called, so every output method requires a prior open.
    */
   SimpleDocBookInterface gen = null;
   /**
    * Same object as gen when the generator exposes its element stack, otherwise null, which turns
    * the stack checks off.
    */
   DocBookStackInterface stackGen = null;
   /**
    * Read once per instance; only the exact value "1" enables the check.
    */
   boolean richTextSanity = "1".equals(System.getenv("RGN_RICHTEXT_SANITY"));
   boolean stackGenSanity = "1".equals(System.getenv("RGN_DOCSTACK_SANITY"));
   
   public DocGeneratorImpl(OtsEvaluator ots)
   {
      otRt = ots.otRuntime;
      // The map is shared by all instances and WeakHashMap has no locking of its own, so every
      // access holds this lock.
      synchronized (allOpened)
      {
         List<SimpleDocBookInterface> opened = allOpened.get(otRt);
         // The first instance for a runtime creates the list; later instances reuse it, so they
         // all share one registry.
         if (opened==null)
         {
            opened = new ArrayList<>();
            allOpened.put(otRt, opened);
         }
         openedList = opened;
      }
   }
   
   public static void disposeAll(OtsRuntime otRuntime)
   {
      try
      {
         List<SimpleDocBookInterface> l;
         synchronized (allOpened)
         {
            // The entry is removed under the lock, but the generators are disposed outside it, so
            // slow disposal does not hold the map.
            l = allOpened.remove(otRuntime);
         }
         // An IOException from any dispose ends the loop and is ignored.
         if (l!=null) for (SimpleDocBookInterface sdbi:l)
            sdbi.dispose();
      }
      catch (IOException e)
      {
      }
   }
   
   @Override
   public void open(String docType, String docName, Map<String, String> docOpts) throws DocGenException
   {
      try
      {
         gen = GeneratorFactory.makeGenerator(docType, docName, docOpts);
         stackGen = (gen instanceof DocBookStackInterface)?(DocBookStackInterface)gen:null;
         synchronized (allOpened)
         {
            openedList.add(gen);
            // close drops the runtime's entry once the list empties, so a later open on this
            // instance puts the same list back.
            if (allOpened.get(otRt)==null) allOpened.put(otRt, openedList);
         }
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void close() throws DocGenException
   {
      try
      {
         synchronized (allOpened)
         {
            openedList.remove(gen);
            // Removing the empty list lets the weak map forget the runtime's entry.
            if (openedList.isEmpty()) allOpened.remove(otRt);
         }
         // With the stack switch on, closing while elements remain open raises an error before
         // gen.close runs.
         if (stackGenSanity && stackGen!=null && (stackGen.currentElement()!=null))
            throw new DocGenException("Document closed with element stack not empty");
         gen.close();
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void transform(String docType, String docName, String template, Map<String, Object> symbolTable) throws DocGenException
   {
      Map<String, String> docOptions = new HashMap<>();
      // The template is read twice: this first pass only collects properties, which become the
      // options used to build the generator.
      try (InputStream is = new BufferedInputStream(new FileInputStream(template)))
      {
         DocumentModel.readPropertiesFromXml(is, docOptions);
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }

      open(docType, docName, docOptions);
      try (InputStream is = new BufferedInputStream(new FileInputStream(template)))
      {
         // The second pass streams the template content, with symbols from symbolTable, into the
         // generator opened above.
         DocumentModel.readXml(is, gen, symbolTable);
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
      close();
   }

   @Override
   public void startTag(String tagname, List<String> nvPairs) throws DocGenException
   {
      Element e = ElementFactory.newInstance(tagname);
      // ElementFactory returns null for tag names it does not know.
      if (e==null) throw new DocGenException(String.format("Unknown element %s", tagname));
      try
      {
         ElementFactory.setAttributes(e, true, nvPairs);
      }
      catch (IllegalArgumentException ee)
      {
         // Only the message is kept, so the attribute error reaches the script as readable text.
         throw new DocGenException(ee.getMessage());
      }
      try
      {
         gen.start(e);
      }
      catch (IOException eee)
      {
         throw new DocGenException(eee);
      }
   }
   
   @Override
   public void endTag(String tagName) throws DocGenException
   {
      try
      {
         // With the stack switch on, the name must match the innermost open element;
         // startTag("para") then endTag("title") gives "Closed element 'para' while 'title' was
         // expected".
         if (stackGenSanity && stackGen!=null)
         {
            Element e = stackGen.currentElement();
            if (e==null) throw new DocGenException(String.format("Element stack empty while '%s' was expected", tagName));
            String ct = e.tagName();
            if (ct.equals(tagName)==false) throw new DocGenException(String.format("Closed element '%s' while '%s' was expected", ct, tagName));
         }
         gen.end();
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void createAnnotation(int id, SimpleDocBookInterface.Printable p) throws DocGenException
   {
      try
      {
         gen.createAnnotation(new Annotation(id, p));
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public DocGenerator createAnnotation(int id)
   {
      // Returns a separate generator bound to this one and the id, rather than writing anything
      // now.
      return new DocAnnotationGenerator(this, id);
   }
   
   @Override
   public void singleMark(int id) throws DocGenException
   {
      try
      {
         gen.singleMark(new AnnotMark(id));
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void beginMark(int id) throws DocGenException
   {
      try
      {
         gen.beginMark(new AnnotMarkBegin(id));
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void endMark(int id) throws DocGenException
   {
      try
      {
         gen.endMark(new AnnotMarkEnd(id));
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void putText(CharSequence text) throws DocGenException
   {
      try
      {
         gen.append(text);
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   /**
    * Falls back to the class's simple name, so an exception with no message, such as a bare
    * NullPointerException, yields "NullPointerException".
    */
   static String errorMessage(Throwable e)
   {
      String message = e.getMessage();
      if (message==null) message = e.getClass().getSimpleName();
      return message;
   }
   
   @Override
   public void putMediaData(MediaObject mo)  throws DocGenException
   {
      String richTextError = null;
      // The media object is first written to a throwaway SimpleSanityCheckGenerator; any Throwable
      // there is logged and turned into a message.
      if (richTextSanity)
      {
         try
         {
            SimpleSanityCheckGenerator z = new SimpleSanityCheckGenerator();
            z.putMediaData(mo);
            z.close();
         }
         catch (Throwable e)
         {
            e.printStackTrace();
            richTextError = errorMessage(e);
         }
      }
      try
      {
         // On a failed check the message text goes into the document in place of the picture, so
         // one bad object does not abort the whole document.
         if (richTextError==null)
            gen.putMediaData(mo);
         else
            gen.append("Picture problem: "+richTextError);
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public void putPrintable(SimpleDocBookInterface.Printable p) throws DocGenException
   {
      String richTextError = null;
      if (richTextSanity)
      {
         try
         {
            SimpleSanityCheckGenerator z = new SimpleSanityCheckGenerator();
            // Same dry run as for media, here letting the printable write itself into the check
            // generator.
            p.accept(z);
            z.close();
         }
         catch (Throwable e)
         {
            e.printStackTrace();
            richTextError = errorMessage(e);
         }
      }
      try
      {
         // The printable writes itself into gen directly; on a failed check only the error text is
         // appended.
         if (richTextError==null)
            p.accept(gen);
         else
            gen.append("Rich text problem: "+richTextError);
      }
      catch (IOException e)
      {
         throw new DocGenException(e);
      }
   }

   @Override
   public boolean isDeferred()
   {
      return false;
   }

   @Override
   public DocGenerator closeDeferred(boolean dropContents) throws DocGenException
   {
      throw new UnsupportedOperationException("DocGeneratorImpl.closeDeferred");
   }

   @Override
   public DocGenerator neutralizeDeferred() throws DocGenException
   {
      throw new UnsupportedOperationException("DocGeneratorImpl.neutralizeDeferred");
   }
}
