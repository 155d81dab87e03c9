/*
 * Pairs Elasticsearch index setting keys with the Java field names that hold them, with
 * case-insensitive lookup in both directions.
 */
package kd.bos.elasticsearch.common;

public enum ESKeyMapJavaFieldEnum {

    SETTINGS_TOTAL_FIELDS_LIMIT("index.mapping.total_fields.limit", "totalFieldsLimit"),

    SETTINGS_NUMBER_OF_REPLICAS("number_of_replicas","numberOfReplicas"),

    SETTINGS_NUMBER_OF_SHARDS("number_of_shards","numberOfShards"),

    SETTINGS_MAX_RESULT_WINDOW("max_result_window", "maxResultWindow");

    private String esKey;

    private String javaFieldName;

    ESKeyMapJavaFieldEnum(String esKey,String javaFieldName){
        this.esKey = esKey;
        this.javaFieldName = javaFieldName;
    }

    /**
     * Scans every constant and returns the first whose ES key matches ignoring case, or null when
     * none does; the receiver constant is not used.
     */
    public ESKeyMapJavaFieldEnum valueOfEsKey(String esKey) {
        ESKeyMapJavaFieldEnum[] values = ESKeyMapJavaFieldEnum.values();
        for (ESKeyMapJavaFieldEnum value : values) {
            if (value.esKey.equalsIgnoreCase(esKey)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Runs the same scan on the Java field name, e.g. "numberofshards" yields
     * SETTINGS_NUMBER_OF_SHARDS; no match returns null.
     */
    public ESKeyMapJavaFieldEnum valueOfJavaFielName(String javaFieldName) {
        ESKeyMapJavaFieldEnum[] values = ESKeyMapJavaFieldEnum.values();
        for (ESKeyMapJavaFieldEnum value : values) {
            if (value.javaFieldName.equalsIgnoreCase(javaFieldName)) {
                return value;
            }
        }
        return null;
    }

    public String getEsKey() {
        return esKey;
    }

    public String getJavaFieldName() {
        return javaFieldName;
    }
}
