/*
 * Maps the logical connectives AND and OR to lowercase codes.
 */
package kd.bos.elasticsearch.request;

/**
 *  "关联关系简码 ->ES关联关系       AND->AND    OR->OR   "
 *
 */
public enum  LogicOPEnum{
    AND("and"),
    OR("or");
    private String logicOP;

    LogicOPEnum(String logicOP){
        this.logicOP = logicOP;
    }
    /**
     * Matches the code without regard to case, so "Or" gives OR; unknown or null input returns
     * null.
     */
    public LogicOPEnum valueOfLogicOP(String logicOP){
        for (LogicOPEnum logicOPEnum : LogicOPEnum.values()) {
            if(logicOPEnum.logicOP.equalsIgnoreCase(logicOP)){
                return logicOPEnum;
            }
        }
        return null;
    }
}
