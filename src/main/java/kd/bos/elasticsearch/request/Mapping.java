/*
 * Holds a mapping type name and its property list; the one-argument constructor sets the type to
 * "_doc".
 */
package kd.bos.elasticsearch.request;

import java.util.List;

public class Mapping {
    private String type;
    private List<ESProperty> properties;
    public Mapping(String type, List<ESProperty> properties){
        this.type = type;
        this.properties = properties;
    }
    public Mapping(List<ESProperty> properties){
        this("_doc", properties);
    }
    public List<ESProperty> getProperties() {
        return properties;
    }
    public String getType(){
        return this.type;
    }

}
