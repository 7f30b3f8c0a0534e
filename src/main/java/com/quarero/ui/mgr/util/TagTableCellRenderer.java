/*
 * Table cell renderer that greys out cells the manager edit reports as invalid. For each cell it
 * looks up the edit row and the column from the CustomMgrEdit, then asks the column whether the
 * cell is valid for that row.
 */
package com.quarero.ui.mgr.util;

import com.quarero.ui.mgr.secureddashboard.CustomMgrEdit;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;

public class TagTableCellRenderer extends TableCellRenderer
{
    public TagTableCellRenderer()
    {
    }
    
    public TagTableCellRenderer(CustomMgrEdit edit)
    {
        this.edit = edit;
    }
    
    /**
     * Invalid cells get a solid light grey brush; valid cells get null instead of a brush.
     */
    public BBrush getBackground(Cell cell)
    {
        MgrEditRow row     = edit.getRow(cell.row);
        MgrColumn  col     = edit.getColumns()[cell.column];
        
        //Invalid Cell Color
        return (!col.isCellValid(row)) ? BBrush.makeSolid(BColor.lightGrey) : null;   
    }
    
    @Override
  public BBrush getSelectionBackground(Cell cell)
  {
      MgrEditRow row     = edit.getRow(cell.row);
      MgrColumn  col     = edit.getColumns()[cell.column];
      
      // A selected invalid cell gets an inverse light grey brush; a valid one gets the theme's
      // selection background for this table.
      return (!col.isCellValid(row)) ? BBrush.makeInverse(BColor.lightGray) : Theme.table().getSelectionBackground(getTable());
  }        
    
    CustomMgrEdit edit;
}
