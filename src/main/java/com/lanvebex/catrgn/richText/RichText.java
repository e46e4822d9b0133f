/*
 * Common type for formatted text loaded from HTML, RTF or XLSX bytes. Such text can be printed
 * into a DocBook builder, narrowed to one chapter, or dumped as text. The nested Factory picks the
 * parsing class from the Type and hands it the raw bytes and the stream filters.
 */
package com.lanvebex.catrgn.richText;

import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.catrgn.richText.msexcel.TextExcel;
import com.lanvebex.catrgn.richText.rtf.types.TextRTF;

import java.io.IOException;
import java.util.List;

public interface RichText extends SimpleDocBookInterface.Printable
{
    enum Type
    {
        HTML,
        RTF,
        XLSX
    }

    RichText extractChapter(String chapterName) throws IOException;

    public void dump(Appendable out) throws IOException;


    class Factory
    {
        static final StreamUtil.Filter[] NO_FILTERS = new StreamUtil.Filter[]{};

        public static RichText create( Type type, byte[] data, StreamUtil.Filter ... filters) throws IOException
        {
            switch(type)
            {
            case HTML:
                return new TextHTML( data, filters);
            case RTF:
                return new TextRTF( data, filters);
            case XLSX:
                return new TextExcel( data, filters);
            }
            // Reached only when a Type constant has no case above.
            throw new RuntimeException("RichText type not implemeted: " + type);
        }

        public static RichText create(Type type, byte[] data, List<StreamUtil.Filter> filters) throws IOException
        {
            // Converting the list to an array lets both overloads share a single dispatch.
            return create( type, data, filters.toArray(NO_FILTERS));
        }
    }
}
