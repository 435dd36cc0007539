/*
 * Declares an empty final class with no fields or methods.
 */
package net.renraren.wagnetmobile.dataobjects;

public final class CommanderVP$$ExternalSyntheticBackport0
{
}
