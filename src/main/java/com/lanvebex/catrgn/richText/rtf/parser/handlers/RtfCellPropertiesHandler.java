package com.lanvebex.catrgn.richText.rtf.parser.handlers;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableCellProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableRowProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class RtfCellPropertiesHandler
{
    private RtfStructureHandler             structureHandler;
    private List<RtfTableCellProperties> bufferedCellsProperties;
    private boolean                         bufferingCells;
    
    public RtfCellPropertiesHandler( RtfStructureHandler structureHandler )
    {
        this.structureHandler = structureHandler;
        initiliaze();
    }
    
    /**
     * 
     * Save the table cell properties parsed by the lexer to apply them afterwards.
     * 
     * @param properties
     * @throws RtfException
     */
    public void buffer( RtfTableCellProperties properties ) throws RtfException
    {
        if( bufferingCells )
        {
            // Properties are copied so later changes by the lexer to the shared object do not
            // affect buffered entries.
            bufferedCellsProperties.add( ( RtfTableCellProperties )properties.copy( null ) );
        }
    }
    
    /**
     * If 2 consecutive table rows have no cells declared in their definition, the previous NOT EMPTY
     * definition of cells should be applied to both those rows.
     * 
     * @param currentRow current row, lexed when the method is called.
     * @throws RtfException if we couldn't force the last defined definition of cells.
     */
    public void fetchCellProperties( RtfTableRow currentRow ) throws RtfException
    {
        RtfTableRow parent;
        // An empty buffer means the row declared no cells, so the previous row's cell definitions
        // are reused.
        if( bufferedCellsProperties.isEmpty() )
        {
            // If the buffer isn't filled, we look for the last defined row in the current table.
            // If no row is defined before, the row of the cell found by the structure handler is taken.
            RtfTableRow previousRow;
            parent = null;
            try
            {
                // Throws NoSuchElementException when the current row is the first in its table.
                parent      = ( RtfTableRow )currentRow.getParent().getPreviousSibbling( currentRow );
                previousRow = parent;
            }
            catch( NoSuchElementException e )
            {
                // Falls back to the row holding the cell found by the structure handler.
                parent = ( RtfTableRow )structureHandler.search( RtfTableCell.class ).getParent();
                
                previousRow = parent;
            }

            for( RtfStructure cell : previousRow.getChildren() )
            {
                // The cast is safe, we checked in the initialization that there are only cells in rows. 
                bufferedCellsProperties.add( ( RtfTableCellProperties )( ( RtfTableCell )cell ).getCellProperties().copy( null ) );
            }
        }
        
        // Apply a copy of the buffered properties to each cell of the row.
        for( int i = 0; i < currentRow.size(); ++i )
        {
            try
            {
                ( ( RtfTableCell )currentRow.get( i ) ).setCellProperties( ( RtfTableCellProperties )bufferedCellsProperties.get( i ).copy( currentRow.get( i ) ) );
            }
            catch( IndexOutOfBoundsException e )
            {
                // The row holds more cells than properties were declared for it.
                throw new RtfException( "Incompatibility detected between cells and their declaration." , e  );
            }
        }
    }
    
    /**
     * Once the cells have been pushed, stop buffering and apply the row properties.
     * 
     * @param row row being handled.
     * @param rowProperties properties to apply to the row.
     * @throws RtfException if the properties could not be applied to the row.
     */
    public void handleCellsBuffering( RtfTableRow row, RtfTableRowProperties rowProperties ) throws RtfException
    {
        if( bufferingCells )
        {
            // Buffering stops only once some cell properties have been collected; an empty row
            // definition keeps it on.
            if( ! bufferedCellsProperties.isEmpty() )
            {
                bufferingCells = false;
                row.setRowProperties( ( RtfTableRowProperties )rowProperties.copy( row ) );
            }
        }
    }
    
    /**
     * Resets the buffer and turns buffering back on; called at construction and before the next
     * row.
     */
    public void initiliaze()
    {
        bufferedCellsProperties = new ArrayList<>();
        bufferingCells          = true;
    }

}
