/*
 * Empty subclass that inherits onReceive; MyNotificationManager targets it explicitly for the
 * accept button.
 */
package rus.ti.gde.utils;

public class NotificationReceiverO extends NotificationReceiver{}
