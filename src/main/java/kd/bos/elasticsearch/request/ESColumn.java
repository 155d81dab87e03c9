/*
 * Holds a column name and value, plus a DataType that stays null when the two-argument constructor
 * is used.
 */
package kd.bos.elasticsearch.request;

public class ESColumn {

    private String columnName;
    private Object columnValue;
    private DataType columnType;

    public ESColumn(String columnName, Object columnValue) {
        this.columnName = columnName;
        this.columnValue = columnValue;
    }

    public ESColumn(String columnName, Object columnValue, DataType columnType) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public DataType getColumnType() {
        return columnType;
    }
}
