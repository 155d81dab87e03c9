/*
 * Query condition operators, each with a string code that toString returns.
 */
package kd.bos.elasticsearch.request;

public enum ESOperatorEnum {

    IN("in"),
    MATCH("match"),
    EQ("eq"),
    GT("gt"),
    GTE("gte"),
    LT("lt"),
    LTE("lte"),
    RANGE("range"),
    NOTNULL("notnull"),
    STARTWITH("startwith"),
    ENDWITH("endWith"),
    CONTAINS("contains"),
    STARTWITH_ENDWITH("startwith_endWith"),
    ;

    private String op;
    ESOperatorEnum(String op) {
        this.op = op;
    }

    @Override
    public String toString() {
        return op;
    }

    /**
     * Finds the constant whose code equals op exactly, case included, so "endWith" matches ENDWITH
     * but "endwith" does not; no match, or a null op, returns null.
     */
    public static ESOperatorEnum valueOfOP(String op){
        ESOperatorEnum[] enumArr = ESOperatorEnum.values();
        for(ESOperatorEnum tempenum : enumArr){
            if(tempenum.op.equals(op)){
                return tempenum;
            }
        }
        return null;
    }

}
