package com.lanvebex.catrgn.richText.rtf.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Formatter writing the level, the short class name and the message of a record
 * in tab-aligned columns, followed by the exception stack for severe records.
 */
public class RtfFormatter extends Formatter
{
    /**
     * As elsewhere, dealing with tabs is easier when you consider 1 tab is 8 
     * spaces.
     */
    private static final int TAB_WIDTH = 8;
    
    /**
     * Width of the class column, in this case 2 tabs.
     */
    private static final int CLASS_WIDTH = 16;
    
    /**
     * Indentation of the exception lines, in this case 2 tabs.
     */
    private static final int EXCEPTION_INDENT = 16;
    
    /**
     * In case you need to modify the formatting, here is the reference structure,
     * using a counter of characters: 
     * <br><pre>
     * =>
     * ~0~1~2~3~4~5~6~7 ~8~9~10~11~12~13~14~15~16~17~18~19~20...
     * [LEVEL]          [CLASS]                    [MESSAGE]
     * </pre> 
     */
    private static final int LEVEL_WIDTH = 8;
    
    /**
     * This should always be a multiple of TAB_WIDTH : maintain integrity with several
     * tabs. In our case: 16 tabs.
     */
    private static final int MESSAGE_WIDTH = 128;
    
    /**
     * You will find the resulting {@link String}.
     */
    private StringBuilder   stringBuilder  = new StringBuilder();
    
    /**
     * Helper method for computing the number of tabs according to the number of spaces.
     * 
     * @param length number of spaces to fill
     * 
     * @return number of tabs to add
     */
    private int computeTabs( int length )
    {
        // Rounds up: for a length of 20 with TAB_WIDTH 8, 20/8 = 2 remainder 4, giving 3 tabs.
        int tabsCount   = length / TAB_WIDTH;
        int spacesCount = length % TAB_WIDTH;
        if( spacesCount != 0 )
        {
            /*
             * If we can't fill the whole tab, add a tab anyway.
             * For instance, for a length of 3 spaces TAB_WIDTH = 2, then there will
             * be 2 tabs only.
             */
            ++tabsCount;
        }
        return tabsCount;
    }
    
    public String escapeSpecialCharacters( String message )
    {
        // Escapes newlines and tabs so a message cannot break the tab-aligned column layout.
        return message.replace( "\n", "\\n" ).replace( "\t", "\\t" );
    }
    
    /**
     * Many classes used to log utilized the package prefix.
     * We only use a short class name to save width.
     */
    private String getSimpleClassName( String logger )
    {
        String[] classPath;
        String   classShortName;
        // The dot must be escaped because split takes a regular expression; "a.b.Foo" gives "Foo".
        classPath = logger.split( "\\." );
        // A logger name made only of dots splits into an empty array, so the whole name is kept.
        if( classPath.length > 0 )
        {
            classShortName = classPath[ classPath.length - 1 ];
        }
        else
        {
            classShortName = logger;
        }
        return classShortName;
    }
    
    @Override
    public String format( LogRecord record )
    {
        formatLevel( record.getLevel() );
        formatClassAndMessage( record.getLoggerName(), record.getMessage() );
        // Only SEVERE records print the exception chain; a null thrown value prints nothing.
        if( record.getLevel() == Level.SEVERE )
        {
            formatException( record.getThrown() );
        }
        // Every record ends with exactly one newline, including multi-line ones.
        stringBuilder.append( "\n" );
        
        String result;
        result = stringBuilder.toString();
        // The builder is replaced rather than reused, so each call starts empty; the shared field
        // means concurrent calls on one formatter would mix output.
        stringBuilder = new StringBuilder();
        return result;
    }
    
    /**
     * Split large strings to write them in several lines.
     */
    private List<String> format( String string, int maxWidth )
    {
        List<String> stringList;
        int          index;
        stringList = new ArrayList<>();
        index      = 0;
        for( int i = 0; i < string.length() / maxWidth; ++i )
        {
            // Each chunk ends where the next starts; with maxWidth 16, chunk 0 is [0,16) and
            // chunk 1 starts at 16.
            index = ( i + 1 ) * maxWidth;
            stringList.add( string.substring( i * maxWidth, index ) );
        }
        
        // The remainder always becomes a final entry, even when empty, so the list never has fewer
        // than one element.
        stringList.add( string.substring( index ) );
        return stringList;
    }
    
