// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
