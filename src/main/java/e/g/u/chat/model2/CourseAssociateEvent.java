/*
 * Field-less class whose instances carry information only through their type.
 */
package e.g.u.chat.model2;

public class CourseAssociateEvent {
}
