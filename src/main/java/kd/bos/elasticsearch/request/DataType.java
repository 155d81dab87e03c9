/*
 * Field data types, each with the type name written into index mappings.
 */
package kd.bos.elasticsearch.request;

import kd.bos.elasticsearch.exception.BosElasticSearchException;

public enum DataType {

    TEXT("text"),
    KEYWORD("keyword"),
    LONG("long"),
    DATE("date"),
    INTEGER("integer"),
    DOUBLE("double"),
    NULL("null"),
    FLOAT("float");

    private final String esType;
    
    private DataType(String esType) {
        this.esType = esType;
    }
    
    /**
     * Maps type names to constants: "string" becomes TEXT, "datetime" becomes DATE, and both
     * "double" and "float" become DOUBLE; it never returns NULL or FLOAT. Unknown names throw
     * BosElasticSearchException, and a null name throws NullPointerException from the string
     * switch.
     */
    public static DataType parseDataType(String type) {
        switch (type) {
            case "text":
            case "string":
                return TEXT;
            case "keyword":
                return KEYWORD;
            case "long":
                return LONG;
            case "integer":
                return INTEGER;
            case "datetime":
            case "date":
                return DATE;
            case "double":
            case "float":
                return DOUBLE;

            default:
                throw new BosElasticSearchException("Unsupported data type: "+ type +'.');
        }
    }
    
    public String getEsType(){
        return this.esType;
    }
}
