// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

/** Base of list plug-ins; the host calls its events on the list page. */
public abstract class AbstractListPlugin {
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }
}
