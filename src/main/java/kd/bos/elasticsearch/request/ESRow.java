/*
 * Pairs one document's id column with its value columns; SaveRequest uses the id column as _id and
 * the other columns as document fields.
 */
package kd.bos.elasticsearch.request;

import java.util.List;

public class ESRow {
    private ESColumn pkColumn;
    private List<ESColumn> columns;

    public ESRow(ESColumn pkColumn, List<ESColumn> columns) {
        this.pkColumn = pkColumn;
        this.columns = columns;
    }

    public ESColumn getPkColumn() {
        return pkColumn;
    }

    public List<ESColumn> getColumns() {
        return columns;
    }
}
