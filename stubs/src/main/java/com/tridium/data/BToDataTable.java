// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.data;

import javax.baja.collection.BITable;
import javax.baja.collection.BInMemoryTable;
import javax.baja.data.BIDataTable;

/** Copies any table into an in-memory data table (which is also a BITable). */
public final class BToDataTable {
  private BToDataTable() {}

  public static BIDataTable toDataTable(BITable<?> t) { return new DataTable(t); }

  static final class DataTable extends BInMemoryTable implements BIDataTable {
    DataTable(BITable<?> t) { super(t); }
  }
}
