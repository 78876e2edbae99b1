/*
 * Work queue item whose subclasses must supply the HA message they carry and that message's topic.
 */
package org.talleto.addon.ha.workitem;

import org.talleto.addon.ha.message.HaMessage;
import org.talleto.addon.ha.message.HaMessageTopic;
import org.talleto.workqueue.WorkItem;

public abstract class HaMessageWorkItem extends WorkItem {

    public abstract HaMessage getMessage();

    public abstract HaMessageTopic getTopic();
}
