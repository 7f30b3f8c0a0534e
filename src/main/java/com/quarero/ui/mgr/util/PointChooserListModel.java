package com.quarero.ui.mgr.util;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.ui.list.ListModel;

/**
 * PointChooserListModel is a utilty model for representing
 * a list of items.  This class can be extended to provide a custom
 * model for driving a BList-based Widget.
 *
 */

public class PointChooserListModel extends ListModel
{        

/////////////////////////////////////////////////
// ListModel
////////////////////////////////////////////////
  
  @Override
  public int getItemCount() { return items.size();   }
  
  
  /**
   * Linear search using equals that returns the first match or -1. Stored values must be non-null,
   * because equals is called on them.
   */
  @Override
  public int indexOfItem(Object value)
  {
    for(int i=0; i<items.size(); ++i)
      if (items.get(i).value.equals(value)) return i;
    return -1;
  }
  
  @Override
  public Object getItem(int index)
  {
    return items.get(index).value;
  }
  
  /**
   * The icon is null for items built with the value-only Item constructor.
   */
  public BImage getItemIcon(int index)
  {
    return items.get(index).icon;
  }
  
  /**
   * Every mutator ends with updateList so the bound list refreshes. Editing items directly skips
   * that refresh.
   */
  public void addItem(BImage icon, Object value)
  {
    items.add(new Item(icon, value));
    updateList();
  }
  
  public void insertItem(int index, BImage icon, Object value)
  {
    items.add(index, new Item(icon, value));
    updateList();
  }
  
  /**
   * Set an item in this list by replacing
   * the occurrence at the specified index.
   */
  public void setItem(int index, BImage icon, Object value)
  {
    items.set(index, new Item(icon, value));
    updateList();
  }
  
  /**
   * Remove the first occurrence of the specified value from this list.
   */
  public void removeItem(Object value)
  {
    // Only the first equal value is removed. An absent value leaves the list unchanged and sends
    // no update.
    for(int i=0; i<items.size(); ++i)
    {
      if (items.get(i).value.equals(value))
      {
        items.remove(i);
        updateList();
        return;
      }
    }
  }
  
  /**
   * Remove an item from the list by using its index.
   */
  public void removeItem(int index)
  {
    items.remove(index);
    updateList();
  }
  
  /**
   * Remove all items from the list.
   */
  @Override
  public void removeAllItems()
  {
    items.clear();
    updateList();
  }
  
  
  
  /**
   * Returns the stored Item itself, so changing its fields sends no updateList.
   */
  public Item getActualItem(int index)
  {
    return items.get(index);
  }
  
  
  
  
  /**
   * Internal implementation item.
   */
  public static class Item
  {
    public Item(BImage icon, Object value)
    {
      this.icon  = icon;
      this.value = value;
    }
    public Item(Object value)
    {
      this.value = value;
    }    
    
    public BImage icon;
    public Object value;
     /**
      * Neither constructor sets slotOrd, so it starts null.
      */
     public String slotOrd;
  }
  
  /**
   * Items backing this list.
   */
  protected ArrayList<Item> items = new ArrayList<>();
}
