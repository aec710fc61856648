// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

/** The property names of an entity type. */
public class DataEntityPropertyCollection extends ArrayList<String> {
    public boolean containsKey(String name) {
        return contains(name);
    }
}
