/*
 * Field-less marker posted on the default EventBus after group chat records arrive.
 */
package e.g.u.chat.model2;

public class ConversationChangedEvent {
}
