/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package net.renraren.wagnetmobile;

public class DataBindingTriggerClass {
}
