// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.dataentity.entity;

import java.util.Arrays;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** An entity type: its name and the names of its properties. */
public class DataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityType(String name, String... propertyNames) {
        this.name = name;
        properties.addAll(Arrays.asList(propertyNames));
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
