/*
 * Pairs a lower-bound and an upper-bound range operator for two-sided range conditions; only the
 * four factory methods create instances.
 */
package kd.bos.elasticsearch.request;

import java.util.ArrayList;
import java.util.List;

public class CompondESOperator {
    /**
     * Holds the lower bound (GT or GTE) first and the upper bound second; getOps returns this list
     * itself, so a caller's changes affect this object.
     */
    private List<ESOperatorEnum> ops = new ArrayList<ESOperatorEnum>(2);
    
    private CompondESOperator(ESOperatorEnum op1, ESOperatorEnum op2) {
        ops.add(op1);
        ops.add(op2);
    }
    
    public static CompondESOperator gtAndLt() {
        return new CompondESOperator(ESOperatorEnum.GT, ESOperatorEnum.LT);
    }
    
    public static CompondESOperator gtAndLte() {
        return new CompondESOperator(ESOperatorEnum.GT, ESOperatorEnum.LTE);
    }
    
    public static CompondESOperator gteAndLt() {
        return new CompondESOperator(ESOperatorEnum.GTE, ESOperatorEnum.LT);
    }
    
    public static CompondESOperator gteAndLte() {
        return new CompondESOperator(ESOperatorEnum.GTE, ESOperatorEnum.LTE);
    }

    public List<ESOperatorEnum> getOps() {
        return ops;
    }
}