    /**
     * Format the class and the message of a record in the same time for easy reading.
     */
    private void formatClassAndMessage( String className, String message )
    {
        List<String> classSegments;
        List<String> messageSegments;
        String       indexClassSegment;
        String       indexMessageSegment;
        
        // Split our string into small chunks to print them segment by segment.
        classSegments   = format( getSimpleClassName( className ), CLASS_WIDTH );
        // A null message is written as an empty one.
        messageSegments = format( message == null ? "" : message, MESSAGE_WIDTH );
        // Class and message chunks are paired line by line; the shorter list is padded with
        // indentation.
        for( int i = 0; i < Math.max( classSegments.size(), messageSegments.size() ); ++i )
        {
            indexClassSegment   = null;
            indexMessageSegment = null;
            if( i < classSegments.size() )
            {
                indexClassSegment = classSegments.get( i );
            }
            
            if( i < messageSegments.size() )
            {
                indexMessageSegment = messageSegments.get( i );
            }
            
            if( indexClassSegment == null )
            {
                // If there is no class segment left, indent past the level and class columns.
                stringBuilder.append( indent( computeTabs( LEVEL_WIDTH + CLASS_WIDTH ), i != 0 ) );
            }
            else
            {
                // Only the first line stays on the level text; later lines break first and pad
                // past the level column.
                stringBuilder.append( indent( computeTabs( LEVEL_WIDTH ), i != 0 ) );
                stringBuilder.append( indexClassSegment );
                // Pads the class column up to CLASS_WIDTH; a segment of 15 characters leaves 1
                // space, rounded up to 1 tab.
                stringBuilder.append( indent( computeTabs( CLASS_WIDTH - indexClassSegment.length() ), false ) );
            }
            
            if( indexMessageSegment != null )
            {
                stringBuilder.append( indexMessageSegment );
            }
        }
    }
    
    /**
     * Print recursively the {@link StackTraceElement} present in the exception passed in
     * arguments. This method also calls itself on the cause when not null.
     * 
     * @param throwable exception to print.
     */
    private void formatException( Throwable throwable )
    {
        if( throwable != null )
        {
            // Each exception in the chain starts on its own line, indented 2 tabs.
            stringBuilder.append( indent( computeTabs( EXCEPTION_INDENT ), true ) );
            stringBuilder.append( "CAUSED BY: " );
            if( throwable.getMessage() != null )
            {
                stringBuilder.append( throwable.getMessage() );
            }
            
            for( StackTraceElement element : throwable.getStackTrace() )
            {
                // EXCEPTION_INDENT + 1 rounds up to 3 tabs, placing stack frames one tab deeper
                // than the header.
                stringBuilder.append( indent( computeTabs( EXCEPTION_INDENT + 1 ), true ) );
                stringBuilder.append( element.toString() );
            }
            // Recurses down the cause chain; a cyclic cause chain would not terminate.
            formatException( throwable.getCause() );
        }
    }

    /**
     * Write in the appropriate format the level of a record.
     * 
     * @param level level of the {@link LogRecord}
     */
    private void formatLevel( Level level )
    {
        int levelInteger;
        levelInteger = level.intValue();
        // Compares integer values, so a custom level with the same value as SEVERE also prints
        // ERROR.
        if( levelInteger == Level.SEVERE.intValue() )
        {
            stringBuilder.append( "ERROR" );
        }
        else if( levelInteger == Level.WARNING.intValue() )
        {
            stringBuilder.append( "WARNING" );
        }
        else if( levelInteger == Level.INFO.intValue() )
        {
            stringBuilder.append( "INFO" );
        }
        else if( levelInteger == Level.CONFIG.intValue() )
        {
            stringBuilder.append( "CONFIG" );
        }
        else
        {
            // FINE, FINER, FINEST and any unlisted value all print as DEBUG.
            stringBuilder.append( "DEBUG" );
        }
    }
    
    /**
     * Helper method for building a {@link String} with a specific number of tabs to indent it.
     * 
     * @param countTabs number of tabs to add
     * @param breakLine if true, break line before printing the tabs.
     * 
     * @return processed String according to given arguments.
     */
    private String indent( int countTabs, boolean breakLine )
    {
        StringBuilder tabsString;
        tabsString = new StringBuilder();
        if( breakLine )
        {
            tabsString.append( "\n" );
        }
        
        for( int i = 0; i < countTabs; ++i )
        {
            tabsString.append( "\t" );
        }
        return tabsString.toString();
    }
}
